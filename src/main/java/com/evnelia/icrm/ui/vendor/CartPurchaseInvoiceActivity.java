/*
 * Shows a two-column grid of products fetched from the server, with a cart badge in the action
 * bar. onCreate reads the stored user JSON, builds an ActionHandler and requests the products.
 * Replies come back through handleResult, which fills the shared static product list and then asks
 * for each product's documents to attach image paths. The static cart_count is written by the
 * adapter callback and by the checkout screen, and the menu is rebuilt to redraw the badge.
 */
package com.evnelia.icrm.ui.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.BuyingProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.Converter;

import java.util.ArrayList;

import org.json.JSONException;

public class CartPurchaseInvoiceActivity extends AppCompatActivity
        implements AsyncTaskComplete, BuyingProductAdapter.CallBackUs, BuyingProductAdapter.HomeCallBack {
    private static final String TAG = "CartInvoiceActivity";
    UserModel user;
    String token;
    /**
     * Static so that getProductModel and other screens can reach it; cleared in onCreate before
     * each fetch so a new instance does not append a second copy of the products.
     */
    public static ArrayList<ProductModel> arrayProductsList = new ArrayList<>();
    /**
     * Static handle replaced on every onCreate; the adapter is given the same instance.
     */
    public static ActionHandler actionHandler;
    RecyclerView productRecyclerView;
    /**
     * Shared with CheckOutPurchaseInvoiceActivity, which zeroes it when it takes the cart and sets
     * it again when the user goes back; it drives both the badge and the cart-action check.
     */
    public static int cart_count = 0;
    BuyingProductAdapter buyingProductAdapter;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_purchase_invoice);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        Gson gson = new Gson();
        // An empty string means no user has been stored, and user is then left null.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        token = user.getToken();
        arrayProductsList.clear();
        // Replies arrive through handleResult; the adapter is built on this same list object, so
        // entries added there show once the adapter is notified.
        actionHandler.getProducts(token);
        buyingProductAdapter = new BuyingProductAdapter(arrayProductsList, this,
                this, token, actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(buyingProductAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        MenuItem itemCart = menu.findItem(R.id.cart_action);
        // The badge image is drawn from the current cart_count each time the menu is built, so
        // code that changes the count then calls invalidateOptionsMenu.
        itemCart.setIcon(Converter.convertLayoutToImage(CartPurchaseInvoiceActivity.this, cart_count, R.drawable.ic_shopping_cart_white_24dp));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {

            case R.id.crm_action:
                Intent crm = new Intent(CartPurchaseInvoiceActivity.this, MainActivity.class);
                startActivity(crm);
                return true;

            case R.id.cart_action:
                // With a count below one the checkout screen is not opened; any count of one or
                // more opens it.
                if (cart_count < 1) {
                    Toast.makeText(CartPurchaseInvoiceActivity.this,
                            "there is no item in cart", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(CartPurchaseInvoiceActivity.this,
                            com.evnelia.icrm.ui.vendor.CheckOutPurchaseInvoiceActivity.class);
                    startActivity(intent);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateCartCount(Context context, int count) {
        cart_count = count;
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the menu on returning to this screen, so a cart_count changed by the checkout
        // screen shows on the badge.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * Sends one loadDocuments request per product in the list; each reply is handled on its own in
     * case 1 of handleResult.
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList) {
            actionHandler.loadDocuments(token, prod.productId);
        }
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Every reply must carry an integer success field; any value other than 1 is only logged.
        int success = result.get("success").getAsInt();
        if (success == 1) {
            int index = -1;
            JsonArray productsArray;
            // Maps the action name to a branch: getProducts 0, loadDocuments 1, loadProductImages
            // 2, and anything else -1, which matches no case below and is ignored. Placing default
            // among the cases does not change this mapping.
            switch (action) {
                case "getProducts":
                    index = 0;
                    break;
                case "loadProductImages":
                    index = 2;
                    break;
                default:
                    index = -1;
                    break;
                case "loadDocuments":
                    index = 1;
                    break;
            }
            switch (index) {
                case 0:
                    // Each product object must carry id, label, ref and price_ttc; price_ttc
                    // becomes the selling price.
                    productsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < productsArray.size(); i++) {
                        ProductModel prod = new ProductModel();
                        prod.setProductId(productsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        prod.setProductName(productsArray.get(i).getAsJsonObject().get("label").getAsString());
                        prod.setProductCode(productsArray.get(i).getAsJsonObject().get("ref").getAsString());
                        prod.setSellingPrice(productsArray.get(i).getAsJsonObject().get("price_ttc").getAsDouble());
                        arrayProductsList.add(prod);
                    }
                    // Document requests start only after the whole list is built, so every product
                    // already exists when a document reply looks it up.
                    loadDocuments();
                    break;
                case 1:
                    // Only the entry under key "0" is read. Its level1name and name joined by a
                    // slash form the image path, so level1name "A" and name "b.png" give
                    // "A/b.png", and its date becomes the image timestamp.
                    JsonObject doc = result.get("value").getAsJsonObject();
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String smallImagePath1 = level1 + "/" + name;

                    JsonArray infos = doc.get("ecmfiles_infos").getAsJsonArray();
                    // The product is found by the src_object_id of the first ecmfiles_infos entry.
                    // Only the first product with that id is updated; if none matches, nothing
                    // changes except the refresh.
                    int productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    for (ProductModel p : arrayProductsList) {
                        if (p.getProductId() == productId) {
                            p.setImagePath(smallImagePath1);
                            p.setImageTimeStamp(date);
                            break;
                        }
                    }
                    buyingProductAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    JsonObject image = result.get("value").getAsJsonObject();
                    String imageStr = image.get("content").getAsString();
                    // param holds the product id as a decimal string; the image content string is
                    // stored on the matching product.
                    int pId = Integer.parseInt(param);
                    ProductModel p = getProductModel(pId);
                    p.setProductImage(imageStr);

                    buyingProductAdapter.notifyDataSetChanged();
                    break;

            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Linear search by product id over the shared list; returns the first match, or null when no
     * product has that id.
     */
    public static ProductModel getProductModel(int pId) {
        for (ProductModel p : arrayProductsList) {
            if (p.getProductId() == pId) {
                return p;
            }
        }
        return null;
    }
}
