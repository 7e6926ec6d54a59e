/*
 * Binds purchase order lines to rows with ref, desc, quantity and total_ht, each marked by a green
 * strip. It has the same shape as the invoice line adapter but reads desc for the text and
 * total_ht for the amount. Numbers go through one default-locale formatter created per adapter
 * instance. The list passed in is read directly, so changes to it show only after the owner
 * notifies the adapter.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.models.PurchaseOrderLine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseOrderLineAdapter extends RecyclerView.Adapter<PurchaseOrderLineAdapter.PurchaseOrderViewHolder> {

    private Context mContext;
    private List<PurchaseOrderLine> orderLines;

    /**
     * Default-locale number format: 1234.5 prints "1,234.5" under Locale.US and "1.234,5" under
     * Locale.GERMANY, and 2.0 prints as "2".
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public PurchaseOrderLineAdapter(Context mContext, List<PurchaseOrderLine> orderLines) {
        this.mContext = mContext;
        this.orderLines = orderLines;
    }

    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_line_list, parent, false);
        PurchaseOrderViewHolder purchaseOrderViewHolder = new PurchaseOrderViewHolder(view);
        return purchaseOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(PurchaseOrderViewHolder holder, int position) {
        PurchaseOrderLine purchaseOrderLine = orderLines.get(position);
        // The holder fields are replaced on each bind, so a recycled row always refers to the line
        // it now displays.
        holder.purchaseOrderLine = purchaseOrderLine;
        holder.poLineId = purchaseOrderLine.id;

        holder.tvRef.setText(purchaseOrderLine.ref);
        holder.tvDesc.setText(purchaseOrderLine.desc);
        holder.tvQty.setText(DECIMAL_FORMATTER.format(purchaseOrderLine.getQty()));
        // The amount is total_ht, formatted with the same locale rules as the quantity.
        holder.tvAmount.setText(DECIMAL_FORMATTER.format(purchaseOrderLine.total_ht));

        // A fixed colour; line rows take no status colour.
        holder.colorStripView.setBackgroundColor(Color.GREEN);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return orderLines.size();
    }

    /**
     * Shares its name with the holder in the order adapter, but it is nested in this class, so the
     * two names do not clash.
     */
    public class PurchaseOrderViewHolder extends RecyclerView.ViewHolder{

        PurchaseOrderLine purchaseOrderLine;
        long poLineId;

        TextView tvRef;
        TextView tvDesc;
        TextView tvQty;
        TextView tvAmount;
        View colorStripView;

        /**
         * Looks up each child once when the row is inflated; onBindViewHolder then only sets
         * values.
         */
        public PurchaseOrderViewHolder(View itemView) {
            super(itemView);
            tvRef = itemView.findViewById(R.id.tvRef);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            colorStripView = itemView.findViewById(R.id.color_strip);
        }
    }
}
