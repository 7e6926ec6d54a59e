/*
 * Shows the product catalogue in a two-column grid for building a stock movement cart, and opens
 * CheckOutStockMovementActivity from the cart icon. The "mode" extra received at launch is passed
 * on to that activity. onCreate reads the stored user and creates an ActionHandler that reports to
 * this activity. It then clears the shared product list and requests the products. handleResult
 * fills the list, requests supplier purchase prices and a document lookup for each product, and
 * updates products in place as those replies arrive. The adapter reports cart changes through
 * updateCartCount, which stores the count and rebuilds the menu so the badge is redrawn.
 */
package com.evnelia.icrm.ui.business;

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
import com.evnelia.icrm.adapters.StockProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;

import org.json.JSONException;

public class CartStockMovementActivity extends AppCompatActivity implements AsyncTaskComplete, StockProductAdapter.CallBackUs, StockProductAdapter.HomeCallBack {

    private static final String TAG = "CartOrderActivity";

    /**
     * Item count last reported by the adapter. Being static, it outlives any one instance and
     * feeds both the badge and the empty-cart check.
     */
    public static int cart_count = 0;

    /**
     * Handed to the adapter as the same list object, so appending and then notifying is how rows
     * appear. Public and static, so code outside this class can reach it.
     */
    public static ArrayList<ProductModel> arrayProductsList = new ArrayList<ProductModel>();
    /**
     * Static, and replaced each time onCreate runs. Its replies are delivered to whichever
     * instance created it.
     */
    public static ActionHandler actionHandler;
    StockProductAdapter stockProductAdapter;
    RecyclerView productRecyclerView;
    SharedPreferences settings;
    String token;
    UserModel user;
    /**
     * Taken from the launching intent and not used here except to be forwarded to checkout.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_stock_movement);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The user is kept as Gson JSON under "user". It is only parsed when the stored string is
        // not empty.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        // getStringExtra gives null when the launcher supplied no "mode", and that null is
        // forwarded as is.
        mode = getIntent().getStringExtra("mode");
        token = user.getToken();
        // Emptied so that a new instance starts without earlier products. handleResult only
        // appends.
        arrayProductsList.clear();
        actionHandler.getProducts(token);

        // The reply handlers refresh this adapter, so replies must arrive after onCreate has
        // assigned it here.
        stockProductAdapter = new StockProductAdapter(arrayProductsList, this, this, token, actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(stockProductAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        MenuItem menuItem = menu.findItem(R.id.cart_action);
        // Called again on every menu invalidation, so the badge reflects the current cart_count.
        menuItem.setIcon(Converter.convertLayoutToImage(this, cart_count, R.drawable.ic_shopping_cart_white_24dp));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();


        switch (item.getItemId()) {
            case R.id.cart_action:
                // A count below 1 is treated as an empty cart: a toast is shown and checkout is
                // not opened.
                if (cart_count < 1)
                    Toast.makeText(this, "there is no item in cart", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(this, CheckOutStockMovementActivity.class);
                    i.putExtra("mode", mode);
                    startActivity(i);
                }
                break;

            case R.id.crm_action:
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void updateCartCount(Context context, int count) {
        cart_count = count;
        // Rebuilds the menu so onCreateOptionsMenu redraws the badge with the new count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static count may have changed while this screen was hidden, so the badge is redrawn
        // each time it becomes visible.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * Requests one document lookup for each product now in the list. Replies come back to
     * handleResult one at a time.
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList)
            actionHandler.loadDocuments(token, prod.productId);
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Replies whose success field is not 1 are only logged. Actions with no matching case are
        // ignored.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getProducts":
                    // Each element's id, label, ref and price_ttc become the product's id, name,
                    // code and selling price. Products are appended in server order.
                    JsonArray productsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < productsArray.size(); i++) {
                        ProductModel prod = new ProductModel();
                        prod.setProductId(productsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        prod.setProductName(productsArray.get(i).getAsJsonObject().get("label").getAsString());
                        prod.setProductCode(productsArray.get(i).getAsJsonObject().get("ref").getAsString());
                        prod.setSellingPrice(productsArray.get(i).getAsJsonObject().get("price_ttc").getAsDouble());
                        prod.setBuyingPrice(0d);// initialize buying price with zero
                        this.actionHandler.loadPurchasePrices(token, prod.getProductId()); // get supplier buying price if any

                        // The price request is sent before this add. Its reply is matched through
                        // getProductModel, so it can only update the product once the product is
                        // in the list.
                        arrayProductsList.add(prod);
                    }

                    // Document lookups start after the whole reply is added, so each product gets
                    // exactly one request.
                    this.loadDocuments();
                    stockProductAdapter.notifyDataSetChanged();
                    break;

                case "loadPurchasePrices":
                    JsonArray bpsArray = result.get("value").getAsJsonArray();

                    // param is the product id in decimal. When no product matches, the price reply
                    // is discarded.
                    ProductModel prod = getProductModel(Integer.valueOf(param));
                    if (prod != null) {
                        // The break at the end of the body means only the first supplier entry is
                        // read. An empty array changes nothing.
                        for (int i = 0; i < bpsArray.size(); i++) {
                            JsonObject obj = bpsArray.get(i).getAsJsonObject();

                            // Each field is copied only when it is not JSON null, so a null keeps
                            // the product's previous value.
                            if (!obj.get("fourn_price").isJsonNull()) {
                                prod.setFourn_price(obj.get("fourn_price").getAsDouble());
                            }

                            if (!obj.get("fourn_unitprice").isJsonNull()) {
                                prod.setFourn_unitprice(obj.get("fourn_unitprice").getAsDouble());
                            }

                            if (!obj.get("fourn_qty").isJsonNull()) {
                                prod.setFourn_qty(obj.get("fourn_qty").getAsDouble());
                            }

                            // just pick first buying price and break
                            break;
                        }
                    }

                    break;

                case "loadProductImages":
                    String imageStr = result.get("value").getAsJsonObject().get("content").getAsString();
                    // param holds the product id as a decimal string. The content string is stored
                    // on that product unchanged.
                    int pId = Integer.parseInt(param);
                    ProductModel p = this.getProductModel(pId);
                    p.setProductImage(imageStr);
                    stockProductAdapter.notifyDataSetChanged();
                    break;

                case "loadDocuments":
                    JsonObject doc = result.get("value").getAsJsonObject();
                    // Only the document under key "0" is read. Its path joins level1name and name
                    // with a slash: "PR-01" and "front.jpg" give "PR-01/front.jpg".
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String path = level1 + "/" + name;
                    JsonArray infos = doc.get("ecmfiles_infos").getAsJsonArray();
                    // The product is identified from the first ecmfiles_infos entry, not from
                    // param. The first product with that id is updated. If none matches, nothing
                    // changes, but the adapter is still notified.
                    int productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    for (ProductModel product : arrayProductsList) {
                        if (product.getProductId() == productId) {
                            product.setImagePath(path);
                            product.setImageTimeStamp(date);
                            break;
                        }
                    }
                    stockProductAdapter.notifyDataSetChanged();
                    break;

            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Scans the list in order and returns the first product with the given id, or null when there
     * is none.
     */
    public static ProductModel getProductModel(int pId) {
        for (ProductModel p : arrayProductsList
        ) {
            if (p.getProductId() == pId) {
                return p;
            }
        }

        return null;
    }


}
