/*
 * Checks the Sales invoice list and its row menus as the attendant and the agent, against seeded
 * invoices of the test ERP server. Rows are found by reference, and their status, amounts and
 * payment icon are read. The icon is identified by the drawable resource it was created from. The
 * PDF test first points Robolectric's external storage at the Downloads folder's parent. It also
 * clears FileProvider's cached roots, so the file, the notification and its content URI all agree.
 */
package com.evnelia.icrm.ui.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.ui.business.SalesTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class SalesInvoicesTest extends SalesTestBase {

    /** J16: the shop's invoices with their state, amounts and a cash or phone icon. */
    @Test
    public void invoicesListShowsStateAmountsAndPaymentIcon() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "Sales");

        View unpaid = awaitRow(main, R.id.recycler_view, "FA2506-0001");
        assertEquals("NOT PAID", text(unpaid, R.id.tvStatus));
        assertEquals("1,200", text(unpaid, R.id.tvAmount));
        assertEquals("1,200", text(unpaid, R.id.tvAmountRemaining));
        // An unpaid invoice shows the cash icon, while the closed one below shows the phone icon.
        assertEquals(R.drawable.ic_attach_money_black_24dp, icon(unpaid));

        View paid = awaitRow(main, R.id.recycler_view, "FA2505-0002");
        assertEquals("CLOSED", text(paid, R.id.tvStatus));
        assertEquals("0", text(paid, R.id.tvAmountRemaining));
        assertEquals(R.drawable.ic_phone_android_black_24dp, icon(paid));

        // A draft is listed by its provisional reference, not a final one.
        assertEquals("DRAFT", text(awaitRow(main, R.id.recycler_view, "(PROV3)"), R.id.tvStatus));
    }

    /** J18: an unpaid invoice is paid in cash; reloaded, it is closed. */
    @Test
    public void unpaidInvoiceIsPaidInCash() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "Sales");
        choosePopupItem(main, "FA2506-0001", "Pay cash");
        // Paying in cash produces this message; the list is reopened to read the invoice's new
        // state.
        awaitText(main, "SalesInvoice# 1 successfully paid");

        openMenu(main, "Sales");
        View row = awaitRow(main, R.id.recycler_view, "FA2506-0001");
        assertEquals("CLOSED", text(row, R.id.tvStatus));
        assertEquals("0", text(row, R.id.tvAmountRemaining));
    }

    /** J19: M-Pesa payment is not integrated. */
    @Test
    public void mpesaPaymentIsNotIntegrated() {
        MainActivity agent = signIn("agent", "agent123");
        openMenu(agent, "Invoices");
        // The agent's menu item is named Invoices, and choosing M-Pesa only shows a toast.
        choosePopupItem(agent, "FA2506-0001", "Pay by M-Pesa");
        assertEquals("Not integrated to Mpesa", ShadowToast.getTextOfLatestToast());
    }

    /** J20: a validated invoice's PDF lands in Downloads with a notification; a draft has none. */
    @Test
    public void invoicePdfIsDownloaded() throws Exception {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "Sales");
        choosePopupItem(main, "(PROV3)", "Download PDF");
        // A draft has no generated document, so this toast appears and no file is written.
        assertEquals("SalesInvoice document not found", ShadowToast.getTextOfLatestToast());

        // This must run before the download so the file lands where FileProvider will look.
        File downloads = deviceDownloads();
        choosePopupItem(main, "FA2506-0001", "Download PDF");
        File pdf = new File(downloads, "FA2506-0001.pdf");
        awaitText(main, "File " + pdf + " created");
        byte[] start = Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 5);
        // The first five bytes must be the PDF header "%PDF-".
        assertArrayEquals("%PDF-".getBytes(), start);

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts a notification, whose title and tap intent are read from the first
        // posted.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New file downloaded", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent opens the file through the app's FileProvider authority, with the PDF
        // MIME type.
        assertEquals("content://com.evnelia.icrm.provider/downloads/FA2506-0001.pdf", open.getData().toString());
        assertEquals("application/pdf", open.getType());
    }

    /**
     * On a phone Downloads lies in the external storage directory, whose Download/ folder the app's
     * FileProvider shares; Robolectric keeps the two apart, and FileProvider keeps the roots that it
     * found first (in another test's directories) for the whole JVM.
     */
    private static File deviceDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Robolectric's external storage directory is set to the parent of Downloads, so the
        // provider's Download/ path lies where the file is written.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return downloads;
    }

    private static int icon(View row) {
        // The row's drawable records the resource id it was created from, which is compared with
        // the icon resources.
        return shadowOf(((ImageView) row.findViewById(R.id.imagePaymentType)).getDrawable()).getCreatedFromResId();
    }
}
