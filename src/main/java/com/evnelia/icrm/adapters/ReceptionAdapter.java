/*
 * Shows receptions as rows with reference, total_ttc, reception date, and a status label and strip
 * coloured from statut. It reuses the purchase order row layout pos_list. Each row's options icon
 * opens a popup built from reception_context_menu. The chosen item is passed, with the row's
 * current ReceptionModel, to the CallBackReceptionFragment given at construction. The holder
 * stores the model on every bind and menu handling reads that field, so an action always targets
 * the reception the recycled view currently shows.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.models.ReceptionModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ReceptionAdapter extends RecyclerView.Adapter<ReceptionAdapter.ReceptionViewHolder> {

    private Context mContext;
    private List<ReceptionModel> receptionModels;

    /**
     * Locale-dependent formatter for total_ttc. For example, 1234.5 prints "1,234.5" under
     * Locale.US, with at most three fraction digits kept.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    CallBackReceptionFragment callBackReceptionFragment;

    /**
     * Every callback receives the whole ReceptionModel, because the holder keeps no separate id.
     */
    public interface CallBackReceptionFragment {
        void deleteReception(ReceptionModel receptionModel);

        void validate(ReceptionModel receptionModel);

        void details(ReceptionModel receptionModel);

        void close(ReceptionModel receptionModel);

        void createPurchaseInvoiceFromReception(ReceptionModel receptionModel);
    }

    public ReceptionAdapter(Context mContext, List<ReceptionModel> receptions, CallBackReceptionFragment callBackReceptionFragment) {
        this.mContext = mContext;
        this.receptionModels = receptions;
        this.callBackReceptionFragment = callBackReceptionFragment;
    }

    @Override
    public ReceptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout as purchase orders, so the holder looks up the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_list, parent, false);
        ReceptionViewHolder receptionViewHolder = new ReceptionViewHolder(view);
        return receptionViewHolder;
    }

    @Override
    public void onBindViewHolder(ReceptionViewHolder holder, int position) {
        ReceptionModel receptionModel = receptionModels.get(position);
        // Kept on the holder so that onMenuItemClick, which has no position argument, acts on the
        // reception shown.
        holder.receptionModel = receptionModel;

        holder.tvRef.setText(receptionModel.ref);
        holder.tvAmount.setText(DECIMAL_FORMATTER.format(receptionModel.total_ttc));

        // A null reception date clears the text, so a recycled view does not keep the last row's.
        if (receptionModel.date_reception != null) {
            holder.tvOrderDate.setText(DateHelper.DATE_FORMATTER.format(receptionModel.date_reception.getTime()));
        } else {
            holder.tvOrderDate.setText("");
        }

        // Status colour lookup; one code colours both the label and the strip.
        int colorCode = ReceptionModel.getColorCodeFromOrderStatus(receptionModel.statut);

        // As an ARGB int, 0 is fully transparent, so it is turned into gray to keep the status
        // visible.
        if (colorCode == 0)
            colorCode = Color.GRAY;
        holder.tvStatus.setTextColor(colorCode);
        // The label and the colour come from the same statut, so each status always shows with its
        // own colour.
        holder.tvStatus.setText(String.valueOf(ReceptionModel.getStringFromOrderStatus(receptionModel.statut)));

        holder.colorStripView.setBackgroundColor(colorCode);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list passed at construction directly; an empty list gives zero rows.
        return receptionModels.size();
    }

    // OnMenuItemClickListener
    public class ReceptionViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        ReceptionModel receptionModel;
        TextView tvRef;
        TextView tvOrderDate;
        TextView tvDeliveryDate;
        TextView tvStatus;
        TextView tvAmount;
        TextView tvContacts;
        ImageView optionsMenu;
        View colorStripView;

        public ReceptionViewHolder(View itemView) {
            super(itemView);
            tvRef = itemView.findViewById(R.id.tvRef);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvContacts = itemView.findViewById(R.id.tvContacts);
            optionsMenu = itemView.findViewById(R.id.options_menu);
            colorStripView = itemView.findViewById(R.id.color_strip);

            // Set once when the holder is created, so rebinding does not add more listeners.
            optionsMenu.setOnClickListener(new View.OnClickListener() {
                // Each click builds a new PopupMenu anchored to this row's options icon, using the
                // adapter's stored context, with this holder as its listener.
                @Override
                public void onClick(View view) {
                    // Create a PopupMenu, giving it the clicked view for an anchor
                    PopupMenu popup = new PopupMenu(mContext, view);

                    // Set a listener so we are notified if a menu item is clicked
                    popup.setOnMenuItemClickListener(ReceptionViewHolder.this);

                    // Inflate our menu resource into the PopupMenu's Menu
                    popup.getMenuInflater().inflate(R.menu.reception_context_menu, popup.getMenu());

                    // Show the PopupMenu
                    popup.show();
                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Handled ids return true; any other id returns false so the popup may pass it on.
            switch (item.getItemId()) {
                case R.id.menu_validate:
                    callBackReceptionFragment.validate(receptionModel);
                    return true;
                case R.id.menu_details:
                    callBackReceptionFragment.details(receptionModel);
                    return true;
                case R.id.menu_delete:
                    callBackReceptionFragment.deleteReception(receptionModel);
                    return true;
                case R.id.menu_create_purchase_invoice:
                    // Hands over the current reception as it stands, so a purchase invoice can be
                    // built from it.
                    callBackReceptionFragment.createPurchaseInvoiceFromReception(receptionModel);
                    return true;
                default:
                    return false;
            }
        }
    }
}
