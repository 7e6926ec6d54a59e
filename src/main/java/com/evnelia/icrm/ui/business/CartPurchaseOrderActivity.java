/*
 * Shows the server's products in a two-column grid, keeps a cart count on the toolbar icon and
 * opens the purchase-order checkout. onCreate reads the stored user, builds an ActionHandler and
 * requests the product list. Replies come back to handleResult under the action name. The
 * getProducts reply fills the static list and then asks for each product's purchase prices and
 * documents; those replies fill in prices and image paths on the same list. The adapter holds that
 * same list object, so the notify calls after each change are what refresh the grid.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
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
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;

import org.json.JSONException;

public class CartPurchaseOrderActivity extends AppCompatActivity implements AsyncTaskComplete, BuyingProductAdapter.CallBackUs, BuyingProductAdapter.HomeCallBack {
    private static final String TAG = "CartPurchaseOrderActivity";
    SharedPreferences settings;
    BuyingProductAdapter buyingProductAdapter = null;
    RecyclerView productRecyclerView = null;

    /**
     * Static, so it outlives this activity and is reachable through getProductModel; it is cleared
     * in onCreate, so a second visit does not append duplicates.
     */
    public static ArrayList<ProductModel> arrayProductsList = new ArrayList<>();
    /**
     * Also static and never reset in onCreate; it is set only through updateCartCount, drawn on
     * the cart icon and checked before checkout opens.
     */
    public static int cart_count = 0;

    //progressbar
    ProgressBar simpleProgressBar;

    //server
    UserModel user;
    String token;
    /**
     * Replaced by a new handler on every onCreate; being static, other classes share whichever
     * instance was built last.
     */
    public static ActionHandler actionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_purchase_order);

        //get usermodel and token from shared pref
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // If no "user" entry is stored (e.g. after a log out), user stays null: sign in first.
        if (!json.equals("")) user = gson.fromJson(json, UserModel.class);
        // Also catches a stored entry that Gson turns into null; the return stops onCreate before
        // token and the server calls are used.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }
        token = user.getToken();

        // handleResult is this activity's AsyncTaskComplete method, and it branches on the action
        // names of the requests made through this handler.
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        simpleProgressBar = findViewById(R.id.simpleProgressBar); // initiate the progress bar

        //clean the product list
        arrayProductsList.clear();

        //getProducts
        actionHandler.getProducts(token);
        //adapter
        buyingProductAdapter = new BuyingProductAdapter(arrayProductsList, this,  this, token, actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        //attach adapter to product_recycler_view
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(buyingProductAdapter);
    }

    /**
     * Scales value out of max onto the bar's own maximum: with a bar maximum of 100, value 1 of
     * max 4 gives round(0.25 * 100) = 25. A value above max is ignored, and the logged figure is
     * only a percentage when the bar's maximum is 100.
     */
    private void setSimpleProgressBar(int value, int max) {
        if (value <= max) {
            int progress = Math.round(( (float) value / (float) max) * simpleProgressBar.getMax());
            Log.d(TAG, "setProgress=" + progress + "%");
            simpleProgressBar.setProgress(progress, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        final MenuItem menuItem = menu.findItem(R.id.cart_action);
        // The icon is rebuilt from cart_count each time the menu is created, which is why count
        // changes go through invalidateOptionsMenu.
        menuItem.setIcon(Converter.convertLayoutToImage(CartPurchaseOrderActivity.this, cart_count, R.drawable.ic_shopping_cart_white_24dp));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.cart_action:
                // An empty cart opens nothing and only shows a toast.
                if (cart_count < 1) {
                    Toast.makeText(this, "there is no item in cart", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(CartPurchaseOrderActivity.this, CheckOutPurchaseOrderActivity.class));
                }
                break;
            case R.id.crm_action:
                startActivity(new Intent(CartPurchaseOrderActivity.this, MainActivity.class));
                break;
            default:// If we got here, the user's action was not recognized
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the cart and CRM items as handled, so the superclass never sees
        // them.
        return true;
    }

    @Override
    public void updateCartCount(Context context,int new_cart_count) {
        // The static count is stored first, so the menu rebuild that follows draws the new number.
        cart_count = new_cart_count;
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the menu each time the screen becomes visible, so the icon shows the static
        // cart_count as it stands then.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * Sends one request per product in the list; each reply is handled on its own under
     * "loadDocuments".
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList) {
            actionHandler.loadDocuments(token, prod.productId);
        }
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        ProductModel prod = null ;

        // Any reply whose success is not 1 is only logged, so the list and grid stay as they were.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getProducts":
                    JsonArray productsArray = result.get("value").getAsJsonArray();
                    // Marks the list as received (25 when the bar's maximum is 100); 2 of 4 after
                    // the loop gives 50.
                    setSimpleProgressBar(1,4);
                    for (int j = 0; j < productsArray.size(); j++) {
                        prod = new ProductModel();
                        prod.setProductId(productsArray.get(j).getAsJsonObject().get("id").getAsInt());
                        prod.setProductName(productsArray.get(j).getAsJsonObject().get("label").getAsString());
                        prod.setProductCode(productsArray.get(j).getAsJsonObject().get("ref").getAsString());
                        prod.setSellingPrice(productsArray.get(j).getAsJsonObject().get("price_ttc").getAsDouble());
                        // Starts at zero; the supplier prices come later from that product's
                        // loadPurchasePrices reply.
                        prod.setBuyingPrice(0.0);
                        //fetch purchase prices
                        actionHandler.loadPurchasePrices(token, prod.getProductId());
                        arrayProductsList.add(prod);
                    }
                    setSimpleProgressBar(2,4);
                    loadDocuments();
                    buyingProductAdapter.notifyDataSetChanged();
                    break;
                case "loadPurchasePrices":
                    JsonArray bpsArray = result.get("value").getAsJsonArray();
                    // param is the product id as text; an id not in the list gives null and the
                    // reply is dropped.
                    prod = getProductModel(Integer.valueOf(param));
                    if (prod != null) {
                        for (int j = 0; j < bpsArray.size(); j++) {
                            JsonObject obj = bpsArray.get(j).getAsJsonObject();
                            // A null field is skipped, so the product keeps its earlier value for
                            // it.
                            if (!obj.get("fourn_price").isJsonNull()) prod.setFourn_price(obj.get("fourn_price").getAsDouble());
                            if (!obj.get("fourn_unitprice").isJsonNull()) prod.setFourn_unitprice(obj.get("fourn_unitprice").getAsDouble());
                            if (!obj.get("fourn_qty").isJsonNull()) prod.setFourn_qty(obj.get("fourn_qty").getAsDouble());
                            if (!obj.get("fourn_ref").isJsonNull()) {
                                prod.setFourn_ref(obj.get("fourn_ref").getAsString());
                                // The supplier reference is copied into both fields.
                                prod.setRef_supplier(obj.get("fourn_ref").getAsString());
                            }
                            // Only the first entry of the array is read; an empty array changes
                            // nothing.
                            break; //should be one
                        }
                    }
                    break;
                case "loadDocuments":
                    Log.d(TAG, result.get("value").toString());
                    JsonObject doc = result.get("value").getAsJsonObject();
                    // Only document "0" is read; with level1name "abc" and name "pic.jpg" the path
                    // below becomes "abc/pic.jpg".
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String path = level1 + "/" + name;
                    JsonArray infos =  doc.get("ecmfiles_infos").getAsJsonArray();
                    // The product is found from the first ecmfiles_infos entry, not from param.
                    int productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    // Only the first product with that id gets the path and date.
                    for (ProductModel p : arrayProductsList ) {
                        if (p.getProductId() == productId) {
                            p.setImagePath(path);
                            p.setImageTimeStamp(date);
                            break;
                        }
                    }
                    buyingProductAdapter.notifyDataSetChanged();
                    break;
                case "loadProductImages":
                    String imageStr = result.get("value").getAsJsonObject().get("content").getAsString();
                    // param holds the product id, which selects the product that receives the
                    // image content.
                    int pId = Integer.parseInt(param);
                    prod = getProductModel(pId);
                    prod.setProductImage(imageStr);
                    buyingProductAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Linear scan of the shared list that returns the first product with the id, or null when none
     * matches; static so it works without an instance.
     */
    public static ProductModel getProductModel(int pId) {
        for (ProductModel p : arrayProductsList ) {
            if (p.getProductId() == pId) {
                return p;
            }
        }
        return null;
    }
}
