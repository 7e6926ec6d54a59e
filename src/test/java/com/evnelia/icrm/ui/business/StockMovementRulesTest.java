package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.R;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.StockMovementModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The movement screen types each cart line by the sign of its quantity and posts it accordingly. */
public class StockMovementRulesTest extends JobTestBase {

    @Before
    public void cartOfOneIncreaseAndOneDecrease() {
        CheckOutStockMovementActivity.temparraylist = new ArrayList<>(Arrays.asList(
                new ProductCartModel(1, "950.0", 5),      // LPG 6 kg refill
                new ProductCartModel(3, "600.0", -3)));   // Gas burner
    }

    private static CreateStockMovementActivity submit(String mode) {
        MainActivity main = signIn("attendant", "attendant123");
        CreateStockMovementActivity screen = launch(new Intent(main, CreateStockMovementActivity.class).putExtra("mode", mode));
        Spinner to = screen.findViewById(R.id.spinnerWarehouseTo);
        await(() -> to.getAdapter() != null);
        to.setSelection(2); // Main depot, for transfers
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    /** The type that the screen gave a line (the app keeps it on the line; postStock does not send it). */
    private static int type(StockMovementModel line) {
        try {
            java.lang.reflect.Field type = StockMovementModel.class.getDeclaredField("type");
            type.setAccessible(true);
            return type.getInt(line);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The quantities that the stand-in recorded under a movement label, as "warehouse product qty", sorted. */
    private static List<String> posted(String label) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : erpGet("stockmovements").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("label").getAsString().equals(label)) {
                out.add("wh" + m.get("warehouse_id").getAsInt() + " p" + m.get("product_id").getAsInt() + " " + m.get("qty").getAsInt());
            }
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void correctionsIncreaseOnPlusAndDecreaseOnMinus() {
        CreateStockMovementActivity screen = submit("StockTake/Correction");
        awaitText(screen, "StockTake/Correction successful. records=2");
        assertEquals(StockMovementModel.TYPE_STOCK_CORRECTION_INC, type(screen.stockList.get(0)));
        assertEquals(StockMovementModel.TYPE_STOCK_CORRECTION_DEC, type(screen.stockList.get(1)));
        await(() -> posted("StockTake/Correction").size() == 3); // with the seed's -10
        assertEquals("[wh1 p1 -10, wh1 p1 5, wh1 p3 -3]", posted("StockTake/Correction").toString());
    }

    /** To takes the line's quantity (INC when positive, DEC when negative), From the opposite. */
    @Test
    public void transfersPostBothSidesWithOppositeSigns() {
        CreateStockMovementActivity screen = submit("Transfer");
        awaitText(screen, "Transfer successful. records=4");
        assertEquals(StockMovementModel.TYPE_STOCK_TRANSFER_DEC, type(screen.stockList.get(0)));
        assertEquals(StockMovementModel.TYPE_STOCK_TRANSFER_INC, type(screen.stockList.get(1)));
        await(() -> posted("Transfer").size() == 4);
        assertEquals("[wh1 p1 -5, wh1 p3 3, wh3 p1 5, wh3 p3 -3]", posted("Transfer").toString());
    }
}
