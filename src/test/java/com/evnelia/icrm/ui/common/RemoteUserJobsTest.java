/*
 * Drives the remote-user screens through Robolectric against a local ERP test server, checking
 * both the UI and the JSON array kept under "remote_users" in the "ICRM_App_Preferences"
 * preferences. Each test signs in and opens the remote-server option from the main menu. A user is
 * then added through the create screen, or seeded straight into preferences. Row popup menus are
 * driven through chooseOnFirstRow, and awaitToast waits for the toast each menu action shows. The
 * first test stops the shared erp server and starts it again on port 18080, so the saved server
 * address depends on that port.
 */
package com.evnelia.icrm.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.models.UserModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import erp.ErpServer;

/** J8 and J9: remote (supplier server) users, added and then managed from their list. */
public class RemoteUserJobsTest extends JobTestBase {

    /**
     * Reads the raw JSON the app stores for its remote users; it is null until one is saved, and
     * "[]" once the last is forgotten.
     */
    private static String storedRemoteUsers() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ICRM_App_Preferences", Context.MODE_PRIVATE)
                .getString("remote_users", null);
    }

    /** Opens the popup menu of the list's first row and chooses the item with this title. */
    private static void chooseOnFirstRow(RemoteUserActivity remote, String title) {
        RecyclerView list = remote.findViewById(R.id.recycler_view);
        // Rows are bound after the list loads, so the first child is only taken once one exists.
        await(() -> list.getChildCount() > 0);
        choosePopupItem(list.getChildAt(0), title);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record lets the next awaitToast match only a toast shown after this
        // one.
        ShadowToast.reset();
    }

    @Test
    public void remoteUserIsAddedOnASupplierServerThatTheServerLists() {
        RemoteUserActivity remote = chooseOption(signIn("attendant", "attendant123"), R.id.action_remote_server);

        // With the server down, the create screen still opens, but submitting it shows the
        // server-selection error instead of saving.
        erp.stop(); // the server can't list its supplier servers: none can be chosen
        remote.findViewById(R.id.fab).performClick();
        CreateRemoteUserActivity offline = launch(awaitStarted(remote));
        offline.findViewById(R.id.btnSubmit).performClick();
        awaitText(offline, "A remote server must be selected");
        erp = ErpServer.start(18080);

        CreateRemoteUserActivity create = openCreate(remote);
        EditText login = create.findViewById(R.id.editTextLogin);
        assertEquals("attendant", login.getText().toString());
        // The login is prefilled from the signed-in user and cannot be edited, so only the
        // password is entered.
        assertFalse(login.isEnabled());
        create.findViewById(R.id.btnSubmit).performClick();
        // Submitting with the password empty sets the field's error rather than calling the
        // server.
        assertEquals("*Required field", error(create, R.id.editTextNewPassword));

        RemoteUserActivity saved = save(create, "attendant123");
        assertEquals("Remote User Saved. ", ShadowToast.getTextOfLatestToast());
        awaitText(saved, "http://127.0.0.1:18080");
        awaitText(saved, "Alice");
        // The preference holds a JSON array of UserModel; the first entry must carry the user id,
        // the password that was typed and the token from the server.
        UserModel stored = new Gson().fromJson(storedRemoteUsers(), UserModel[].class)[0];
        assertEquals(1, stored.getUser_id());
        assertEquals("attendant123", stored.getPassword());
        assertEquals("key-attendant-7037", stored.getToken());
    }

    @Test
    public void remoteUserIsTestedGivenANewPasswordResetAndForgotten() {
        // Adds leo as a remote user, so the list has a single row for the menus below to act on.
        RemoteUserActivity remote = save(openCreate(chooseOption(signIn("leo", "leo123"), R.id.action_remote_server)), "leo123");

        chooseOnFirstRow(remote, "Test login");
        awaitToast("Login successful. ");

        chooseOnFirstRow(remote, "Change password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextNewPassword)).setText("remote2");
        ((EditText) dialog.findViewById(R.id.editTextConfirmPassword)).setText("remote3");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The confirmation "remote3" differs from "remote2", so the dialog stays open with this
        // error on the confirm field.
        assertEquals("Confirm password not equal to New password", error(dialog.getWindow().getDecorView(), R.id.editTextConfirmPassword));
        ((EditText) dialog.findViewById(R.id.editTextConfirmPassword)).setText("remote2");
        dialog.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(remote, "Password change successful");
        // The check is a plain substring match on the stored JSON, so it depends on the key being
        // serialized as "password".
        assertTrue(storedRemoteUsers().contains("\"password\":\"remote2\""));
        chooseOnFirstRow(remote, "Test login"); // the supplier server takes the new password
        awaitToast("Login successful. ");

        chooseOnFirstRow(remote, "Forgot password");
        // The snackbar text carries the one-time code after the word "code"; group 1 captures its
        // digits so they can be typed into the dialog below.
        Matcher sent = Pattern.compile("code (\\d+)").matcher(awaitTextStarting(remote, "A code was sent"));
        assertTrue(sent.find());
        tapSnackbarAction(findTextStarting(remote.getWindow().getDecorView(), "A code was sent"), "Ok");
        Dialog otp = ShadowDialog.getLatestDialog();
        otp.findViewById(R.id.btnSubmit).performClick();
        // An empty code is refused on the field itself, before any request is sent.
        assertEquals("*Required field", error(otp.getWindow().getDecorView(), R.id.editTextToken));
        ((EditText) otp.findViewById(R.id.editTextToken)).setText(sent.group(1));
        otp.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(remote, "Your new password is active. Sign in with it.");

        chooseOnFirstRow(remote, "Forget user");
        awaitText(remote, "User removed");
        // Forgetting the only user empties both the adapter and the stored array.
        assertEquals(0, ((RecyclerView) remote.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("[]", storedRemoteUsers());
    }

    @Test
    public void remoteUserWithNoFirstNameIsAddedAndTested() {
        RemoteUserActivity remote = save(openCreate(chooseOption(signIn("baraka", "baraka123"), R.id.action_remote_server)), "baraka123");
        awaitText(remote, "Otieno");
        chooseOnFirstRow(remote, "Test login");
        awaitToast("Login successful. ");
    }

    /** A menu item chosen on a row that lost its place when the list was refreshed acts on no other row's user. */
    @Test
    public void aMenuChosenWhileTheListRefreshesForgetsNoOtherUser() {
        // Two users are stored with commit(), which writes synchronously, so the list already has
        // both when the activity opens.
        UserModel alice = new UserModel();
        alice.setUser_id(1);
        alice.setLogin("attendant");
        UserModel leo = new UserModel();
        leo.setUser_id(2);
        leo.setLogin("leo");
        RuntimeEnvironment.getApplication().getSharedPreferences("ICRM_App_Preferences", Context.MODE_PRIVATE).edit()
                .putString("remote_users", new Gson().toJson(Arrays.asList(alice, leo))).commit();
        RemoteUserActivity remote = chooseOption(signIn("attendant", "attendant123"), R.id.action_remote_server);
        RecyclerView list = remote.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 2);

        // The popup is opened first; notifyDataSetChanged then runs while it is showing, and until
        // the next layout RecyclerView reports no adapter position for the row.
        AdapterView<?> menu = openRowPopup(list.getChildAt(0));
        list.getAdapter().notifyDataSetChanged();
        ListAdapter items = (ListAdapter) menu.getAdapter();
        // The menu item is found by its title in the popup's adapter, because performItemClick
        // needs that item's position and id.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Forget user".equals(String.valueOf(items.getItem(i)))) menu.performItemClick(null, i, items.getItemId(i));
        }
        // Neither stored user may be removed when the chosen row has no position.
        assertEquals(2, new Gson().fromJson(storedRemoteUsers(), UserModel[].class).length);
    }
}
