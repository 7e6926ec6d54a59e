/*
 * Binds each BankingLineModel to a bank_lines_list row: ref, label, one date, and the amount in
 * exactly one of two columns. Rows are read by position straight from the list given to the
 * constructor, which is kept by reference, so later changes to that list show only after the owner
 * notifies the adapter. The context argument is not stored; inflation uses the parent's context.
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
import com.evnelia.icrm.models.BankingLineModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists bank lines: money going out (negative amount) in the debit column with a red strip, money
 * coming in in the credit column with a green strip.
 */
public class BankingLineAdapter extends RecyclerView.Adapter<BankingLineAdapter.BankingLineViewHolder> {
    private List<BankingLineModel> bankingLineModelList;
    /**
     * Uses the device locale's grouping and decimal marks, so 1234.5 shows as 1,234.5 in an
     * English locale.
     */
    NumberFormat DECIMAL_FORMATTER = NumberFormat.getInstance(Locale.getDefault());

    public class BankingLineViewHolder extends RecyclerView.ViewHolder {
        TextView tvRef, tvLabel, tvDate, tvDrAmount, tvCrAmount;
        View colorStripView;

        public BankingLineViewHolder(View view) {
            super(view);

            tvRef = view.findViewById(R.id.tvRef);
            tvLabel = view.findViewById(R.id.tvLabel);
            tvDate = view.findViewById(R.id.tvDate);
            tvDrAmount = view.findViewById(R.id.tvDrAmount);
            tvCrAmount = view.findViewById(R.id.tvCrAmount);
            colorStripView = view.findViewById(R.id.color_strip);
        }
    }

    public BankingLineAdapter(Context mContext, List<BankingLineModel> bankingLineModelList) {
        this.bankingLineModelList = bankingLineModelList;
    }

    @Override
    public BankingLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_lines_list, parent, false);

        return new BankingLineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BankingLineViewHolder holder, int position) {
        final BankingLineModel line = bankingLineModelList.get(position);
        holder.tvRef.setText(line.getRef());
        holder.tvLabel.setText(line.getLabel());

        // The operation date, or the creation date when the line has none.
        Date date = line.getDateo() != null ? line.getDateo() : line.getDatec();
        // A line with neither date gets an empty cell, so a recycled row never keeps the previous
        // line's date.
        holder.tvDate.setText(date != null ? DateHelper.DATE_FORMATTER.format(date) : "");

        // Zero counts as credit. A debit is shown without its sign: -25.5 shows as 25.5 in the
        // debit column.
        if (line.getAmount() < 0) {
            holder.tvDrAmount.setText(DECIMAL_FORMATTER.format(-line.getAmount()));
            // Each branch clears the other column because holders are recycled; without this a row
            // could show both a debit and a credit.
            holder.tvCrAmount.setText("");
            holder.colorStripView.setBackgroundColor(Color.RED);
        } else {
            holder.tvDrAmount.setText("");
            holder.tvCrAmount.setText(DECIMAL_FORMATTER.format(line.getAmount()));
            // Opaque green written as ARGB (alpha FF, green A0), darker than Color.GREEN.
            holder.colorStripView.setBackgroundColor(0xFF00A000);
        }
    }

    @Override
    public int getItemCount() {
        return bankingLineModelList.size();
    }
}
