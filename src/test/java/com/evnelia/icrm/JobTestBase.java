package com.evnelia.icrm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.evnelia.icrm.adapters.MenuAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    @After
    public void stopErp() {
        erp.stop();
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
        ((View) findText(menu, title).getParent()).performClick();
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

    /** Reads the stand-in's data through its REST API, as the attendant (for checks after a job). */
    protected static JsonElement erpGet(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/index.php/" + pathAndQuery).openConnection();
            c.setRequestProperty("DOLAPIKEY", "key-attendant-7037");
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the list has an adapter, then lets a frame pass so that its rows are laid out. */
    protected static RecyclerView.Adapter<?> awaitRows(RecyclerView list) {
        await(() -> list.getAdapter() != null);
        nextFrame();
        return list.getAdapter();
    }

    /** Chooses the item with this title in the popup menu that a row's options button opened. */
    protected static void choosePopupItem(String title) {
        nextFrame();
        View item = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            item = item != null ? item : findText(window, title);
        }
        assertNotNull("no popup item " + title, item);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> menu = (AdapterView<?>) item.getParent();
        int position = menu.getPositionForView(item);
        menu.performItemClick(item, position, menu.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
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
