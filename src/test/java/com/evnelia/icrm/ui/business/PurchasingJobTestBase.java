package com.evnelia.icrm.ui.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.BuyingProductAdapter;
import com.evnelia.icrm.adapters.ReceptionProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.SessionManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Purchasing jobs (orders, receptions, vendor invoices) as the attendant runs them: signs in, opens a
 * bottom-menu item, finds list rows and picks items of a row's popup menu.
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class PurchasingJobTestBase extends JobTestBase {

    @Before
    public void resetStaticState() throws Exception {
        // SessionManager keeps the preferences of the first test's application in a static field.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BuyingProductAdapter.cartModels.clear();
        ReceptionProductAdapter.cartModels.clear();
        CartPurchaseOrderActivity.cart_count = 0;
        CartReceptionActivity.cart_count = 0;
        CheckOutPurchaseOrderActivity.grandTotalplus = 0.0;
        CheckOutReceptionActivity.grandTotalplus = 0.0;
    }

    /** Signs the attendant in and clicks the bottom-menu item with this title. */
    protected static MainActivity openMenu(String title) {
        MainActivity main = signIn("attendant", "attendant123");
        View item = awaitRow(main, R.id.menu_recycler_view, title);
        item.performClick();
        await(() -> true);
        return main;
    }

    /** Clicks a bottom-menu item of an open MainActivity again, which loads its screen afresh. */
    protected static void openMenuAgain(MainActivity main, String title) {
        awaitRow(main, R.id.menu_recycler_view, title).performClick();
        await(() -> true);
    }

    protected static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Holds the app's requests back (as a slow network would) until releaseRequests. */
    protected static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void releaseRequests(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        }
    }

    /** What the stand-in holds now, read as the attendant through its REST interface. */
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

    /** Opens the popup menu of the list row holding rowText and picks the item with this title. */
    protected static void rowMenu(Activity activity, String rowText, String itemTitle) {
        View row = awaitRow(activity, R.id.recycler_view, rowText);
        row.findViewById(R.id.options_menu).performClick();
        await(() -> true);
        AdapterView<?> menu = shownPopupList();
        ListAdapter items = (ListAdapter) menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (itemTitle.equals(String.valueOf(items.getItem(i)))) {
                menu.performItemClick(null, i, items.getItemId(i));
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no popup item " + itemTitle);
    }

    /** The titles the row's popup menu shows. */
    protected static String popupTitles(Activity activity, String rowText) {
        View row = awaitRow(activity, R.id.recycler_view, rowText);
        row.findViewById(R.id.options_menu).performClick();
        await(() -> true);
        ListAdapter items = (ListAdapter) shownPopupList().getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(items.getItem(i));
        }
        return titles.toString();
    }

    /** The item list of the popup window shown last (popups are windows of their own). */
    @SuppressWarnings("unchecked")
    private static AdapterView<?> shownPopupList() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = (List<View>) views.get(wm);
            for (int i = roots.size() - 1; i >= 0; i--) {
                AdapterView<?> list = findList(roots.get(i));
                if (list != null) return list;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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

    /**
     * Waits, letting the clock run as it would for a user, for a message that shows only once the one
     * before it has gone (snackbars queue behind each other).
     */
    protected static View awaitNextMessage(Activity activity, String text) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return findText(activity.getWindow().getDecorView(), text) != null;
        });
        return findText(activity.getWindow().getDecorView(), text);
    }
}
