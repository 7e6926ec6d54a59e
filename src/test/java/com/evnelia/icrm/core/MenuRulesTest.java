/*
 * Checks the rules the account screens rest on. It builds MainActivity over a stored user that has
 * only a server and groups, then reads the menu MainActivity puts in MenuAdapter.menusArray and
 * the AuthorizationObject rights of each item. It tests AuthorizationObject on its own, and shows
 * that SessionManager writes the terminal and items to the same preferences the screens read with
 * Gson.
 */
package com.evnelia.icrm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.MenuAdapter;
import com.evnelia.icrm.models.Authorization;
import com.evnelia.icrm.models.MenuModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the account jobs rest on: the group menus, the rights they carry, the stored terminal. */
public class MenuRulesTest extends JobTestBase {

    /** The bottom menu that MainActivity builds for a stored user of these groups. */
    private static List<MenuModel> menuFor(String... groups) {
        // Saves a user with only a server URL and groups as "user", then sets up MainActivity,
        // which builds the menu from that stored user. The static list is returned as it stands,
        // so callers read it before the next menuFor call sets up another MainActivity.
        UserModel user = new UserModel();
        user.setServer_logged_in("http://127.0.0.1:18080");
        user.groups.addAll(Arrays.asList(groups));
        prefs().edit().putString("user", new Gson().toJson(user)).commit();
        Robolectric.setupActivity(MainActivity.class);
        return MenuAdapter.menusArray;
    }

    /**
     * Gives the titles in list toString form, e.g. "[Not Authorized]".
     */
    private static String titles(List<MenuModel> menu) {
        List<String> titles = new ArrayList<>();
        for (MenuModel m : menu) {
            titles.add(m.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void groupsGiveTheirItemsOnceWithTheFirstGroupsRights() {
        // The Agent items come first and keep the Agent rights, followed by the Shop Attendants
        // items. Index 1 is Invoices, whose rights refuse "si_create" and list only the pay and
        // download menu items.
        List<MenuModel> menu = menuFor("Agent", "Shop Attendants");
        assertEquals("[Orders, Invoices, P Orders, P Invoices, Banking, Expenses, Stocks]", titles(menu));
        AuthorizationObject invoices = menu.get(1).getAuthorizationObject();
        assertFalse(invoices.authorize("si_create"));
        assertEquals(Arrays.asList(R.id.menu_sales_invoice_pay_mpesa, R.id.menu_sales_invoice_download), invoices.getAuthorizedMenus());

        // A driver's Orders item refuses "so_create" and allows only the mark-delivered and
        // create-invoice menu items.
        AuthorizationObject driverOrders = menuFor("Driver").get(0).getAuthorizationObject();
        assertFalse(driverOrders.authorize("so_create"));
        assertEquals(Arrays.asList(R.id.menu_sales_order_mark_delivered, R.id.menu_sales_order_create_invoice), driverOrders.getAuthorizedMenus());

        // A group with no menu, or no group at all, gives the single "Not Authorized" item.
        assertEquals("[Not Authorized]", titles(menuFor("Accountants")));
        assertEquals("[Not Authorized]", titles(menuFor()));
    }

    @Test
    public void authorizationObjectGrantsItsRightsAndListsOnlyMenuItems() {
        // "pi_create" carries no menu id or type, so it is granted but left out of
        // getAuthorizedMenus. The two "MENU" rights are listed in the order given, and getMenuId
        // returns -1 for a right that is not held.
        AuthorizationObject rights = new AuthorizationObject(new ArrayList<>(Arrays.asList(
                new Authorization("pi_create"),
                new Authorization("pi_details", R.id.menu_details, "MENU"),
                new Authorization("pi_delete", R.id.menu_purchase_invoice_delete, "MENU"))));
        assertTrue(rights.authorize("pi_create"));
        assertTrue(rights.authorize("pi_delete"));
        assertFalse(rights.authorize("po_create"));
        assertEquals(Arrays.asList(R.id.menu_details, R.id.menu_purchase_invoice_delete), rights.getAuthorizedMenus());
        assertEquals(R.id.menu_purchase_invoice_delete, rights.getMenuId("pi_delete"));
        assertEquals(-1, rights.getMenuId("po_create"));
    }

    @Test
    public void sessionManagerStoresTheTerminalAsTheScreensReadIt() {
        TerminalModel terminal = new TerminalModel();
        // fk_tank arrives as JSON null and reads back as 0.
        terminal.fill(JsonParser.parseString("{\"id\":2,\"ref\":\"T-WST\",\"fk_soc\":2,\"fk_account_bank\":1,\"fk_account_cash\":4,"
                + "\"fk_account_mpesa\":5,\"fk_entrpot\":2,\"fk_project\":2,\"fk_tank\":null}").getAsJsonObject());
        // Two separate activities each get a SessionManager, yet the socid written through one is
        // read back through the other, so both share one preferences store.
        Activity screen = Robolectric.setupActivity(Activity.class);
        SessionManager.getInstance(screen).saveTerminal(terminal);
        SessionManager.getInstance(Robolectric.setupActivity(Activity.class)).saveItem("socid", "2");

        TerminalModel stored = new Gson().fromJson(prefs().getString("terminal", ""), TerminalModel.class);
        assertEquals("T-WST", stored.getRef());
        assertEquals(2, stored.getFk_soc());
        assertEquals(4, stored.getFk_account_cash());
        assertEquals(5, stored.getFk_account_mpesa());
        assertEquals(2, stored.getFk_entrpot());
        assertEquals(2, stored.getFk_project());
        assertEquals(0, stored.getFk_tank());
        assertEquals("2", SessionManager.getInstance(screen).getItem("socid"));
    }
}
