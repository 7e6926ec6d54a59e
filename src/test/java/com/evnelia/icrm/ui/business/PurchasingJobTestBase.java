package com.evnelia.icrm.ui.business;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.AdapterView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.BuyingProductAdapter;
import com.evnelia.icrm.adapters.ReceptionProductAdapter;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchasing jobs (orders, receptions, vendor invoices) as the attendant runs them: empty purchasing
 * carts, requests held back as a slow network would, and popup titles.
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class PurchasingJobTestBase extends JobTestBase {

    @Before
    public void emptyCarts() {
        BuyingProductAdapter.cartModels.clear();
        ReceptionProductAdapter.cartModels.clear();
        CartPurchaseOrderActivity.cart_count = 0;
        CartReceptionActivity.cart_count = 0;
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

    /** The titles that the popup menu of the list row holding rowText shows. */
    protected static String popupTitles(Activity activity, String rowText) {
        AdapterView<?> menu = openRowPopup(awaitRow(activity, R.id.recycler_view, rowText));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(menu.getAdapter().getItem(i));
        }
        return titles.toString();
    }
}
