package com.evnelia.icrm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.evnelia.icrm.adapters.MenuAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.ui.common.CreateRemoteUserActivity;
import com.evnelia.icrm.ui.common.RemoteUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import erp.ErpServer;

/**
 * Runs the app's screens under Robolectric against the ERP stand-in on 127.0.0.1:18080, the address
 * that R.raw.servers gives; each test starts from the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected ErpServer erp;

    @Before
    public void startErp() {
        erp = ErpServer.start(18080);
    }

    /** SessionManager keeps the first test's preferences in a static singleton: drop it. */
    @Before
    public void resetSession() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = com.evnelia.icrm.core.SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Material keeps one SnackbarManager for the whole run, and it holds a snackbar that waits in line behind
     * another's hide animation only weakly, so a garbage collection can drop it. Each test gets a fresh manager,
     * and snackbars show and hide without animation, as they do while a spoken-feedback service is on.
     */
    @Before
    public void resetSnackbars() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        instance.setAccessible(true);
        instance.set(null, null);
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(spoken));
    }

    @After
    public void stopErp() {
        awaitRequests(); // a reply still on its way would otherwise reach the next test's screens
        erp.stop();
    }

    /** Waits until no request of the app runs or waits to run, and lets the replies reach the screens. */
    protected static void awaitRequests() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    /** Opens a page of main while the stand-in is down, leaves it, and only then lets its failing replies come. */
    protected void leaveBeforeTheRepliesCome(MainActivity main, Runnable openPage) {
        awaitRequests();
        erp.stop(); // the page's requests fail
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openPage.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.nav_content)).commitNow();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        awaitRequests();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen draw a frame: layouts, spinner selections and other posted work run. */
    protected static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the activity to start one of the app's screens and returns its intent. */
    protected static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity(); // a permission request
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the real sign-in screen and returns the MainActivity that it opens. */
    protected static MainActivity signIn(String login, String password) {
        Sign_in signIn = Robolectric.setupActivity(Sign_in.class);
        type(signIn, R.id.username, login);
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        return launch(awaitStarted(signIn));
    }

    /** Clicks the item of MainActivity's bottom menu that shows this title, scrolling the menu to it. */
    protected static void openMenu(MainActivity main, String title) {
        RecyclerView menu = main.findViewById(R.id.menu_recycler_view);
        for (int i = 0; i < MenuAdapter.menusArray.size(); i++) {
            if (MenuAdapter.menusArray.get(i).getTitle().equals(title)) {
                menu.scrollToPosition(i);
            }
        }
        nextFrame();
        awaitRow(main, R.id.menu_recycler_view, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a bottom-menu item that holds tabs, taps the tab with this title and returns that page's view. */
    protected static View openTab(MainActivity main, String menuTitle, String tabTitle, Class<? extends Fragment> page) {
        openMenu(main, menuTitle);
        nextFrame();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabTitle.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick(); // creates the page at once; its replies wait for the next idle
            }
        }
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_content);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Reads the stand-in's data through its REST API, as the attendant (for checks after a job); an error reply is read too. */
    protected static JsonElement erpGet(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/index.php/" + pathAndQuery).openConnection();
            c.setRequestProperty("DOLAPIKEY", "key-attendant-7037");
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's default preferences, which the settings screens write and the job screens read. */
    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Waits until the list has an adapter, then lets a frame pass so that its rows are laid out. */
    protected static RecyclerView.Adapter<?> awaitRows(RecyclerView list) {
        await(() -> list.getAdapter() != null);
        nextFrame();
        return list.getAdapter();
    }

    /**
     * Waits for the list with this id to show a row holding the text, scrolling through the list as a
     * user would, and returns the row.
     */
    protected static View awaitRow(Activity activity, int listId, String text) {
        View[] row = new View[1];
        int[] next = {0};
        await(() -> {
            RecyclerView list = activity.findViewById(listId);
            if (list == null) return false;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            }
            return false;
        });
        return row[0];
    }

    /**
     * Opens the popup menu of the row holding rowText in the screen's list (R.id.recycler_view) and
     * chooses the item with this title.
     */
    protected static void choosePopupItem(Activity activity, String rowText, String title) {
        choosePopupItem(awaitRow(activity, R.id.recycler_view, rowText), title);
    }

    /** Opens the row's popup menu and chooses the item with this title, as a finger would. */
    protected static void choosePopupItem(View row, String title) {
        AdapterView<?> menu = openRowPopup(row);
        ListAdapter items = (ListAdapter) menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItem(i)))) {
                menu.performItemClick(null, i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** Taps the row's options button and returns the item list of the popup menu that it opens. */
    protected static AdapterView<?> openRowPopup(View row) {
        row.findViewById(R.id.options_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Popups are windows of their own: the one shown last is the newest.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            AdapterView<?> list = findList(windows.get(i));
            if (list != null) return list;
        }
        throw new AssertionError("no popup shown");
    }

    private static AdapterView<?> findList(View root) {
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps + on the remote users screen and waits for the supplier servers that the server lists. */
    protected static CreateRemoteUserActivity openCreate(RemoteUserActivity remote) {
        remote.findViewById(R.id.fab).performClick();
        CreateRemoteUserActivity create = launch(awaitStarted(remote));
        awaitText(create, "SRM-ACME");
        return create;
    }

    /** Saves the remote user with this password and returns the remote users screen it opens. */
    protected static RemoteUserActivity save(CreateRemoteUserActivity create, String password) {
        type(create, R.id.editTextNewPassword, password);
        create.findViewById(R.id.btnSubmit).performClick();
        return launch(awaitStarted(create));
    }

    /** Taps a product of a cart's grid and puts this quantity at the preset price in the cart. */
    protected static void addToCart(Activity cart, String product, String quantity) {
        addToCart(cart, product, quantity, null);
    }

    /** Taps a product of a cart's grid and puts this quantity in the cart, at this price unless null. */
    protected static void addToCart(Activity cart, String product, String quantity, String price) {
        awaitRow(cart, R.id.product_recycler_view, product).findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).setText(quantity);
        if (price != null) {
            ((EditText) dialog.findViewById(R.id.cart_product_price)).setText(price);
        }
        dialog.findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action of the snackbar that shows this text. */
    protected static void tapSnackbarAction(Activity activity, String text, String action) {
        tapSnackbarAction(awaitText(activity, text), action);
    }

    /** Taps the action of the snackbar that holds this message view. */
    protected static void tapSnackbarAction(View message, String action) {
        findText(snackbarOf(message), action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the snackbar that shows this text, then lets it go, as a swipe would, so that the next
     * snackbar shows at once instead of waiting in line behind it.
     */
    protected static void dismissSnackbar(Activity activity, String text) {
        View snackbar = snackbarOf(awaitText(activity, text));
        snackbar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_DISMISS, null);
        await(() -> snackbar.getParent() == null);
    }

    /** The snackbar that holds this message view. */
    private static View snackbarOf(View message) {
        View snackbar = message;
        while (!(snackbar instanceof Snackbar.SnackbarLayout)) {
            snackbar = (View) snackbar.getParent();
        }
        return snackbar;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the activity's TextView with this id. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The error that the activity's EditText with this id shows, or null. */
    protected static String error(Activity activity, int id) {
        return error(activity.getWindow().getDecorView(), id);
    }

    /** The error that the EditText with this id under root shows, or null. */
    protected static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The first view under root that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity's window shows the text (a snackbar, a list row, a label). */
    protected static View awaitText(Activity activity, String text) {
        await(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the activity's window shows a text that starts with the prefix, and returns it. */
    protected static String awaitTextStarting(Activity activity, String prefix) {
        await(() -> findTextStarting(activity.getWindow().getDecorView(), prefix) != null);
        return ((TextView) findTextStarting(activity.getWindow().getDecorView(), prefix)).getText().toString();
    }

    /** The first view under root that shows a text starting with the prefix, or null. */
    protected static View findTextStarting(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTextStarting(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses an item of the activity's options menu and opens the screen that it starts. */
    protected static <T extends Activity> T chooseOption(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return launch(awaitStarted(activity));
    }
}
