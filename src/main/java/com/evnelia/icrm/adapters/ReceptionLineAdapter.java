/*
 * Lists the lines of a reception in a RecyclerView, one row per ReceptionLine. onCreateViewHolder
 * inflates the reception_line_list layout, and the holder finds its text views and color strip
 * once. onBindViewHolder then copies the line's ref, label, quantity and total into those views
 * and stores the line and its id on the holder. Quantity and amount are formatted by one shared,
 * locale-dependent number formatter.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.models.ReceptionLine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ReceptionLineAdapter extends RecyclerView.Adapter<ReceptionLineAdapter.ReceptionViewHolder>{

    private Context mContext;
    private List<ReceptionLine> receptionLines;
    /**
     * Created from the default locale when the adapter is built, so 1234.5 shows as "1,234.5"
     * under a US English locale and as "1.234,5" under a German one. The default number instance
     * keeps at most three fraction digits.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public ReceptionLineAdapter(Context mContext, List<ReceptionLine> receptionLines) {
        this.mContext = mContext;
        this.receptionLines = receptionLines;
    }

    @NonNull
    @Override
    public ReceptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reception_line_list, parent, false);
        return new ReceptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceptionViewHolder holder, int position) {

        ReceptionLine receptionLine = receptionLines.get(position);

        // Stores the bound line and its id on the holder, replacing whatever a recycled holder
        // held before.
        holder.receptionLine = receptionLine;
        holder.poLineId = receptionLine.id;
        holder.tvRef.setText(receptionLine.ref);
        holder.tvDesc.setText(receptionLine.label);
        // Quantity and total both use the shared formatter, so they show the same grouping and
        // decimal separators.
        holder.tvQty.setText(DECIMAL_FORMATTER.format(receptionLine.getQty()));
        holder.tvAmount.setText(DECIMAL_FORMATTER.format(receptionLine.getTotal()));

        //Sets the Color on the border
        holder.colorStripView.setBackgroundColor(Color.GREEN);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return receptionLines.size();
    }

    /**
     * Keeps references to the row's views and the line bound to it, so rebinding a recycled row
     * needs no new view lookups.
     */
    public class ReceptionViewHolder extends RecyclerView.ViewHolder{
        ReceptionLine receptionLine;
        TextView tvRef;
        TextView tvDesc;
        TextView tvQty;
        TextView tvAmount;
        View colorStripView;
        long poLineId;

        public ReceptionViewHolder(@NonNull View itemView) {
            super(itemView);

            tvRef = itemView.findViewById(R.id.tvRef);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            colorStripView = itemView.findViewById(R.id.color_strip);


        }
    }
}
