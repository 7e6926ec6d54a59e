/*
 * Drives the account screens through Robolectric: sign-in, the launcher that resumes a saved
 * session, forgotten-password reset, password change, account info and log-out. Each step clicks
 * real views and waits on the screens and dialogs the app opens. It then checks the state left in
 * shared preferences under "user", "terminal" and "socid", and the static MenuAdapter.menusArray
 * that MainActivity fills on each sign-in. Tests that sign in several times rely on each sign-in
 * rebuilding that menu and rewriting those preferences, so the order of calls inside a test
 * matters.
 */
package com.evnelia.icrm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.MenuAdapter;
import com.evnelia.icrm.models.MenuModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.common.InfoActivity;
import com.evnelia.icrm.ui.common.RemoteUserActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs: sign in, resume on launch, password reset and change, account info, log out. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Checks first that the on-screen recycler shows as many rows as MenuAdapter.menusArray holds,
     * so the titles read from the static list are the ones displayed. The titles come back in list
     * toString form, e.g. "[Orders, Invoices]".
     */
    private static String menuTitles(MainActivity main) {
        assertEquals(MenuAdapter.menusArray.size(),
                ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.menu_recycler_view)).getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (MenuModel m : MenuAdapter.menusArray) {
            titles.add(m.getTitle());
        }
        return titles.toString();
    }

    /**
     * A missing "terminal" key reads as an empty string, which Gson turns into null, so a null
     * result means no terminal is stored.
     */
    private static TerminalModel storedTerminal() {
        return new Gson().fromJson(prefs().getString("terminal", ""), TerminalModel.class);
    }

    /**
     * Takes the intent of the next activity the given screen started and returns its target class
     * name.
     */
    private static String startedScreen(Activity activity) {
        return awaitStarted(activity).getComponent().getClassName();
    }

    @Test
    public void signInOpensTheMenuOfTheUsersGroupsAndKeepsTheShopsTerminal() {
        Sign_in signIn = Robolectric.setupActivity(Sign_in.class);
        // Both fields are checked before any request is sent, so an empty form marks each field
        // with the required-field error.
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertEquals("*Required field", error(signIn, R.id.username));
        assertEquals("*Required field", error(signIn, R.id.password));
        type(signIn, R.id.username, "attendant");
        type(signIn, R.id.password, "wrong");
        signIn.findViewById(R.id.btnSignIn).performClick();
        awaitText(signIn, "Access denied: wrong login or password");

        // Agent and driver sign-ins store no terminal; the null check after them shows these
        // groups leave the "terminal" key unset.
        assertEquals("[Orders, Invoices]", menuTitles(signIn("agent", "agent123")));
        assertEquals("[Orders]", menuTitles(signIn("driver", "driver123")));
        assertNull(storedTerminal());

        // A shop attendant sign-in stores that shop's terminal, and a later attendant sign-in
        // replaces it with its own shop's terminal and also stores "socid".
        assertEquals("[P Orders, P Invoices, Sales, Banking, Expenses, Stocks]", menuTitles(signIn("attendant", "attendant123")));
        assertEquals("T-KIL", storedTerminal().getRef());
        assertEquals("[S Orders, Sales, Banking, Expenses, Stocks]", menuTitles(signIn("leo", "leo123")));
        assertEquals("T-WST", storedTerminal().getRef());
        assertEquals("2", prefs().getString("socid", null));

        assertEquals("[P Orders, P Invoices, Sales, Banking, Expenses, Stocks]", menuTitles(signIn("baraka", "baraka123"))); // no shop
    }

    @Test
    public void launchSignsTheSavedUserInAgainOrGoesToSignIn() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT); // a test system runs without a SIM
        assertEquals(Sign_in.class.getName(), startedScreen(Robolectric.setupActivity(LauncherActivity.class)));

        // With the terminal removed but the user still saved, the launcher signs in again and
        // fetches and stores the terminal afresh.
        signIn("leo", "leo123");
        prefs().edit().remove("terminal").commit();
        assertEquals(MainActivity.class.getName(), startedScreen(Robolectric.setupActivity(LauncherActivity.class)));
        assertEquals("T-WST", storedTerminal().getRef());

        // the server gave out a new token since
        UserModel stale = new Gson().fromJson(prefs().getString("user", ""), UserModel.class);
        stale.setToken("key-leo-old");
        prefs().edit().putString("user", new Gson().toJson(stale)).commit();
        assertEquals(MainActivity.class.getName(), startedScreen(Robolectric.setupActivity(LauncherActivity.class)));
        assertEquals("key-leo-7074", new Gson().fromJson(prefs().getString("user", ""), UserModel.class).getToken());

        // the password was changed on another device
        UserModel user = new Gson().fromJson(prefs().getString("user", ""), UserModel.class);
        // A saved password the server no longer accepts sends the launcher to Sign_in instead of
        // the menu.
        user.setPassword("changed elsewhere");
        prefs().edit().putString("user", new Gson().toJson(user)).commit();
        assertEquals(Sign_in.class.getName(), startedScreen(Robolectric.setupActivity(LauncherActivity.class)));
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheTokenSent() {
        Sign_in signIn = Robolectric.setupActivity(Sign_in.class);
        signIn.findViewById(R.id.btnForgotPwd).performClick();
        ForgotPasswordActivity forgot = launch(awaitStarted(signIn));
        forgot.findViewById(R.id.btnVerify).performClick();
        assertEquals("*Required field", error(forgot, R.id.username));
        ((android.widget.Spinner) forgot.findViewById(R.id.spinnerServer)).setSelection(1); // Localhost
        type(forgot, R.id.username, "driver");
        forgot.findViewById(R.id.btnVerify).performClick();
        // The dialog text carries both the code and the new password: group(1) is the digits after
        // "code" and group(2) the word after "new password".
        Matcher sent = Pattern.compile("code (\\d+), new password (\\w+)").matcher(awaitTextStarting(forgot, "A code was sent"));
        assertEquals(true, sent.find());
        awaitText(forgot, "Ok").performClick();

        android.content.Intent next = awaitStarted(forgot);
        // The server picked on the spinner travels to the validation screen in the "serverUrl"
        // extra.
        assertEquals("http://localhost:18080", next.getStringExtra("serverUrl"));
        ValidatePasswordActivity validate = launch(next);
        // The login is validated before the token, so the token error only shows once the login is
        // filled in.
        validate.findViewById(R.id.btnVerify).performClick();
        assertEquals("*Required field", error(validate, R.id.editTextLogin));
        type(validate, R.id.editTextLogin, "driver");
        validate.findViewById(R.id.btnVerify).performClick();
        assertEquals("*Required field", error(validate, R.id.editTextToken));
        type(validate, R.id.editTextToken, sent.group(1));
        validate.findViewById(R.id.btnVerify).performClick();
        awaitText(validate, "Your new password is active. Sign in with it.");
        awaitText(validate, "Ok").performClick();
        assertEquals(Sign_in.class.getName(), startedScreen(validate));

        // The new password from the dialog text is the one the next sign-in succeeds with.
        assertEquals("[Orders]", menuTitles(signIn("driver", sent.group(2))));
    }

    @Test
    public void changedPasswordLogsOutAndThenSignsIn() {
        ChangePassword change = chooseOption(signIn("agent", "agent123"), R.id.action_change_pwd);
        change.findViewById(R.id.buttonSubmit).performClick();
        // An empty new password is refused first; then a confirmation that differs puts its error
        // on the confirm field, not on the new password.
        assertEquals("*Required field", error(change, R.id.editTextNewPassword));
        type(change, R.id.editTextNewPassword, "newpass1");
        type(change, R.id.editTextConfirmPassword, "newpass2");
        change.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Confirm password not similar to new password", error(change, R.id.editTextConfirmPassword));
        type(change, R.id.editTextConfirmPassword, "newpass1");
        change.findViewById(R.id.buttonSubmit).performClick();
        awaitText(change, "Changing password successful, Login with new password");
        awaitText(change, "Ok").performClick();

        // After a successful change the saved user is removed, so the launcher could not resume
        // the old session, and only the new password signs in.
        assertEquals(Sign_in.class.getName(), startedScreen(change));
        assertTrue(change.isFinishing()); // back on sign-in does not return to it
        assertFalse(prefs().contains("user"));
        assertEquals("[Orders, Invoices]", menuTitles(signIn("agent", "newpass1")));
    }

    @Test
    public void accountInfoShowsTheSignedInUser() {
        // The info screen shows the stored server URL, the login, the names, the groups in list
        // toString form, and the shop and contact ids.
        InfoActivity info = chooseOption(signIn("leo", "leo123"), R.id.action_info);
        assertEquals("http://127.0.0.1:18080", text(info, R.id.tvServer));
        assertEquals("leo", text(info, R.id.tvLogin));
        assertEquals("Leo", text(info, R.id.tv_first_name));
        assertEquals("Mwangi", text(info, R.id.tv_last_name));
        assertEquals("[Leo Shop Attendants]", text(info, R.id.tv_groups));
        assertEquals("2", text(info, R.id.tv_shop));
        assertEquals("2", text(info, R.id.tv_contact));
    }

    @Test
    public void logOutForgetsTheUserTerminalAndRemoteUsers() {
        MainActivity main = signIn("attendant", "attendant123");
        // Creates a remote user through the remote server screen and waits until the new row
        // appears in its list.
        awaitText(save(openCreate(chooseOption(main, R.id.action_remote_server)), "attendant123"), "Alice");

        // Log-out removes all three session keys.
        shadowOf(main).clickMenuItem(R.id.action_log_out);
        assertEquals(Sign_in.class.getName(), startedScreen(main));
        assertFalse(prefs().contains("user"));
        assertFalse(prefs().contains("terminal"));
        assertFalse(prefs().contains("socid"));
        // The next user's remote user list is empty, so remote users saved before the log-out are
        // not shown after it.
        RemoteUserActivity next = chooseOption(signIn("leo", "leo123"), R.id.action_remote_server);
        assertEquals(0, ((RecyclerView) next.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Log-out from the menu also finishes MainActivity.
        MainActivity menu = signIn("agent", "agent123");
        shadowOf(menu).clickMenuItem(R.id.action_log_out);
        assertTrue(menu.isFinishing()); // back on sign-in does not return to the menu
    }
}
