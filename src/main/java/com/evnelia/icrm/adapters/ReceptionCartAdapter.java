/*
 * Shows the reception cart as a RecyclerView list and keeps each row's quantity, its line total
 * and the cart's grand total in step. onCreateViewHolder inflates a row, and ViewHolder looks up
 * that row's views. onBindViewHolder fills those views from the model at the row's position, loads
 * the image with Glide and wires the delete, increment and decrement buttons. Each button changes
 * the shared cartModelArrayList in place. It then sums getTotalCash over the items left and passes
 * the item count and that sum to the UpdateGrandTotal callback.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.util.Log;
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
import com.evnelia.icrm.models.ProductReceptionCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class ReceptionCartAdapter extends RecyclerView.Adapter<ReceptionCartAdapter.ViewHolder>{

    Context context;
    /**
     * Held by reference from the constructor, so removals and quantity changes made by the buttons
     * happen in the caller's list too.
     */
    ArrayList<ProductReceptionCartModel> cartModelArrayList;
     /**
      * Receives the item count and grand total after each change, and gets a count of 0 with a
      * total of 0.0 when the only item is deleted.
      */
     UpdateGrandTotal updateGrandTotal;

    public ReceptionCartAdapter(ArrayList<ProductReceptionCartModel> cartModelArrayList, Context context, UpdateGrandTotal updateGrandTotal) {
        this.context = context;
        this.cartModelArrayList = cartModelArrayList;
        this.updateGrandTotal = updateGrandTotal;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new ReceptionCartAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceptionCartAdapter.ViewHolder holder, int position) {

        // The position is fixed when the row is bound, and all three click listeners below read
        // and change the item at this index.
        final int pos = position;

       holder.productCartPrice.setText(String.valueOf(cartModelArrayList.get(pos).getTotalCash()));
        holder.productCartCode.setText(cartModelArrayList.get(pos).getProductName());
        holder.productCartQuantity.setText(String.valueOf(cartModelArrayList.get(pos).getProductQuantity()));


        // The bottle drawable is shown while the image loads and also when the load fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.bottle);
        requestOptions.error(R.drawable.bottle);
        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(cartModelArrayList.get(pos).getProductImage())
                .into(holder.productCartImage);



       holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // With a single item left, removing it empties the list and reports zero items
                    // and a 0.0 total. Because the list is then empty, the size check below goes
                    // to its else branch.
                    if (cartModelArrayList.size() == 1){

                        cartModelArrayList.remove(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, cartModelArrayList.size());
                        updateGrandTotal.updateCartGrand(context, 0, 0.0);

                    }

                    // Removes the item, tells RecyclerView which rows moved, then adds up the line
                    // totals that remain. For example, if lines of 10.0 and 4.5 are left, 14.5 is
                    // sent with a count of 2.
                    if (cartModelArrayList.size() > 0) {

                        cartModelArrayList.remove(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, cartModelArrayList.size());

                        //Grand Total Recalculation
                        Double grandTotalplus = 0.0;
                        for(int i = 0;i<cartModelArrayList.size();i++){

                            grandTotalplus = grandTotalplus + cartModelArrayList.get(i).getTotalCash();

                        }


                        updateGrandTotal.updateCartGrand(context, cartModelArrayList.size(), grandTotalplus);

                    }
                    else{
                        Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                    }

            }
        });


        holder.cartIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Log.d("posthegun", String.valueOf(cartModelArrayList.get(pos).getStocks()) );
                Double grandTotalplus = 0.0 ;
                // Raising the quantity makes a decrement possible again, so the minus button is
                // turned back on.
                holder.cartDecrement.setEnabled(true);
                double cartUpdateCounter = cartModelArrayList.get(pos).getProductQuantity();
                Log.d("counterthegun", String.valueOf(cartModelArrayList.get(pos).getProductQuantity()));



                    holder.cartIncrement.setEnabled(true);
                    // No limit is checked here, so each tap raises the quantity by one, for
                    // example from 3 to 4.
                    cartUpdateCounter++;
                    cartModelArrayList.get(pos).setProductQuantity(cartUpdateCounter);
                    // The line total is the parsed price string times the new quantity, so a price
                    // of "2.50" at quantity 4 gives 10.0. A price string that is not a number
                    // makes parseDouble throw NumberFormatException.
                    Double cash = Double.parseDouble(cartModelArrayList.get(pos).getProductPrice()) * cartModelArrayList.get(pos).getProductQuantity();
                    holder.productCartQuantity.setText(String.valueOf(cartModelArrayList.get(pos).getProductQuantity()));
                    cartModelArrayList.get(pos).setTotalCash(cash);
                    holder.productCartPrice.setText(String.valueOf(cash));


                //Recalculate Grand Total
                for(int i = 0;i<cartModelArrayList.size();i++){

                    // The grand total is rebuilt from every item's stored total rather than
                    // adjusted by this row's change, so it also reflects totals changed in other
                    // rows.
                    grandTotalplus = grandTotalplus + cartModelArrayList.get(i).getTotalCash();

                }

                Log.d("totalcashthegun", String.valueOf(grandTotalplus));
                updateGrandTotal.updateCartGrand(context,cartModelArrayList.size(),grandTotalplus);



            }
        });


        holder.cartDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double grandTotalplus = 0.0;
                holder.cartIncrement.setEnabled(true);
                double cartUpdateCounter = cartModelArrayList.get(pos).getProductQuantity();
                Log.d("counterthegun", String.valueOf(cartModelArrayList.get(pos).getProductQuantity()));

                // This button never takes the quantity below 1. At 1 it disables itself and shows
                // a toast, and the increment button turns it back on.
                if (cartUpdateCounter == 1){
                    holder.cartDecrement.setEnabled(false);
                    Toast.makeText(context,"quantity can't be zero", Toast.LENGTH_SHORT).show();
                }
                else{
                    holder.cartDecrement.setEnabled(true);
                    cartUpdateCounter--;
                    cartModelArrayList.get(pos).setProductQuantity(cartUpdateCounter);
                    holder.productCartQuantity.setText(String.valueOf(cartModelArrayList.get(pos).getProductQuantity()));

                    // Uses the same formula as increment, so a price of "4" taken down from
                    // quantity 2 to 1 gives 4.0. The grand total is then recomputed over all
                    // items.
                    Double cash = Double.parseDouble(cartModelArrayList.get(pos).getProductPrice()) * cartModelArrayList.get(pos).getProductQuantity();
                    cartModelArrayList.get(pos).setTotalCash(cash);
                    holder.productCartPrice.setText(String.valueOf(cash));

                    for (int i = 0; i < cartModelArrayList.size(); i++) {

                        grandTotalplus = grandTotalplus + cartModelArrayList.get(i).getTotalCash();

                    }

                    Log.d("totalcashthegun", String.valueOf(grandTotalplus));
                    updateGrandTotal.updateCartGrand(context, cartModelArrayList.size(), grandTotalplus);
                }


            }
        });



    }

    @Override
    public int getItemCount() {

        Log.d("sizecart", String.valueOf(cartModelArrayList.size()));
        return cartModelArrayList.size();
    }



    /**
     * Finds each row view once when the holder is created, so binding only sets text, images and
     * listeners.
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
