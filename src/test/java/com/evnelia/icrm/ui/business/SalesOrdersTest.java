package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.SalesOrder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.models.UserModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SalesOrdersTest extends SalesTestBase {

    /** A failing reply that comes after the user has left the orders screen is dropped. */
    @Test
    public void failingReplyAfterLeavingTheOrdersIsDropped() {
        MainActivity leo = signIn("leo", "leo123");
        leaveBeforeTheRepliesCome(leo, () -> openMenu(leo, "S Orders"));
    }

    /** J11: a shop user sees the shop's orders, a driver the orders he drives, with "By:" and "To:". */
    @Test
    public void ordersListShowsTheirDriverAndShippingContact() {
        MainActivity leo = signIn("leo", "leo123");
        openMenu(leo, "S Orders");
        View validated = awaitRow(leo, R.id.recycler_view, "CO2506-0004");
        awaitText(leo, "By:Ochieng Daniel");
        assertEquals("VALIDATED", text(validated, R.id.tvStatus));
        View shipped = awaitRow(leo, R.id.recycler_view, "CO2505-0003");
        await(() -> text(shipped, R.id.tvShippingAddress).equals("To:Otieno Peter"));

        MainActivity driver = signIn("driver", "driver123");
        openMenu(driver, "Orders");
        awaitRow(driver, R.id.recycler_view, "(PROV1)");
        awaitRow(driver, R.id.recycler_view, "CO2506-0002");
        View row = awaitRow(driver, R.id.recycler_view, "CO2506-0004");
        await(() -> text(row, R.id.tvDriverAddress).equals("By:Ochieng Daniel"));
        assertNull(findText(driver.getWindow().getDecorView(), "CO2505-0003"));
    }

    /** The orders screen logs the signed-in user without the access token. */
    @Test
    public void ordersScreenKeepsTheTokenOutOfTheLog() {
        MainActivity leo = signIn("leo", "leo123");
        String token = new Gson().fromJson(prefs().getString("user", ""), UserModel.class).getToken();
        openMenu(leo, "S Orders");
        awaitRow(leo, R.id.recycler_view, "CO2506-0004");
        assertFalse(ShadowLog.getLogsForTag("SOSFragment").isEmpty());
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("SOSFragment")) {
            assertFalse(line.msg, line.msg.contains(token));
        }
    }

    /** With no one signed in (after a log out) the cart sends the user to sign in. */
    @Test
    public void cartWithNoSignedInUserOpensTheSignIn() {
        signIn("leo", "leo123");
        prefs().edit().remove("user").commit();
        CartSalesOrderActivity cart = Robolectric.buildActivity(CartSalesOrderActivity.class).create().get();
        assertTrue(cart.isFinishing());
        assertEquals(Sign_in.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    /** J13: a draft order is deleted on the server and leaves the list. */
    @Test
    public void draftOrderIsDeleted() {
        MainActivity agent = signIn("agent", "agent123");
        openMenu(agent, "Orders");
        choosePopupItem(agent, "(PROV1)", "Delete");
        await(() -> "Order deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(findText(agent.getWindow().getDecorView(), "(PROV1)"));

        openMenu(agent, "Orders");
        awaitRow(agent, R.id.recycler_view, "CO2506-0002");
        assertNull(findText(agent.getWindow().getDecorView(), "(PROV1)"));
    }

    /** J14: the driver marks a validated order delivered; the server closes it. */
    @Test
    public void driverMarksAnOrderDelivered() {
        MainActivity driver = signIn("driver", "driver123");
        openMenu(driver, "Orders");
        choosePopupItem(driver, "CO2506-0004", "Mark as delivered");
        await(() -> "Successful Delivered/Closed".equals(ShadowToast.getTextOfLatestToast()));

        openMenu(driver, "Orders");
        View row = awaitRow(driver, R.id.recycler_view, "CO2506-0004");
        await(() -> text(row, R.id.tvStatus).equals("DELIVERED"));
    }

    /** J15: the driver invoices a validated order, which is then billed, also once reloaded. */
    @Test
    public void driverInvoicesAnOrderOnce() {
        MainActivity driver = signIn("driver", "driver123");
        openMenu(driver, "Orders");
        View row = awaitRow(driver, R.id.recycler_view, "CO2506-0004");
        choosePopupItem(row, "Create invoice");
        await(() -> "Order marked as billed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("Invoice# (PROV5) successfully created"));

        choosePopupItem(row, "Create invoice");
        assertEquals("Order already invoiced", ShadowToast.getTextOfLatestToast());

        openMenu(driver, "Orders");
        ShadowToast.reset();
        choosePopupItem(driver, "CO2506-0004", "Create invoice");
        assertEquals("Order already invoiced", ShadowToast.getTextOfLatestToast());
    }

    /** The row menus act on orders in the right state only; the others get a message. */
    @Test
    public void rowMenusRefuseOrdersInTheWrongState() {
        MainActivity driver = signIn("driver", "driver123");
        openMenu(driver, "Orders");
        View draft = awaitRow(driver, R.id.recycler_view, "(PROV1)");
        choosePopupItem(draft, "Mark as delivered");
        assertEquals("Only validated orders can be delivered", ShadowToast.getTextOfLatestToast());
        choosePopupItem(draft, "Create invoice");
        assertEquals("Draft orders cannot be invoiced!", ShadowToast.getTextOfLatestToast());

        MainActivity agent = signIn("agent", "agent123");
        openMenu(agent, "Orders");
        choosePopupItem(agent, "CO2506-0002", "Delete");
        assertEquals("Order cannot be deleted.  Only Draft orders can be deleted", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(agent.getWindow().getDecorView(), "CO2506-0002"));
    }

    /** An order without a planned delivery date, or without a total, sent as JSON null, is still read. */
    @Test
    public void readsAnOrderWhoseDeliveryDateOrTotalIsNull() {
        JsonObject json = erpGet("orders").getAsJsonArray().get(0).getAsJsonObject();
        json.add("delivery_date", JsonNull.INSTANCE);
        SalesOrder order = new SalesOrder();
        order.fill(json);
        assertNull(order.delivery_date);
        json.addProperty("delivery_date", "");
        json.add("total_ttc", JsonNull.INSTANCE);
        order.fill(json);
        assertEquals(0.0, order.total_ttc, 0);
    }

}
