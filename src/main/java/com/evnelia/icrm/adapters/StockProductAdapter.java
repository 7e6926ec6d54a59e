/*
 * Shows a list of stock products and lets the user add each one to a shared stock-movement cart
 * through a quantity and price dialog. Each row shows the product's Base64 image if it has one;
 * otherwise it shows a placeholder and asks ActionHandler once to fetch the image from its path.
 * Tapping a row's image opens the dialog. Its update button builds a ProductCartModel, appends it
 * to the static cartModels list and merges entries with the same id, and both update and close
 * report the cart size through HomeCallBack. The product list and the cart are static, so all
 * adapter instances share them.
 */
package com.evnelia.icrm.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.ui.business.CartStockMovementActivity;
import com.evnelia.icrm.ui.business.CheckOutStockMovementActivity;
import static com.evnelia.icrm.ui.util.StringHelper.readNumber;

import java.util.ArrayList;

public class StockProductAdapter extends RecyclerView.Adapter<StockProductAdapter.ViewHolder> {
    public final String TAG = "StockProductAdapter";

    /**
     * Static, so each new adapter replaces it, and getItemCount and onBindViewHolder of every
     * instance read whichever list was set last.
     */
    public static ArrayList<ProductModel> productsArray;
    Context context;
    private HomeCallBack homeCallBack;
    private CallBackUs mCallBackus;

    private String  token;
    ActionHandler actionHandler;
    /**
     * Cart shared across adapter instances; the dialog's update button appends entries and the
     * merge loops keep one entry per id.
     */
    public static ArrayList<ProductCartModel> cartModels = new ArrayList<>();
    /**
     * Holds the entry most recently built by the update button; it is also added to cartModels,
     * though a merge can remove it after copying its values to an earlier entry with the same id.
     */
    public static ProductCartModel cartModel;

    public interface CallBackUs {
        void addCartItemView();
    }

