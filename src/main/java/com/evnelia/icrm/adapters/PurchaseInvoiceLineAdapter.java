/*
 * Binds a list of purchase invoice lines to rows showing ref, label, quantity and total_ttc, each
 * with a green colour strip. Quantity and amount go through one formatter that uses the device's
 * default locale. The list passed in is read directly at bind time, so a change to it shows only
 * after the owner calls one of the adapter's notify methods.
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
import com.evnelia.icrm.models.PurchaseInvoiceLine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseInvoiceLineAdapter extends RecyclerView.Adapter<PurchaseInvoiceLineAdapter.PurchaseInvoiceViewHolder> {

    private Context mContext;
    private List<PurchaseInvoiceLine> invoiceLines;

    /**
     * Grouping and decimal separators follow the default locale: 1234.5 prints as "1,234.5" under
     * Locale.US and "1.234,5" under Locale.GERMANY. The default format keeps at most three
     * fraction digits, so 2.0 prints as "2". Each adapter instance creates its own formatter.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public PurchaseInvoiceLineAdapter(Context mContext, List<PurchaseInvoiceLine> invoiceLines) {
        this.mContext = mContext;
        this.invoiceLines = invoiceLines;
    }

    @Override
    public PurchaseInvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pinv_line_list, parent, false);
        PurchaseInvoiceViewHolder purchaseInvoiceViewHolder = new PurchaseInvoiceViewHolder(view);
        return purchaseInvoiceViewHolder;
    }

    @Override
    public void onBindViewHolder(PurchaseInvoiceViewHolder holder, int position) {
        PurchaseInvoiceLine purchaseInvoiceLine = invoiceLines.get(position);
        // The holder keeps the bound line and its id, and every bind overwrites them. So they
        // always describe the row a recycled view is currently showing.
        holder.purchaseInvoiceLine = purchaseInvoiceLine;
        holder.poLineId = purchaseInvoiceLine.id;

        holder.tvRef.setText(purchaseInvoiceLine.ref);
        holder.tvDesc.setText(purchaseInvoiceLine.label);
        // getQty() uses the same formatter as the amount, so both values follow one locale style.
        holder.tvQty.setText(DECIMAL_FORMATTER.format(purchaseInvoiceLine.getQty()));
        holder.tvAmount.setText(DECIMAL_FORMATTER.format(purchaseInvoiceLine.total_ttc));

        // The strip is always green here; no colour is derived from any status.
        holder.colorStripView.setBackgroundColor(Color.GREEN);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return invoiceLines.size();
    }

    /**
     * Caches the child views found once per inflated row, so binding only sets values.
     */
    public class PurchaseInvoiceViewHolder extends RecyclerView.ViewHolder{

        PurchaseInvoiceLine purchaseInvoiceLine;
        long poLineId;

        TextView tvRef;
        TextView tvDesc;
        TextView tvQty;
        TextView tvAmount;
        View colorStripView;

        public PurchaseInvoiceViewHolder(View itemView) {
            super(itemView);
            tvRef = itemView.findViewById(R.id.tvRef);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            colorStripView = itemView.findViewById(R.id.color_strip);
        }
    }
}
