/*
 * Checks the Expenses menu item against the test ERP server as the attendant. openExpenses opens
 * the item and returns its list. The tests list the cash account's expenses, post a new one
 * through the form, and delete one from a row menu. After a post or a delete, Ok moves to a new
 * main screen, so the list is reopened there to see the change.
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
import com.evnelia.icrm.models.PaymentMethodModel;

import org.junit.Test;

public class ExpenseJobsTest extends JobTestBase {

    private static RecyclerView openExpenses(MainActivity main) {
        openMenu(main, "Expenses");
        return main.findViewById(R.id.recycler_view);
    }

    /** J41: the Expenses item lists the expenses paid from the terminal's cash account. */
    @Test
    public void expensesListsTheCashAccountExpenses() {
        RecyclerView list = openExpenses(signIn("attendant", "attendant123"));
        // The cash account starts with two expenses.
        assertEquals(2, awaitRows(list).getItemCount());
        assertNotNull(findText(list, "Transport of cylinders"));
        assertNotNull(findText(list, "Staff lunch"));
    }

    /** J42: the form asks for a missing label and a missing or unreadable amount, then posts the expense from the cash account. */
    @Test
    public void expenseIsPostedFromTheCashAccount() {
        MainActivity main = signIn("attendant", "attendant123");
        openExpenses(main);
        main.findViewById(R.id.fab).performClick();
        ExpenseActivity expense = launch(awaitStarted(main));
        Spinner cash = expense.findViewById(R.id.spinnerBankAccount);
        Spinner type = expense.findViewById(R.id.spinnerPaymentType);
        Spinner account = expense.findViewById(R.id.spinnerAccountingAccount);
        // All three spinners load from the server, so selections are read only after each has an
        // adapter.
        await(() -> cash.getAdapter() != null && type.getAdapter() != null && account.getAdapter() != null);
        // The cash account with id 2 is preselected.
        assertEquals(2, ((BankAccountModel) cash.getSelectedItem()).getId());
        assertEquals(2, type.getAdapter().getCount()); // M-Pesa and cash only
        assertEquals("LIQ", ((PaymentMethodModel) type.getSelectedItem()).getCode());

        expense.findViewById(R.id.btnSubmit).performClick();
        // With no label, no amount and no accounting account, submitting only shows this snackbar.
        dismissSnackbar(expense, "Fill all data");

        account.setSelection(1); // Transport
        type(expense, R.id.editLabel, "Cylinder delivery");
        // A lone "-" cannot be read as an amount, so it is refused like an empty one.
        type(expense, R.id.tvAmount, "-");
        expense.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(expense, "Fill all data"); // refused, as an empty amount is
        type(expense, R.id.tvAmount, "450");
        expense.findViewById(R.id.btnSubmit).performClick();
        awaitText(expense, "Expense successfully posted");
        awaitText(expense, "Ok").performClick();
        RecyclerView list = openExpenses(launch(awaitStarted(expense)));
        // The new expense makes three rows, with its label and amount 450.
        assertEquals(3, awaitRows(list).getItemCount());
        assertNotNull(findText(list, "Cylinder delivery"));
        assertNotNull(findText(list, "450"));
    }

    /** J43: a row's menu deletes the expense; the list shows one less after Ok. */
    @Test
    public void expenseIsDeletedFromItsRowMenu() {
        MainActivity main = signIn("attendant", "attendant123");
        RecyclerView list = openExpenses(main);
        awaitRows(list);
        // Delete acts on the first row, which the message below names as payment 1.
        choosePopupItem(list.getChildAt(0), "Delete");
        awaitText(main, "Payment# 1 deleted");
        awaitText(main, "Ok").performClick();
        RecyclerView after = openExpenses(launch(awaitStarted(main)));
        // One row remains, and it is the staff lunch.
        assertEquals(1, awaitRows(after).getItemCount());
        assertNotNull(findText(after, "Staff lunch"));
    }
}
