/*
 * Exercises the Banking menu item against the test ERP server as the attendant. One test checks
 * the list of cash-account transfers. The other fills the transfer form, posts it and reopens the
 * list to see the new transfer. Validation of the amount is checked before a valid amount is
 * posted.
 */
package com.evnelia.icrm.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.BankAccountModel;

import org.junit.Test;

public class BankingJobsTest extends JobTestBase {

    /** J39: the Banking item lists the transfers of the terminal's cash account. */
    @Test
    public void bankingListsTheCashAccountTransfers() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "Banking");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The attendant's terminal starts with one transfer, shown with the amount 5,000.
        assertEquals(1, awaitRows(list).getItemCount());
        assertNotNull(findText(list, "Banking"));
        assertNotNull(findText(list, "5,000"));
    }

    /** J40: the form asks for a missing or unreadable amount, then moves cash to the bank account. */
    @Test
    public void bankingTransferMovesCashToTheBank() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "Banking");
        main.findViewById(R.id.fab).performClick();
        BankingTransferActivity transfer = launch(awaitStarted(main));
        Spinner from = transfer.findViewById(R.id.spinnerAccountFrom);
        Spinner to = transfer.findViewById(R.id.spinnerAccountTo);
        // The account spinners fill after the accounts load, so their selections are read only
        // once an adapter is set.
        await(() -> from.getAdapter() != null);

        transfer.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no amount shows this snackbar and posts nothing.
        dismissSnackbar(transfer, "Fill all data");

        assertEquals(2, ((BankAccountModel) from.getSelectedItem()).getId()); // Kilimani cash box
        assertEquals(1, ((BankAccountModel) to.getSelectedItem()).getId()); // KCB current account
        // A lone "." cannot be read as a number, so the form refuses it as it refuses an empty
        // amount.
        type(transfer, R.id.tvAmount, ".");
        transfer.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(transfer, "Fill all data"); // refused, as an empty amount is
        type(transfer, R.id.tvAmount, "1200");
        transfer.findViewById(R.id.btnSubmit).performClick();
        awaitText(transfer, "Banking successfully posted");
        awaitText(transfer, "Ok").performClick();
        // Tapping Ok leaves the form for a new main screen, which is why the list is reopened on
        // main2.
        MainActivity main2 = launch(awaitStarted(transfer));
        openMenu(main2, "Banking");
        RecyclerView list = main2.findViewById(R.id.recycler_view);
        // The new transfer of 1,200 joins the one that was there.
        assertEquals(2, awaitRows(list).getItemCount());
        assertNotNull(findText(list, "1,200"));
    }
}
