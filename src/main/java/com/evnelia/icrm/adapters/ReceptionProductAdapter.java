/*
 * Shows the lines of a purchase order being received in a RecyclerView, each with product name,
 * unit price, ordered, received and balance quantities, and an image taken from inline Base64 data
 * or requested through the ActionHandler. Tapping a row's image opens a dialog where the quantity
 * to receive (starting at the balance) and the unit price can be changed, with quantity buttons
 * stepping by the supplier pack size. Confirming builds a ProductReceptionCartModel and appends it
 * to the static cartModels list. Entries for the same order line are then merged, and the cart
 * size is reported through HomeCallBack. Closing the dialog runs the same merge and report without
 * adding anything.
 */
package com.evnelia.icrm.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.models.ProductReceptionCartModel;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.PurchaseOrderLineProductModel;
import com.evnelia.icrm.ui.business.CartReceptionActivity;
import static com.evnelia.icrm.ui.util.StringHelper.readNumber;

import java.util.ArrayList;

public class ReceptionProductAdapter extends RecyclerView.Adapter<ReceptionProductAdapter.ViewHolder> {
    public final String TAG="ReceptionProductAdapter";
    private HomeCallBack homeCallBack;
    /**
     * Last entry built by a dialog confirm; replaced on each confirm and shared by every adapter
     * instance because it is static.
     */
    public static ProductReceptionCartModel cartModel;
    private CallBackUs mCallBackus;
     ActionHandler actionHandler;
    Context context;
    PurchaseOrder purchaseOrder;
    private String token;

    /**
     * The reception cart, static so it outlives any one adapter; after each confirm or close it
     * holds at most one entry per order line id.
     */
    public static ArrayList<ProductReceptionCartModel> cartModels=new ArrayList<>();
    /**
     * Static, so each new adapter's constructor replaces the list that all instances bind from and
     * count.
     */
    public static ArrayList<PurchaseOrderLineProductModel> productsArray;

    /**
     * Stores the given list and collaborators by reference; later changes to the list show up only
     * after the RecyclerView is notified.
     */
    public ReceptionProductAdapter(PurchaseOrder purchaseOrder, ArrayList<PurchaseOrderLineProductModel> product_Array, Context context, HomeCallBack mCallBack, String token,ActionHandler actionHandler){
        this.productsArray =product_Array;
        this.context = context;
        this.homeCallBack = mCallBack;
        this.token=token;
        this.actionHandler=actionHandler;
        this.purchaseOrder=purchaseOrder;
    }

     /**
      * Caches the row's views once so each bind only sets values.
      */
     class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName,productPrice,tvOrderedQty,tvReceivedQty,tvBalQty;

        ViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.android_gridview_image);
            productName = itemView.findViewById(R.id.android_gridview_text);
            productPrice = itemView.findViewById(R.id.android_gridview_price);
            tvOrderedQty = itemView.findViewById(R.id.tvOrderedQty);
            tvReceivedQty = itemView.findViewById(R.id.tvReceivedQty);
            tvBalQty = itemView.findViewById(R.id.tvBalQty);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reception_product_adapter_layout,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The bound index i is used, not the holder's adapter position, which can be -1 while a
        // data-set change is pending.
        final PurchaseOrderLineProductModel poLineProduct = productsArray.get(i);


        viewHolder.productName.setText(poLineProduct.productName);
        // The raw double is shown as is, so 12.5 appears as "12.5" and 3 as "3.0".
        viewHolder.productPrice.setText(String.valueOf(poLineProduct.getFourn_unitprice()));

        String productImagePath = poLineProduct.getImagePath();
        String productImage=poLineProduct.getProductImage();
        final int pid=poLineProduct.getProductId();


        Log.d(TAG,poLineProduct.toString());

        // Ordered comes from the purchase order line and received from the dispatched quantity;
        // the balance below is their difference, for example 10.0 ordered and 4.0 received gives
        // 6.0.
        Double ordered=poLineProduct.getPurchaseOrderLine().qty;
        Double received=poLineProduct.getQty_dispatched();
        viewHolder.tvOrderedQty.setText(String.valueOf(ordered));
        viewHolder.tvReceivedQty.setText(String.valueOf(received));

        viewHolder.tvBalQty.setText(String.valueOf((ordered-received)));

        Log.d(TAG, "bitmap for" + poLineProduct.productId + " =" + productImagePath);

        // Inline image data wins; without it the row shows a placeholder and asks for the image
        // once, since imageLoading stops later binds of the same line from sending the request
        // again.
        if(productImage != null) {
            byte[] decodedString = Base64.decode(productImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
             viewHolder.productImage.setImageBitmap(decodedByte);
        }else{
            viewHolder.productImage.setImageResource(R.drawable.bottle);
            if (productImagePath != null && !poLineProduct.imageLoading) {
            poLineProduct.imageLoading = true;
            // The request carries the token, the image path and the product id.
            actionHandler.loadProductImages(token,productImagePath,pid);
            }
        }

        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so its counter and price start again from
                // the line's current values each time.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_item_quantity_update);
                dialog.setTitle("Custom Dialog");
                ImageView cart_decrement = dialog.findViewById(R.id.cart_decrement);
                ImageView cart_increment = dialog.findViewById(R.id.cart_increment);
                final ImageView close_dialog = dialog.findViewById(R.id.imageView_close_dialog_cart);
                final TextView update_quantity_dialog = dialog.findViewById(R.id.update_quantity_dialog);
                final TextView viewCartDialog = dialog.findViewById(R.id.view_cart_button_dialog);
                final EditText quantity= dialog.findViewById(R.id.cart_product_quantity_tv);
                final EditText edtPrice= dialog.findViewById(R.id.cart_product_price);
                edtPrice.setText(String.valueOf(poLineProduct.getFourn_unitprice()));

                // One-element arrays let the anonymous listeners below change these values, which
                // captured locals must not be reassigned.
                final double[] cartCounter = {0.0};
                final double[] cartPrice = {0.0};

                System.out.println(poLineProduct.toString());
                // The default quantity is the balance still to receive, for example 10.0 ordered
                // minus 4.0 dispatched gives 6.0.
                cartCounter[0] =poLineProduct.getPurchaseOrderLine().qty - poLineProduct.getQty_dispatched();
                cartPrice[0] =poLineProduct.getFourn_unitprice();

                quantity.setText(String.valueOf(cartCounter[0])) ;

                // Decrement stays disabled until increment has been pressed once in this dialog.
                cart_decrement.setEnabled(false);
                cart_decrement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Values step down by the supplier pack quantity, but not below one
                        // step.
                        if(cartCounter[0] <= poLineProduct.getFourn_qty()){
                            Toast.makeText(context,"cant add less than 0",Toast.LENGTH_SHORT).show();
                        }else{
                            // With a pack quantity of 6, a counter of 12.0 drops to 6.0; at 6.0
                            // the check above shows a toast instead.
                            cartCounter[0] -= poLineProduct.getFourn_qty();
                            quantity.setText(String.valueOf(cartCounter[0])) ;
                        }
                    }
                });
                cart_increment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cart_decrement.setEnabled(true);

                        // With a pack quantity of 6, 6.0 becomes 12.0; the setText below also
                        // fires the quantity watcher, which reads the same number back.
                        cartCounter[0] += poLineProduct.getFourn_qty();
                        quantity.setText(String.valueOf(cartCounter[0])) ;
                    }
                });

                // Keeps the counter in line with what the user types, so confirm uses typed values
                // as well as button steps.
                quantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                        if (charSequence.length() != 0) {
                            // Typed text replaces the counter; cleared text keeps the last value,
                            // and text that does not parse as a number, such as "." alone,
                            // counts as 0.
                            cartCounter[0] = readNumber(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Updates the price after each edit; an emptied field keeps the last price read.
                edtPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() != 0) {
                            cartPrice[0] = readNumber(editable);
                        }
                    }
                });
                dialog.show();
                update_quantity_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both values must be positive; a zero or negative quantity or price shows
                        // a toast and leaves the dialog open.
                        if(cartCounter[0] > 0 && cartPrice[0] > 0) {

                            Toast.makeText(context, "" + String.valueOf(cartCounter[0]), Toast.LENGTH_SHORT).show();

                            // A fresh model per confirm, so earlier cart entries are not changed
                            // through this reference.
                            cartModel=new ProductReceptionCartModel();
                            cartModel.fk_commande=purchaseOrder.id ;//add po id
                            cartModel.setFk_commandefourndet(poLineProduct.getPurchaseOrderLine().id);
                            cartModel.setPurchaseOrderLine(poLineProduct.getPurchaseOrderLine());
                            cartModel.setQty_dispatched(poLineProduct.getQty_dispatched());
                            cartModel.setId(poLineProduct.getProductId());
                            cartModel.setProductQuantity(cartCounter[0]);
                            // The price is kept as text, for example 2.5 is stored as "2.5".
                            cartModel.setProductPrice(String.valueOf(cartPrice[0]));
                            cartModel.setProductName(poLineProduct.getProductName());
                            cartModel.setProductCode(poLineProduct.getProductCode());
                            cartModel.setProductImage(poLineProduct.getImagePath());
                            // Total is quantity times price, for example 6.0 times 2.5 gives 15.0.
                            cartModel.setTotalCash(cartCounter[0]*cartPrice[0]);
                            cartModel.setRef_supplier(poLineProduct.getRef_supplier());
                            cartModel.setRef_fourn(poLineProduct.getFourn_ref());

                            // Added first, then merged: an order line already in the cart ends up
                            // with this newest entry's values.
                            cartModels.add(cartModel);
                            // Resets the activity's static counter before the cart size is
                            // reported below.
                            CartReceptionActivity.cart_count=0;
                            for(int i = 0; i< cartModels.size(); i++){
                                for(int j = i+1; j< cartModels.size(); j++){
                                    // Duplicates are matched by order line, so two lines of the
                                    // same product stay two cart entries.
                                    if(cartModels.get(i).getFk_commandefourndet() == cartModels.get(j).getFk_commandefourndet()){
                                        remove_duplicates(i,j);
                                        // Removing j shifts the next entry into slot j, so j is
                                        // stepped back to check that entry too.
                                        j = j-1;
                                        Log.d("remove", String.valueOf(cartModels.size()));
                                    }
                                }
                            }
                            // Reports the merged size, so a repeated line does not raise the
                            // count.
                            homeCallBack.updateCartCount(context,cartModels.size());
                            dialog.dismiss();
                        }
                        else{
                            Toast.makeText(context,"Price or Quantity must not be zero",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                // Closing adds nothing but still merges and reports, keeping the count matching
                // the cart.
                close_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartReceptionActivity.cart_count=0;
                        for(int i = 0; i< cartModels.size(); i++){
                            for(int j = i+1; j< cartModels.size(); j++){
                                if(cartModels.get(i).getFk_commandefourndet() == cartModels.get(j).getFk_commandefourndet()){
                                    remove_duplicates(i,j);
                                    j = j-1;
                                    Log.d("remove", String.valueOf(cartModels.size()));
                                }
                            }
                        }
                        homeCallBack.updateCartCount(context, cartModels.size() );
                        dialog.dismiss();
                    }
                });
            }

            // Keeps entry i in its place and gives it entry j's quantity, total, code, name, price
            // and supplier references, then drops j; entry i's product id and image are kept.
            private void remove_duplicates(int i, int j) {

                cartModels.get(i).fk_commande=cartModels.get(j).fk_commande;
                cartModels.get(i).setFk_commandefourndet(cartModels.get(j).getFk_commandefourndet());
                cartModels.get(i).setPurchaseOrderLine(cartModels.get(i).getPurchaseOrderLine());
                cartModels.get(i).setQty_dispatched(cartModels.get(i).getQty_dispatched());
                cartModels.get(i).setProductQuantity(cartModels.get(j).getProductQuantity());
                cartModels.get(i).setTotalCash(cartModels.get(j).getTotalCash());
                cartModels.get(i).setProductCode(cartModels.get(j).getProductCode());
                cartModels.get(i).setProductName(cartModels.get(j).getProductName());
                cartModels.get(i).setProductPrice(cartModels.get(j).getProductPrice());
                cartModels.get(i).setRef_supplier(cartModels.get(j).getRef_supplier());
                cartModels.get(i).setRef_fourn(cartModels.get(j).getRef_fourn());

                // Removal comes after copying, since the list shifts left and index j then points
                // at the next entry.
                cartModels.remove(j);


            }


        });

    }

    @Override
    public int getItemCount() {

            // Counts the static list, so it follows whichever adapter set it last.
            return this.productsArray.size();

    }
    /**
     * Declared for a callback to add a cart item view.
     */
    public interface CallBackUs {
        void addCartItemView();
    }
    /**
     * Told the cart size after each confirm or close of the quantity dialog.
     */
    public interface HomeCallBack{

        void updateCartCount(Context context, int cartSize);
    }


}
