/*
 * Shows purchase orders as rows with reference, driver text, total_ttc, order and delivery dates,
 * and a status label and strip coloured from the order's statut. Each row has an options icon that
 * opens a popup menu. The chosen item is passed, with either the row's current order or its id, to
 * the CallBackSRM supplied at construction. onBindViewHolder caches the order and id on the
 * holder, and menu selections read those fields. So an action always targets whichever order the
 * recycled view shows at click time.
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
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseOrderAdapter extends RecyclerView.Adapter<PurchaseOrderAdapter.PurchaseOrderViewHolder> {

    private Context mContext;
    private List<PurchaseOrder> orders;

    /**
     * Formats total_ttc with the default locale's separators, for example 1234.5 as "1,234.5"
     * under Locale.US. At most three fraction digits are kept.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    CallBackSRM callBackSRM;

    /**
     * Receiver for row actions. Callbacks that need only an identifier get the order id, and those
     * that need the whole record get the PurchaseOrder.
     */
    public interface CallBackSRM{
        void deletePurchaseOrder(long poId);

        void makeOrder(long poId);

        void receivePoItems(PurchaseOrder purchaseOrder);

        void sendPurchaseOrder(long poId);

        void validateOrder(long poId);

        void details(PurchaseOrder purchaseOrder);
    }

    public PurchaseOrderAdapter(Context mContext, List<PurchaseOrder> orders, CallBackSRM callBackCommande) {
        this.mContext = mContext;
        this.orders = orders;
        this.callBackSRM = callBackCommande;
    }

    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_list, parent, false);
        PurchaseOrderViewHolder purchaseOrderViewHolder = new PurchaseOrderViewHolder(view);
        return purchaseOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(PurchaseOrderViewHolder holder, int position) {
        // The position argument is read, not the holder's adapter position, which is NO_POSITION
        // (-1) while a data-set change is pending.
        PurchaseOrder purchaseOrder = orders.get(position);
        // Stored on the holder so that onMenuItemClick, which has no position argument, knows
        // which order the row shows.
        holder.purchaseOrder = purchaseOrder;
        holder.poId = purchaseOrder.id;

        holder.tvRef.setText(purchaseOrder.ref);


        // A missing value clears the text, so a recycled view does not keep the last row's.
        if(purchaseOrder.driverAddress!=null) {
            //TODO: translate
            holder.tvContacts.setText("Driver:" + purchaseOrder.driverAddress);
        } else {
            holder.tvContacts.setText("");
        }
        holder.tvAmount.setText(DECIMAL_FORMATTER.format(purchaseOrder.total_ttc));

        // Same rule for dates: a null date clears the text.
        if (purchaseOrder.date != null) {
            holder.tvOrderDate.setText(DateHelper.DATE_FORMATTER.format(purchaseOrder.date.getTime()));
        } else {
            holder.tvOrderDate.setText("");
        }

        if (purchaseOrder.delivery_date != null) {
            // The delivery date is prefixed with a label while the order date is shown bare, so
            // the two dates can be told apart in the row.
            holder.tvDeliveryDate.setText("Delivery:" +DateHelper.DATE_FORMATTER.format(purchaseOrder.delivery_date.getTime()));
        } else {
            holder.tvDeliveryDate.setText("");
        }

        // One colour code drives both the status text and the strip, so the two always match.
        int colorCode = PurchaseOrder.getColorCodeFromOrderStatus(purchaseOrder.statut);

        // As an ARGB int, 0 is fully transparent. It is replaced with gray so the status text and
        // strip stay visible.
        if (colorCode == 0)
            colorCode = Color.GRAY;
        holder.tvStatus.setTextColor(colorCode);
        // The label and the colour come from the same statut, so a given status always shows with
        // the same colour.
        holder.tvStatus.setText(String.valueOf(PurchaseOrder.getStringFromOrderStatus(purchaseOrder.statut)));

        holder.colorStripView.setBackgroundColor(colorCode);
    }

    @Override
    public int getItemCount() {
        // Reads the list passed at construction directly; an empty list gives zero rows.
        return orders.size();
    }

    // OnMenuItemClickListener
    public class PurchaseOrderViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener{

        PurchaseOrder purchaseOrder;
        long poId;

        TextView tvRef;
        TextView tvOrderDate;
        TextView tvDeliveryDate;
        TextView tvStatus;
        TextView tvAmount;
        TextView tvContacts;
        ImageView optionsMenu;
        View colorStripView;

        public PurchaseOrderViewHolder(View itemView) {
            super(itemView);
            tvRef = itemView.findViewById(R.id.tvRef);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvContacts = itemView.findViewById(R.id.tvContacts);
            optionsMenu = itemView.findViewById(R.id.options_menu);
            colorStripView = itemView.findViewById(R.id.color_strip);

            // The listener is set once per created holder, not on every bind, so rebinding never
            // adds further listeners.
            optionsMenu.setOnClickListener(new View.OnClickListener() {
                // Each click builds a fresh PopupMenu anchored to the tapped options icon, using
                // the adapter's stored context, with this holder as its item listener.
                @Override
                public void onClick(View view) {
                    // Create a PopupMenu, giving it the clicked view for an anchor
                    PopupMenu popup = new PopupMenu(mContext, view);

                    // Set a listener so we are notified if a menu item is clicked
                    popup.setOnMenuItemClickListener(PurchaseOrderViewHolder.this);

                    // Inflate our menu resource into the PopupMenu's Menu
                    popup.getMenuInflater().inflate(R.menu.purchaseorder_context_menu, popup.getMenu());

                    // Show the PopupMenu
                    popup.show();
                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning true marks the item as handled. Any id not listed falls to default and
            // returns false, so the popup may pass it on.
            switch (item.getItemId()) {
                case R.id.menu_purchase_order_make:
                    callBackSRM.makeOrder(poId);
                    return true;

                case R.id.menu_purchase_order_send:
                    callBackSRM.sendPurchaseOrder(poId);
                    return true;

                case R.id.menu_purchase_order_receive_items:
                    // Receiving items and showing details take the cached order object rather than
                    // poId.
                    callBackSRM.receivePoItems(purchaseOrder);
                    return true;

                case R.id.menu_purchase_order_details:
                    callBackSRM.details(purchaseOrder);
                    return true;
                case R.id.menu_purchase_order_delete:
                    callBackSRM.deletePurchaseOrder(poId);
                    return true;

                default:
                    return false;
            }
        }
    }
}