    /**
     * The context is used to build the dialog and is cast to Activity by the view-cart button, so
     * it must be an Activity context.
     */
    public StockProductAdapter(ArrayList<ProductModel> products, Context mContext, HomeCallBack homeCallBack,String token,ActionHandler actionHandler) {

        productsArray = products;
        context = mContext;
        this.homeCallBack = homeCallBack;
        this.token = token;
        this.actionHandler =actionHandler;


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {

        // Inflated with attachToRoot false: the parent supplies layout params and RecyclerView
        // attaches the view itself.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_adapter_layout, viewGroup, false);


        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The bound argument is read, not the holder's adapter position, which can be -1 while a
        // data-set change is pending.
        final ProductModel product = productsArray.get(position);
        viewHolder.productName.setText(product.productName);
        viewHolder.productPrice.setText(String.valueOf(product.getFourn_unitprice()));
        String imagePath = product.getImagePath();
        String image = product.getProductImage();
        int pid = product.getProductId();
        Log.d(TAG, "bitmap for" + product.productId+" ="+imagePath);

        // Stored Base64 data takes priority over the path; BitmapFactory returns null for bytes it
        // cannot decode, which leaves the image view empty.
        if (image != null) {
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            viewHolder.productImage.setImageBitmap(bitmap);

        } else {
            // The placeholder is set on every bind without image data, so a recycled holder does
            // not keep showing another product's bitmap.
            viewHolder.productImage.setImageResource(R.drawable.bottle);
            if (imagePath != null) {
                // The flag is set before the request so that rebinding the same product, for
                // example while scrolling, does not issue another load while the flag stays true.
                if (!product.imageLoading) {
                    product.imageLoading = true;
                    actionHandler.loadProductImages(token, imagePath, pid);
                }
            }
        }


        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap, and the counters below live only as long as
                // that dialog.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_item_quantity_update_stock);
                dialog.setTitle("Custom Dialog");

                final ImageView cartDecrement = dialog.findViewById(R.id.cart_decrement);
                ImageView cartIncrement = dialog.findViewById(R.id.cart_increment);
                ImageView closeDialog = dialog.findViewById(R.id.imageView_close_dialog_cart);

                TextView updateQtyDialog = dialog.findViewById(R.id.update_quantity_dialog);
                TextView viewCartDialog = dialog.findViewById(R.id.view_cart_button_dialog);
                final EditText quantity = dialog.findViewById(R.id.cart_product_quantity_tv);
                final EditText edtPrice = dialog.findViewById(R.id.cart_product_price);
                edtPrice.setText(String.valueOf(product.getFourn_unitprice()));
                // One-element arrays let the anonymous listeners below change these values, since
                // captured locals must be effectively final.
                final double cartCounter[] = {0};
                final double cartPrice[] = {0};
                System.out.println(product.toString());
                // The quantity starts at one step, fourn_qty, and the buttons move it by that
                // step; with a step of 6 the sequence is 6, increment to 12, decrement to 6, then
                // a second decrement shows the toast.
                cartCounter[0] = product.getFourn_qty();
                cartPrice[0] = product.getFourn_unitprice();
                // This text is set before the watcher is attached, so it does not pass through
                // readNumber.
                quantity.setText(String.valueOf(cartCounter[0]));
                // Stepping down stays disabled until the first increment; typing a quantity does
                // not enable it.
                cartDecrement.setEnabled(false);

                cartDecrement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The count is not stepped down from one step to 0; a typed count, which
                        // may be a negative correction, still steps down.
                        if (cartCounter[0] == product.getFourn_qty()) {
                            Toast.makeText(context, "cant add less than 0", Toast.LENGTH_SHORT).show();
                        } else {
                            // Each step subtracts fourn_qty; with a step of 6 a typed 10 becomes 4
                            // and then -2, because only an exact match with one step stops it.
                            cartCounter[0] = cartCounter[0] - (product.getFourn_qty());

                            quantity.setText(String.valueOf(cartCounter[0]));
                        }
                    }
                });
                cartIncrement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        cartDecrement.setEnabled(true);
                        cartCounter[0] = cartCounter[0] + (product.getFourn_qty());
                        // setText triggers the quantity watcher, which reads the same value back
                        // into the counter.
                        quantity.setText(String.valueOf(cartCounter[0]));

                    }

                });

                quantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Clearing the field leaves the counter at its last value rather than 0,
                        // so the update button's zero check can still pass.
                        if (s.length() != 0) {
                            // Typed text overrides the counter. Text that cannot be parsed, such
                            // as "." alone, counts as 0.
                            cartCounter[0] = readNumber(s);

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edtPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (s.length() != 0) {
                            // Read after each edit; as with quantity, an empty field keeps the
                            // previous price.
                            cartPrice[0] = readNumber(s);

                        }

                    }
                });
                viewCartDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens checkout with the host activity's mode extra passed on; the dialog
                        // stays open.
                        context.startActivity(new Intent(context, CheckOutStockMovementActivity.class)
                                .putExtra("mode", ((Activity) context).getIntent().getStringExtra("mode")));
                    }
                });

                dialog.show();

                updateQtyDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Written as !(price > 0), so zero, negative and NaN prices are all
                        // rejected; a quantity is rejected only when it is exactly 0, so a
                        // negative quantity passes.
                        if (cartCounter[0] == 0 || !(cartPrice[0] > 0)) {
                            Toast.makeText(context, "Price or Quantity must not be zero", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(context, "" + String.valueOf(cartCounter[0]), Toast.LENGTH_SHORT).show();
                            cartModel = new ProductCartModel();
                            cartModel.setId(product.getProductId());

                            cartModel.setProductQuantity(cartCounter[0]);
                            cartModel.setProductPrice(String.valueOf(cartPrice[0]));

                            cartModel.setProductName(product.getProductName());
                            cartModel.setProductCode(product.getProductCode());
                            cartModel.setProductImage(product.getImagePath());
                            // The line total is quantity times price, for example 12 × 2.5 = 30.0.
                            cartModel.setTotalCash(cartCounter[0]*cartPrice[0]);


                            Log.d("pos", String.valueOf(position));

                            // Appended first, then folded into any earlier entry with the same id
                            // by the loop below.
                            cartModels.add(cartModel);
                            CartStockMovementActivity.cart_count = 0;
                            // Merge duplicate products, keeping the newest values
                            for (int j = 0; j < cartModels.size(); j++) {
                                for (int k = j + 1; k < cartModels.size(); k++) {

                                    // On a match the later entry's values are copied onto the
                                    // earlier one, the later one is removed and k steps back so
                                    // the element that shifted into index k is checked too; for
                                    // example [A qty 6, B] plus a new A qty 12 becomes [A, B, A']
                                    // and then [A qty 12, B]. The image path is not copied.
                                    if (cartModels.get(j).getId().equals(cartModels.get(k).getId())) {

                                        cartModels.get(j).setProductQuantity(cartModels.get(k).getProductQuantity());
                                        cartModels.get(j).setTotalCash(cartModels.get(k).getTotalCash());
                                        cartModels.get(j).setProductCode(cartModels.get(k).getProductCode());
                                        cartModels.get(j).setProductName(cartModels.get(k).getProductName());
                                        cartModels.get(j).setProductPrice(cartModels.get(k).getProductPrice());
                                        cartModels.remove(k);
                                        k--;
                                        Log.d("remove", String.valueOf(cartModels.size()));
                                    }

                                }

                            }
                            // Reports the size after merging, so adding a product that is already
                            // in the cart leaves the count unchanged.
                            homeCallBack.updateCartCount(context, cartModels.size());
                            dialog.dismiss();
                        }

                    }

                });
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing repeats the same reset, merge and count report without adding an
                        // entry, so the callback fires even when nothing changed.
                        CartStockMovementActivity.cart_count = 0;
                        for (int j = 0; j < cartModels.size(); j++) {
                            for (int k = j + 1; k < cartModels.size(); k++) {

                                if (cartModels.get(j).getId().equals(cartModels.get(k).getId())) {

                                    cartModels.get(j).setProductQuantity(cartModels.get(k).getProductQuantity());
                                    cartModels.get(j).setTotalCash(cartModels.get(k).getTotalCash());
                                    cartModels.get(j).setProductCode(cartModels.get(k).getProductCode());
                                    cartModels.get(j).setProductName(cartModels.get(k).getProductName());
                                    cartModels.get(j).setProductPrice(cartModels.get(k).getProductPrice());
                                    cartModels.remove(k);
                                    k--;
                                    Log.d("remove", String.valueOf(cartModels.size()));
                                }

                            }

                        }
                        homeCallBack.updateCartCount(context, cartModels.size());

                        dialog.dismiss();
                    }

                });
            }
        });

    }


    @Override
    public int getItemCount() {
        return productsArray.size();
    }

    /**
     * Looks up the three row views once per holder so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView productPrice;
        ImageView productImage;

        ViewHolder(@NonNull View itemView) {

            super(itemView);

            productImage = itemView.findViewById(R.id.android_gridview_image);
            productName = itemView.findViewById(R.id.android_gridview_text);
            productPrice = itemView.findViewById(R.id.android_gridview_price);
        }
    }

    /**
     * Receives the cart size after each update or close in the dialog.
     */
    public interface HomeCallBack {
        void updateCartCount(Context context, int cartSize);
    }

}
