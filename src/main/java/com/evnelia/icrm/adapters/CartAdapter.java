/*
 * Renders cart lines from list_row with name, line total, quantity and a Glide-loaded image, and
 * wires three buttons on each row. Delete removes the line from the caller's list; plus and minus
 * go through setQuantity, which rewrites that line's quantity and total. Each of these paths ends
 * in updateGrandTotal, which walks the whole list and hands the count and sum to the callback, so
 * the screen's totals follow every edit.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnelia.icrm.R;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

/**
 * Shows the cart lines; each line can be deleted or have its quantity changed by one. The given
 * list is edited in place, and after every change the grand total (sum of the line totals) is
 * reported with the line count through UpdateGrandTotal.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * Used for Glide, for toasts and as the context passed back through updateCartGrand.
     */
    Context context;
    /**
     * The caller's own list, held by reference; removals here change it for everyone else holding
     * it.
     */
    ArrayList<ProductCartModel> cartModelArrayList;
    UpdateGrandTotal updateGrandTotal;

    public CartAdapter(ArrayList<ProductCartModel> cartModelArrayList, Context context, UpdateGrandTotal updateGrandTotal) {
        this.context = context;
        this.cartModelArrayList = cartModelArrayList;
        this.updateGrandTotal = updateGrandTotal;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ProductCartModel line = cartModelArrayList.get(position);
        holder.productCartCode.setText(line.getProductName());
        // Shows the stored line total, not the unit price.
        holder.productCartPrice.setText(String.valueOf(line.getTotalCash()));
        holder.productCartQuantity.setText(String.valueOf(line.getProductQuantity()));

        // The bottle drawable shows while the image loads and when loading fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.bottle);
        requestOptions.error(R.drawable.bottle);
        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(line.getProductImage())
                .into(holder.productCartImage);

        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from onBindViewHolder,
                // because earlier deletions shift the rows after them.
                int pos = holder.getAdapterPosition();
                cartModelArrayList.remove(pos);
                notifyItemRemoved(pos);
                // Marks the rows from pos onward as changed so they are rebound at their new
                // positions.
                notifyItemRangeChanged(pos, cartModelArrayList.size());
                updateGrandTotal();
            }
        });

        holder.cartIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always adds exactly one, whatever step the line was built with: 2.5 becomes 3.5.
                setQuantity(holder, cartModelArrayList.get(holder.getAdapterPosition()).getProductQuantity() + 1);
            }
        });

        holder.cartDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double quantity = cartModelArrayList.get(holder.getAdapterPosition()).getProductQuantity();
                // Minus is refused at or below 1, so quantity 1 cannot drop to zero; 1.5 still
                // goes down to 0.5, and only then is it refused.
                if (quantity <= 1) {
                    Toast.makeText(context, "quantity can't be zero", Toast.LENGTH_SHORT).show();
                } else {
                    setQuantity(holder, quantity - 1);
                }
            }
        });
    }

    /**
     * Sets the line's quantity, recomputes its total as price times quantity and reports the new
     * grand total.
     */
    private void setQuantity(ViewHolder holder, double quantity) {
        // The total is recomputed from the unit price, so price 4 and quantity 3 give 12; only
        // this row's views are updated, with no rebind.
        ProductCartModel line = cartModelArrayList.get(holder.getAdapterPosition());
        line.setProductQuantity(quantity);
        line.setTotalCash(line.getProductPrice() * quantity);
        holder.productCartQuantity.setText(String.valueOf(quantity));
        holder.productCartPrice.setText(String.valueOf(line.getTotalCash()));
        updateGrandTotal();
    }

    /**
     * Sums from scratch on every call instead of adjusting by the change, so an empty cart reports
     * 0 lines and 0.0.
     */
    private void updateGrandTotal() {
        double grandTotal = 0.0;
        for (ProductCartModel line : cartModelArrayList) {
            grandTotal = grandTotal + line.getTotalCash();
        }
        updateGrandTotal.updateCartGrand(context, cartModelArrayList.size(), grandTotal);
    }

    @Override
    public int getItemCount() {
        return cartModelArrayList.size();
    }

    /**
     * Looks up the row's views once when the holder is made, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView productCartImage;
        ImageView deleteItem;
        TextView productCartCode;
        TextView productCartPrice;
        TextView productCartQuantity;
        ImageView cartDecrement;
        ImageView cartIncrement;

        public ViewHolder(View itemView) {
            super(itemView);

            productCartImage = itemView.findViewById(R.id.list_image_cart);
            deleteItem = itemView.findViewById(R.id.delete_item_from_cart);
            productCartCode = itemView.findViewById(R.id.product_cart_code);
            productCartPrice = itemView.findViewById(R.id.product_cart_price);
            productCartQuantity = itemView.findViewById(R.id.cart_product_quantity_tv);
            cartDecrement = itemView.findViewById(R.id.cart_decrement);
            cartIncrement = itemView.findViewById(R.id.cart_increment);
        }
    }
}
