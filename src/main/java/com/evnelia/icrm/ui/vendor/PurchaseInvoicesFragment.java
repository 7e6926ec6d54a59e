/*
 * Shows the signed-in user's purchase invoices as a list or grid and carries out per-invoice
 * actions through a server action handler. onCreateView restores the user and terminal from
 * default preferences and requests the invoices; every server reply then comes back through
 * handleResult, which switches on the action name to fill the list, save a downloaded PDF, or
 * report a validation or deletion. The fragment's purchaseInvoices list is the same object the
 * adapter displays, so removing an entry there and notifying the adapter keeps the screen in step.
 * Each row's popup menu shows only the items the authorization object allows and routes clicks to
 * delete, details, download or validate.
 */
package com.evnelia.icrm.ui.vendor;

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

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.AuthorizationObject;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.PurchaseInvoice;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.PurchaseInvoiceActivity;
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

public class PurchaseInvoicesFragment extends Fragment implements AsyncTaskComplete {

    private static final String TAG = "PurchaseInvoicesFragment";

    /**
     * Uses the device's default locale, so grouping and decimal separators in the amount columns
     * follow the user's settings.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
    ThirdPartyModel thirdPartyModel;
    UserModel user;
    SharedPreferences settings;
    EmptyRecyclerView recyclerView;
    PurchaseInvoiceAdapter adapter;
    private AuthorizationObject authorizationObject;
    ActionHandler actionHandler;
    TerminalModel terminal;
    /**
     * Rebuilt on every getPurchaseInvoices reply and handed to a new adapter by reference, so
     * later edits here such as setDeleted change what the adapter shows.
     */
    List<PurchaseInvoice> purchaseInvoices;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_vendor_invoices, container, false);

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The fragment must be created with an arguments bundle; the "AUTHO" entry may be null, in
        // which case every popup menu item is hidden.
        authorizationObject = (AuthorizationObject) getArguments().getSerializable("AUTHO");

        // The user and terminal were stored in preferences as Gson JSON under the keys "user" and
        // "terminal", and are read back the same way.
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        user = gson.fromJson(json, UserModel.class);
        String terminaljson = settings.getString("terminal", "");
        terminal = gson.fromJson(terminaljson, TerminalModel.class);
        // This fragment registers itself as the callback, so every reply to requests made through
        // actionHandler arrives in handleResult.
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // Invoices are requested only for a user with a positive socid and a stored terminal.
        // Otherwise the list stays empty and shows the empty view.
        if(user.getSocid() > 0 && terminal != null) {
            actionHandler.getPurchaseInvoices(user.getToken(), terminal.getFk_project());
        }


        recyclerView = root.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        // Landscape uses a two-column grid; any other orientation uses a single-column vertical
        // list.
        int mNoOfColumns;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNoOfColumns = 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), mNoOfColumns);
            recyclerView.setLayoutManager(gridLayoutManager);

        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // The empty view shows while the adapter is unset or has no rows, which is the case when
        // the request above was skipped.
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));

        // On first creation adapter is still null here; handleResult creates and sets the real
        // adapter once the invoice list arrives.
        recyclerView.setAdapter(adapter);


        return root;
    }
    /**
     * Any reply whose "success" field is not 1 is shown as a long snackbar with the server's "msg"
     * text and processed no further. For a successful reply, the action string picks the branch
     * and param carries the invoice id for validate and delete.
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {

        System.out.println("This is the result" + result);
        int ok = result.get("success").getAsInt();
        if (ok != 1) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }


        switch(action) {
            case "getPurchaseInvoices":

                try {
                    // Each element of "value" is turned into a PurchaseInvoice through fill. Any
                    // parsing error is logged and the adapter already set on the view is left in
                    // place.
                    JsonArray invoicesArray = result.get("value").getAsJsonArray();
                    purchaseInvoices = new ArrayList<>();
                    for (int j = 0; j < invoicesArray.size(); j++) {
                        PurchaseInvoice purchaseInvoice = new PurchaseInvoice();
                        purchaseInvoice.fill(invoicesArray.get(j).getAsJsonObject());
                        purchaseInvoices.add(purchaseInvoice);
                    }

                    adapter = new PurchaseInvoiceAdapter(getContext(), purchaseInvoices);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch(Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                break;
            case "loadInvoicePDF":
                // The reply's "value" object must carry filename, content (Base64) and
                // content-type; the file is written under that name and the snackbar shows the
                // full path that comes back.
                JsonObject invPdf = result.get("value").getAsJsonObject();
                String filename = invPdf.get("filename").getAsString();
                String content = invPdf.get("content").getAsString();
                String mimetype = invPdf.get("content-type").getAsString();
                String file = createAndSaveFileFromBase64Url(filename, mimetype, content);

                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File "+file+" created", Snackbar.LENGTH_LONG);
                snackbar.show();

                break;

            case "validatePurchaseInvoice":
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "PurchaseInvoice# " + param + " successfully validated", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // do nothing for now
                    }
                });
                snackbar.show();
                break;
            case "deletePurchaseInvoice":

                // param is the deleted invoice's id as text, parsed here so the matching row can
                // be dropped from the list.
                setDeleted(Integer.valueOf(param));
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "PurchaseInvoice# " + param + " successfully deleted", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // do nothing for now
                    }
                });
                snackbar.show();
                break;

        }

    }

    /**
     * Removes the first invoice with the given id from the shared list and tells the adapter one
     * row went away at that index. Stopping right after the removal also keeps the for-each loop
     * from touching the list after it has changed. If no id matches, nothing changes.
     */
    private void setDeleted(Integer id) {
        for(PurchaseInvoice inv: purchaseInvoices) {
            if(inv.id == id) {
                int index = purchaseInvoices.indexOf(inv);
                purchaseInvoices.remove(inv);
                adapter.notifyItemRangeRemoved(index, 1);
                break;
            }
        }

    }
    /**
     * Binds each PurchaseInvoice to a row of purchase_invoices_list; it holds the list by
     * reference and never copies it.
     */
    public class PurchaseInvoiceAdapter extends RecyclerView.Adapter<PurchaseInvoiceAdapter.InvoiceViewHolder> {
        private Context mContext;
        private final List<PurchaseInvoice> purchaseInvoices;

        public PurchaseInvoiceAdapter(Context mContext, List<PurchaseInvoice> purchaseInvoices) {
            this.mContext = mContext;
            this.purchaseInvoices = purchaseInvoices;
        }

        @Override
        public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.purchase_invoices_list, parent, false);
            return new InvoiceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(InvoiceViewHolder holder, final int position) {

            // The holder keeps the bound invoice so its popup menu acts on the row the user
            // tapped.
            PurchaseInvoice purchaseInvoice = purchaseInvoices.get(position);
            holder.purchaseInvoice = purchaseInvoice;
            holder.tvSupplier.setText(purchaseInvoice.socnom);
            holder.tvSupplierRef.setText(purchaseInvoice.ref_supplier);
            holder.tvRef.setText(purchaseInvoice.ref);
            holder.tvAmount.setText(DECIMAL_FORMATTER.format(purchaseInvoice.total_ttc));
            holder.tvAmountRemaining.setText(DECIMAL_FORMATTER.format(purchaseInvoice.remaintopay));
            // A null date leaves the date text as the layout or the last bound row had it.
            if (purchaseInvoice.date != null) {
                holder.tvinvoiceDate.setText(DateHelper.DATE_FORMATTER.format(purchaseInvoice.date.getTime()));
            }
            // A status that maps to colour 0 is drawn in gray, so every status gets a visible
            // colour.
            int purchaseinvoiceColor = PurchaseInvoice.getColorCodeFromStatus(purchaseInvoice.statut);
            if (purchaseinvoiceColor == 0) {
                purchaseinvoiceColor = Color.GRAY;
            }
            holder.tvStatus.setTextColor(purchaseinvoiceColor);
            holder.tvStatus.setText(String.valueOf(PurchaseInvoice.getStringFromStatus(purchaseInvoice.statut)));

            int image;
            // Payment mode id 4 shows the money icon; any other id, including 0, shows the phone
            // icon.
            if (purchaseInvoice.mode_reglement_id == 4) {
                image = R.drawable.ic_attach_money_black_24dp;
            } else {
                image = R.drawable.ic_phone_android_black_24dp;
            }
            holder.imagePaymentType.setImageDrawable(ContextCompat.getDrawable(mContext, image));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return purchaseInvoices.size();
        }

        /**
         * Holds the row's views and acts as the popup menu listener, so a menu choice always
         * applies to the purchaseInvoice last bound to this holder.
         */
        public class InvoiceViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener{
            PurchaseInvoice purchaseInvoice;
            TextView tvSupplier;
            TextView tvSupplierRef;
            TextView tvRef;
            TextView tvinvoiceDate;
            TextView tvStatus;
            TextView tvAmount;
            TextView tvAmountRemaining;
            ImageView optionsMenu;
            ImageView imagePaymentType;


            public InvoiceViewHolder(View itemView) {
                super(itemView);
                tvSupplier = itemView.findViewById(R.id.tvSupplier);
                tvSupplierRef = itemView.findViewById(R.id.tvSupplierRef);
                tvRef = itemView.findViewById(R.id.tvRef);
                tvinvoiceDate = itemView.findViewById(R.id.tvInvoiceDate);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvAmountRemaining = itemView.findViewById(R.id.tvAmountRemaining);
                optionsMenu = itemView.findViewById(R.id.options_menu);
                imagePaymentType = itemView.findViewById(R.id.imagePaymentType);

                optionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        //inflating menu from xml resource
                        popup.setOnMenuItemClickListener(InvoiceViewHolder.this);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.purchase_invoice_context_menu, popup.getMenu());
                        // Each item stays visible only if its menu id is in the authorized list.
                        // For example, if only the details id is authorized, the popup shows just
                        // that one item, and with no authorization object it shows none.
                        Menu menu = popup.getMenu();
                        int menuSize = menu.size();
                        for(int i=0; i < menuSize; i++) {
                            if(authorizationObject == null || !authorizationObject.getAuthorizedMenus().contains(menu.getItem(i).getItemId())) {
                                menu.getItem(i).setVisible(false);
                            } else {
                                menu.getItem(i).setVisible(true);
                            }
                        }
                        //displaying the popup
                        popup.show();


                    }
                });
            }

            private void download_file(long invoiceId) {
                for(PurchaseInvoice inv: purchaseInvoices) {
                    if (inv.id == invoiceId) {
                        if( inv.last_main_doc == null || inv.last_main_doc == "" || !inv.last_main_doc.startsWith("facture/")) {
                            Toast.makeText(getActivity(), "PurchasesInvoice document not found", Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        String[] parts = inv.last_main_doc.split("/");
                        String filename = parts[1] + "/" + parts[2];
                        actionHandler.loadInvoicePDF(user.getToken(), filename, inv.id);
                    }
                }

            }
            /**
             * Only an invoice whose status is draft is sent for deletion; the row is removed
             * later, in handleResult, once the server confirms.
             */
            private void delete(PurchaseInvoice purchaseInvoice) {

                if (purchaseInvoice.statut == PurchaseInvoice.STATUS_DRAFT) {
                    actionHandler.deletePurchaseInvoice(user.getToken(), purchaseInvoice.id);
                } else {
                    error("Only draft invoices can be deleted");
                }
            }

            /**
             * Validation needs a stored terminal, because the terminal's fk_entrpot goes along
             * with the request, and like deletion it is allowed only for drafts.
             */
            private void validate(PurchaseInvoice invoice) {

                if(terminal == null) {
                    error("Terminal not found");
                    return;
                }
                if(invoice.statut == PurchaseInvoice.STATUS_DRAFT) {
                    actionHandler.validatePurchaseInvoice(user.getToken(), invoice.id, terminal.getFk_entrpot());
                } else {
                    error("Only draft invoices can be validated");
                }
            }


            /**
             * Shows the message until the user dismisses it; tapping the white "Ok" action closes
             * the snackbar.
             */
            public void error(String msg) {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // do nothing for now
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for the four handled menu ids and false for anything else, so
                // unknown items fall through to default handling.
                switch (item.getItemId()) {
                    case R.id.menu_purchase_invoice_delete:
                        delete(purchaseInvoice);
                        return true;

                    case R.id.menu_details:
                        details(purchaseInvoice);
                        return true;

                    case R.id.menu_purchase_invoice_download:
                        download_file(purchaseInvoice.id);
                        return true;
                    case R.id.menu_purchase_invoice_validate:
                        validate(purchaseInvoice);
                        return true;
                }
                return false;
            }
        }
    }
    /**
     * Decodes the Base64 content into the public Downloads folder under the given name. It then
     * has the media scanner index the file and posts a notification whose tap opens the file with
     * the given MIME type through the app's FileProvider. It returns the target path even when
     * writing failed; in that case the error is logged and a toast is shown instead of the
     * notification.
     */
    public String createAndSaveFileFromBase64Url(String filename, String mimetype, String base64EncodedString){
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File file = new File(path, filename);

        try {
            // The canonical-path check rejects names that resolve outside Downloads, such as
            // "../x.pdf", before any folder or file is created.
            if (!isInsideFolder(path, file))
                throw new IOException("Invalid file name: " + filename);
            if (!path.exists())
                path.mkdirs();
            if (!file.exists())
                file.createNewFile();

            byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(file);
            os.write(decodedBytes);
            os.close();

            //Tell the media scanner about the new file so that it is
            //immediately available to the user.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The authority must match a provider declared as the package name plus ".provider",
            // or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getPackageName() + ".provider", file);


            intent.setDataAndType(fileUri, mimetype);
            // The viewer app can open the content URI only because this flag grants it read
            // access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
                    0, intent, 0);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getContext(), "ICRM_CHANNEL");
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

            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification id 1 is fixed, so each new download replaces the previous download
            // notification rather than adding another.
            notificationManager.notify(1, notificationBuilder.build());

        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
            Toast.makeText(getActivity(), R.string.error_downloading,
                    Toast.LENGTH_LONG).show();
        }

        return file.toString();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
     * separator to the folder first. For example, with folder "/sdcard/Download" the base becomes
     * "/sdcard/Download/", so "/sdcard/Download/a.pdf" passes while "/sdcard/Downloads2/a.pdf"
     * does not.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Opens the detail screen with the whole invoice in the "PI" extra, so PurchaseInvoice must be
     * storable in an Intent.
     */
    private void details(PurchaseInvoice purchaseInvoice) {
        Intent intent = new Intent(getActivity(), PurchaseInvoiceActivity.class);
        intent.putExtra("PI", purchaseInvoice);
        getActivity().startActivity(intent);
    }
}
