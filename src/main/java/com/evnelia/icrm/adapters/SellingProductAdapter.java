/*
 * Binds ProductModel items from product_adapter_layout with name, price and image, and opens
 * showQuantityDialog when an image is tapped. The dialog reads quantity and price as numbers,
 * builds a ProductCartModel, lets fillLine add to it, stores it through addToCart in whatever list
 * cart() returns, then reports cart().size() to HomeCallBack. Subclasses change the grid by
 * overriding cart, checkout, price, step and fillLine; because cart() is called at each use, each
 * subclass writes to its own static list. A product without an inline image has its image
 * requested through ActionHandler.loadProductImages with the token.
 */
package com.evnelia.icrm.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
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
import com.evnelia.icrm.ui.business.CheckOutSalesInvoiceActivity;
import static com.evnelia.icrm.ui.util.StringHelper.readNumber;

import java.util.ArrayList;

/**
 * Product grid for a sales invoice. Tapping a product image opens a quantity and price dialog,
 * preset to the selling price; its line goes into the static cart, replacing an earlier line of
 * the same product. The sales-order and buying grids differ only in the hooks they override.
 */
public class SellingProductAdapter extends RecyclerView.Adapter<SellingProductAdapter.ViewHolder> {

    /**
     * Static cart shared with the checkout screens, which take its lines and clear it.
     */
    public static ArrayList<ProductCartModel> cartModels = new ArrayList<>();

    /**
     * The product list as given; positions index into it directly.
     */
    ArrayList<ProductModel> productsArray;
    Context context;
    private HomeCallBack homeCallBack;
    /**
     * Used only as the argument to loadProductImages.
     */
    private String token;
    ActionHandler actionHandler;

    public interface CallBackUs {
        void addCartItemView();
    }

    /**
     * Receives the cart's size after each line is added or replaced.
     */
    public interface HomeCallBack {
        void updateCartCount(Context context, int cartSize);
    }

    public SellingProductAdapter(ArrayList<ProductModel> productsArray, Context context, HomeCallBack homeCallBack, String token, ActionHandler actionHandler) {
        this.productsArray = productsArray;
        this.context = context;
        this.homeCallBack = homeCallBack;
        this.token = token;
        this.actionHandler = actionHandler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_adapter_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final ProductModel product = productsArray.get(position);
        viewHolder.productName.setText(product.getProductName());
        viewHolder.productPrice.setText(String.valueOf(price(product)));

        // An inline Base64 image takes priority; otherwise the placeholder shows and the image is
        // requested once.
        if (product.getProductImage() != null) {
            // The image field holds Base64 text; it is decoded into a new bitmap every time the
            // row binds.
            byte[] decodedString = Base64.decode(product.getProductImage(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            viewHolder.productImage.setImageBitmap(bitmap);
        } else {
            viewHolder.productImage.setImageResource(R.drawable.bottle);
            // imageLoading is kept on the model, not the holder, so scrolling a product off screen
            // and back does not send a second request; nothing in this class resets it.
            if (product.getImagePath() != null && !product.imageLoading) {
                product.imageLoading = true;
                actionHandler.loadProductImages(token, product.getImagePath(), product.getProductId());
            }
        }

        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuantityDialog(product);
            }
        });
    }

    /**
     * A new dialog is built on every tap, and its listeners capture this product.
     */
    private void showQuantityDialog(final ProductModel product) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_item_quantity_update);

        ImageView cartDecrement = dialog.findViewById(R.id.cart_decrement);
        ImageView cartIncrement = dialog.findViewById(R.id.cart_increment);
        ImageView closeDialog = dialog.findViewById(R.id.imageView_close_dialog_cart);
        TextView updateQtyDialog = dialog.findViewById(R.id.update_quantity_dialog);
        TextView viewCartDialog = dialog.findViewById(R.id.view_cart_button_dialog);
        final EditText quantity = dialog.findViewById(R.id.cart_product_quantity_tv);
        final EditText edtPrice = dialog.findViewById(R.id.cart_product_price);

        // The quantity starts at one step: 1 when selling, or the pack quantity in the buying
        // grid, such as 6.0 for packs of six.
        final double step = step(product);
        quantity.setText(String.valueOf(step));
        edtPrice.setText(String.valueOf(price(product)));

        cartDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double qty = readNumber(quantity.getText());
                // Minus never reaches zero: with step 6, 12 becomes 6 and 6 is refused; a typed 8
                // becomes 2, which is then refused.
                if (qty <= step) {
                    Toast.makeText(context, "cant add less than 0", Toast.LENGTH_SHORT).show();
                } else {
                    quantity.setText(String.valueOf(qty - step));
                }
            }
        });
        cartIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a step to whatever was typed, so a typed 7 with step 6 becomes 13.
                quantity.setText(String.valueOf(readNumber(quantity.getText()) + step));
            }
        });

        updateQtyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double qty = readNumber(quantity.getText());
                double price = readNumber(edtPrice.getText());
                // Written with negation so that a NaN also fails, because NaN > 0 is false.
                if (!(qty > 0) || !(price > 0)) {
                    Toast.makeText(context, "Price or Quantity must not be zero", Toast.LENGTH_SHORT).show();
                    return;
                }
                ProductCartModel cartModel = new ProductCartModel();
                cartModel.setId(product.getProductId());
                cartModel.setProductQuantity(qty);
                // The unit price is stored as text on the cart line, while the line total below is
                // stored as a number.
                cartModel.setProductPrice(String.valueOf(price));
                cartModel.setProductName(product.getProductName());
                cartModel.setProductCode(product.getProductCode());
                cartModel.setProductImage(product.getImagePath());
                // For example, 3 at 2.5 gives a total of 7.5.
                cartModel.setTotalCash(qty * price);
                // The hook runs before the line is stored, so the buying grid's supplier ref is
                // already in place when the line is added.
                fillLine(cartModel, product);
                addToCart(cartModel);
                // Reported after the add, so replacing a product already in the cart leaves the
                // count unchanged.
                homeCallBack.updateCartCount(context, cart().size());
                dialog.dismiss();
            }
        });
        viewCartDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // checkout() picks the screen, so the same button leads to the sales-invoice,
                // sales-order or purchase checkout depending on the subclass.
                context.startActivity(new Intent(context, checkout()));
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The static cart of this grid; each subclass keeps its own.
     */
    protected ArrayList<ProductCartModel> cart() {
        return cartModels;
    }

    protected Class<?> checkout() {
        return CheckOutSalesInvoiceActivity.class;
    }

    /**
     * Also the price shown on the grid tile and the dialog's starting price.
     */
    protected double price(ProductModel product) {
        return product.getSellingPrice();
    }

    /**
     * Unit for the dialog's plus and minus buttons and for its starting quantity.
     */
    protected double step(ProductModel product) {
        return 1;
    }

    /**
     * Empty here; selling lines carry only the common fields set in the dialog.
     */
    protected void fillLine(ProductCartModel cartModel, ProductModel product) {
    }

    /**
     * A product already in the cart keeps its place and takes the new line's values.
     */
    private void addToCart(ProductCartModel cartModel) {
        // Linear search by id with equals; since each add either replaces a matching line or
        // appends one, a product appears at most once in the cart.
        ArrayList<ProductCartModel> cartModels = cart();
        for (int i = 0; i < cartModels.size(); i++) {
            if (cartModels.get(i).getId().equals(cartModel.getId())) {
                cartModels.set(i, cartModel);
                return;
            }
        }
        cartModels.add(cartModel);
    }

    @Override
    public int getItemCount() {
        return productsArray.size();
    }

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
}
