/*
 * Shows the logged-in customer's sales invoices in a list, lets the user download an invoice
 * document or record a cash payment, and saves downloaded files into the public Downloads folder
 * with a notification. onCreateView reads the user from default shared preferences, builds an
 * ActionHandler with this fragment as its callback, and requests the invoices when the user has a
 * positive socid. Every server reply arrives in handleResult, keyed by method name: the invoice
 * list builds a new adapter, a PDF reply is decoded and written to disk, and a payment reply shows
 * a message. The adapter's row menus start the PDF and payment requests through the same shared
 * actionHandler and user, so those replies also come back through handleResult.
 */
package com.evnelia.icrm.ui.customer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.AuthorizationObject;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.SalesInvoice;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.CartSalesInvoiceActivity;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class InvoicesFragment extends Fragment implements AsyncTaskComplete {
    private AuthorizationObject authorizationObject;
    private static final String TAG = "InvoicesFragment";
    /**
     * Follows the device's default locale for grouping and decimal marks, e.g. in a US English
     * locale 1234.5 is shown as "1,234.5"; the cast relies on getInstance returning a
     * DecimalFormat.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());;

    ActionHandler actionHandler;
    UserModel user;
    SharedPreferences settings;
    /**
     * Stays null until the first successful getSalesInvoices reply; each later reply replaces it
     * with a new adapter instead of updating the old one.
     */
    SalesInvoiceAdapter adapter;
    EmptyRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sales_invoices, container, false);
        this.settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Needs the fragment to have been created with arguments; the stored authorization object
        // itself may be null, which later hides the add button and every row menu item.
        this.authorizationObject = (AuthorizationObject) getArguments().getSerializable("AUTHO");
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // The user is stored as JSON under the "user" key and is dereferenced on the next line, so
        // it must have been saved before this screen opens.
        user = gson.fromJson(json, UserModel.class);

        this.actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // With a socid of zero or less no request is sent, so the list never gets an adapter and
        // only the empty view shows.
        if (user.getSocid() > 0) {
            actionHandler.getSalesInvoices(user.getToken(), user.getSocid());
        }

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The orientation is read only when the view is created, so the list uses two columns in
        // landscape and one in portrait until the view is rebuilt.
        int orientation = this.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));
        // Normally the adapter is still null here; it is set when the invoice reply arrives, or
        // reattached if a reply already arrived before this view was recreated.
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CartSalesInvoiceActivity.class);
                startActivity(i);
            }
        });

        // The add button is shown only when an authorization object exists and it grants
        // "si_create".
        if (this.authorizationObject != null && this.authorizationObject.authorize("si_create")) {
            fab.show();
        }else {
            fab.hide();
        }


        return root;
    }

    /**
     * Any reply whose "success" is not 1 shows the server's "msg" text and stops, so a failed
     * reply must carry "msg". The param is passed through from the request and is used as the
     * invoice number in the payment message.
     */
    @Override
    public void handleResult(JsonObject result, String methodName, String param) throws JSONException {
        System.out.println("This is the result" + result);

        if (result.get("success").getAsInt() != 1) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (methodName) {
            case "getSalesInvoices":
                try {
                    JsonArray invoicesArray = result.get("value").getAsJsonArray();
                    // If any element fails to parse, the exception is logged and the list on
                    // screen is left unchanged.
                    List<SalesInvoice> salesInvoices = new ArrayList();
                    for (int j = 0; j < invoicesArray.size(); j++) {
                        SalesInvoice salesInvoice = new SalesInvoice();
                        salesInvoice.fill(invoicesArray.get(j).getAsJsonObject());
                        salesInvoices.add(salesInvoice);
                    }

                    adapter = new SalesInvoiceAdapter(getContext(), salesInvoices);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                break;

            case "loadInvoicePDF":
                // This case is outside a try block, so a reply missing "filename", "content" or
                // "content-type" makes handleResult throw.
                JsonObject invPdf = result.get("value").getAsJsonObject();
                String filename = invPdf.get("filename").getAsString();
                String content = invPdf.get("content").getAsString();
                String mimetype = invPdf.get("content-type").getAsString();

                // The returned path is shown even when writing failed, because the save method
                // returns the path in either case.
                String file = createAndSaveFileFromBase64Url(filename, mimetype, content);

                Snackbar fileSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File " + file + " created", Snackbar.LENGTH_LONG);
                fileSnackbar.show();

                break;

            case "enterInvoicePayment":
                // The snackbar stays until the user acts; tapping the empty "Ok" action dismisses
                // it.
                Snackbar paidSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "SalesInvoice# " + param + " successfully paid", Snackbar.LENGTH_INDEFINITE);
                paidSnackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                paidSnackbar.show();
                break;

        }

    }

    /**
     * Decodes the Base64 text, writes it to a file in the public Downloads folder, asks the media
     * scanner to index it, and posts a notification that opens it. Returns the target path whether
     * or not the write succeeded.
     */
    public String createAndSaveFileFromBase64Url(String filename, String mimetype, String base64EncodedString) {
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the last name part is kept, so "a/b/c.pdf" becomes Downloads/c.pdf.
        File file = new File(path, new File(filename).getName());
        try {
            // Keeps the file inside Downloads: a name of ".." survives getName, resolves to the
            // parent folder, fails the prefix test and is rejected before anything is written.
            if (!file.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator))
                throw new IOException("Invalid file name: " + filename);
            if (!path.exists())
                path.mkdirs();
            // A file that already exists is not recreated; the output stream below overwrites its
            // contents.
            if (!file.exists())
                file.createNewFile();

            // Base64.decode throws IllegalArgumentException on malformed input, and the
            // IOException handler below does not catch it.
            byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(file);
            os.write(decodedBytes);
            os.close();

            //Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

            // The viewer gets a content URI from the FileProvider registered under the package
            // name plus ".provider", and the read-grant flag lets the receiving app open that URI.
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
            intent.setDataAndType(fileUri, mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);

            // The notification is posted to the channel id "ICRM_CHANNEL", and tapping it fires
            // the view intent built above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "ICRM_CHANNEL");
            notificationBuilder
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_leologo)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle("New file downloaded")
                    .setContentText("You have a new message.")
                    .setContentIntent(pendingIntent)
                    .setContentInfo("Info");

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the notification id is always 1, each new download replaces the previous
            // download notification.
            notificationManager.notify(1, notificationBuilder.build());


        } catch (IOException e) {
            // Failures are logged and reported with a toast; the caller still gets the path below.
            Log.w("ExternalStorage", "Error writing " + file, e);
            Toast.makeText(getActivity(), R.string.error_downloading, Toast.LENGTH_LONG).show();
        }

        return file.toString();
    }

    /**
     * Declared as an inner class so rows can reach the fragment's actionHandler, user,
     * authorizationObject and number formatter.
     */
    public class SalesInvoiceAdapter extends RecyclerView.Adapter<SalesInvoiceAdapter.InvoiceViewHolder> {
        private Context mContext;
        private List<SalesInvoice> salesInvoices;

        /**
         * Each holder serves as the menu listener for its own popup and acts on whatever invoice
         * id was last bound to it.
         */
        public class InvoiceViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            TextView tvRef;
            TextView tvinvoiceDate;
            TextView tvDeliveryDate;
            TextView tvStatus;
            TextView tvAmount;
            TextView tvAmountRemaining;
            /**
             * Set in onBindViewHolder and used by the menu actions to look the invoice up again in
             * the adapter's list.
             */
            long invoiceId;
            ImageView optionsMenu;
            ImageView imagePaymentType;

            public InvoiceViewHolder(View itemView) {
                super(itemView);

                tvRef = itemView.findViewById(R.id.tvRef);
                tvinvoiceDate = itemView.findViewById(R.id.tvInvoiceDate);
                tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvAmountRemaining = itemView.findViewById(R.id.tvAmountRemaining);
                optionsMenu = itemView.findViewById(R.id.options_menu);
                imagePaymentType = itemView.findViewById(R.id.imagePaymentType);

                optionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh popup is built on every tap; each item is shown only when its id
                        // is in the authorized menu list, so with no authorization object every
                        // item is hidden.
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.setOnMenuItemClickListener(InvoiceViewHolder.this);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.sales_invoice_context_menu, popup.getMenu());
                        Menu menu = popup.getMenu();
                        int no = menu.size();
                        for (int i = 0; i < no; i++) {
                            if (authorizationObject != null && authorizationObject.getAuthorizedMenus().contains(menu.getItem(i).getItemId())){
                                menu.getItem(i).setVisible(true);
                            }else {
                                menu.getItem(i).setVisible(false);
                            }
                        }
                        popup.show();
                    }
                });
            }

            /**
             * Finds the invoice by id and requests its last main document, whose path must start
             * with "facture/" and have at least three slash-separated parts. For
             * "facture/FA1/FA1.pdf" the request name is "FA1/FA1.pdf". The loop has no break, so
             * every invoice with a matching id triggers its own request.
             */
            private void download_file(long invoiceId) {
                for (SalesInvoice inv : salesInvoices) {
                    if (inv.id == invoiceId) {
                        if (inv.last_main_doc != null && inv.last_main_doc != "" && inv.last_main_doc.startsWith("facture/")) {

                            String[] parts = inv.last_main_doc.split("/");
                            String filename = parts[1] + "/" + parts[2];
                            actionHandler.loadInvoicePDF(user.getToken(), filename, inv.id);
                        } else {

                            Toast.makeText(getActivity(), "SalesInvoice document not found", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            /**
             * Sends a payment for the first invoice with a matching id, using that invoice's own
             * date, payment mode and account, with the fixed "yes" argument; the reply is handled
             * under "enterInvoicePayment".
             */
            private void pay(long invoiceId) {
                for (SalesInvoice inv : salesInvoices) {
                    if (inv.id == invoiceId) {
                        actionHandler.enterInvoicePayment(user.getToken(), inv.id, inv.date, inv.mode_reglement_id, "yes", inv.fk_account);
                        break;
                    }

                }

            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_sales_invoice_download:
                        download_file(this.invoiceId);
                        return true;
                    case R.id.menu_sales_invoice_pay_cash:
                        pay(this.invoiceId);
                        return true;
                    case R.id.menu_sales_invoice_pay_mpesa:
                        Toast.makeText(getContext(), "Not integrated to Mpesa", Toast.LENGTH_LONG).show();
                        return true;

                    default:
                        return false;
                }
            }
        }

        public SalesInvoiceAdapter(Context mContext, List<SalesInvoice> salesInvoices) {
            this.mContext = mContext;
            this.salesInvoices = salesInvoices;
        }

        @Override
        public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invoices_list, parent, false);

            return new InvoiceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final InvoiceViewHolder holder, int position) {
            // The position indexes straight into the list this adapter was built with, which is
            // never changed after construction.
            final SalesInvoice salesInvoice = salesInvoices.get(position);
            holder.invoiceId = salesInvoice.id;
            holder.tvRef.setText(salesInvoice.ref);

            // Both amounts use the fragment's locale-dependent formatter.
            holder.tvAmount.setText(DECIMAL_FORMATTER.format(salesInvoice.total_ttc));
            holder.tvAmountRemaining.setText(DECIMAL_FORMATTER.format(salesInvoice.remaintopay));

            // Date fields are cleared when absent, because holders are recycled.
            if (salesInvoice.date != null)
                holder.tvinvoiceDate.setText(DateHelper.DATE_FORMATTER.format(salesInvoice.date.getTime()));
            else
                holder.tvinvoiceDate.setText("");

            if (salesInvoice.delivery_date != null)
                holder.tvDeliveryDate.setText("Delivery:" + DateHelper.DATE_FORMATTER.format(salesInvoice.delivery_date.getTime()));
            else
                holder.tvDeliveryDate.setText("");
            // A status code of 0 falls back to gray text.
            int statusColor = SalesInvoice.getColorCodeFromStatus(salesInvoice.statut);
            int colorCode = statusColor == 0 ? Color.GRAY : statusColor;

            holder.tvStatus.setTextColor(colorCode);
            holder.tvStatus.setText(String.valueOf(SalesInvoice.getStringFromStatus(salesInvoice.statut)));

            // Payment mode 4 shows the money icon; every other mode, including missing ones, shows
            // the phone icon.
            int image = salesInvoice.mode_reglement_id == 4 ? R.drawable.ic_attach_money_black_24dp : R.drawable.ic_phone_android_black_24dp;

            holder.imagePaymentType.setImageDrawable(ContextCompat.getDrawable(mContext, image));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the list passed to the constructor.
            return salesInvoices.size();
        }


    }

}
