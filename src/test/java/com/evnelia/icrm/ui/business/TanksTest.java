/*
 * Opens the Tanks menu item as the attendant, finds tank TK-KIL-1 in the grid, taps it and checks
 * every detail shown by the tank screen, from its levels and last order to its picture.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.TankModel;

import org.junit.Test;

public class TanksTest extends SalesTestBase {

    /** J10: the Tanks item shows the tanks of the user's shops; a tap opens the tank's details. */
    @Test
    public void tankGridOpensATanksDetails() {
        MainActivity main = signIn("attendant", "attendant123");
        shadowOf(main).clickMenuItem(R.id.action_tanks);
        // Runs the work posted by the menu click so the grid is on screen before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = main.findViewById(R.id.gridViewTanks);
        // Waits for the adapter and for both tiles to be laid out as child views.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertNotNull(findText(grid, "TK-KIL-2"));
        // The tiles' order is not fixed, so the TK-KIL-1 tile is found by its text: index 0 if the
        // first child holds it, else 1.
        int first = findText(grid.getChildAt(0), "TK-KIL-1") != null ? 0 : 1;

        grid.performItemClick(grid.getChildAt(first), first, grid.getItemIdAtPosition(first));
        Intent details = awaitStarted(main);
        // The tapped tank travels to the details screen as the serializable "TANK" extra.
        assertEquals("TK-KIL-1", ((TankModel) details.getSerializableExtra("TANK")).getRef());
        TankActivity tank = launch(details);

        // The last reading (2 June 2025, 150 of 250) is older than a day: the ref is starred.
        assertEquals("TK-KIL-1*", text(tank, R.id.tvRef));
        assertEquals("250.0", text(tank, R.id.tvHeight));
        assertEquals("60.0", text(tank, R.id.tvLow));
        assertEquals("30.0", text(tank, R.id.tvLowLow));
        assertEquals("10000.0", text(tank, R.id.tvVolume));
        assertEquals("150.0", text(tank, R.id.tvReadingHeight));
        assertEquals("(PROV1)", text(tank, R.id.tvOrderRef));
        assertEquals("2025-06-04", text(tank, R.id.tvOrderDeliveryDate));
        // The tank picture is checked by its bitmap size, 200 wide and 400 high.
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) tank.findViewById(R.id.imageView)).getDrawable();
        assertEquals(200, picture.getBitmap().getWidth());
        assertEquals(400, picture.getBitmap().getHeight());
    }

}
