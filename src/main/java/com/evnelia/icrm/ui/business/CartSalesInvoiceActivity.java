/*
 * Shows the product catalogue in a two-column grid for building a sales invoice cart, and opens
 * checkout from the cart icon. onCreate reads the stored user and builds an ActionHandler that
 * reports back to this activity. It then clears the shared product list and requests the products.
 * Each reply reaches handleResult, which fills the list, asks for one document lookup per product
 * and refreshes the adapter. The adapter reports cart changes through updateCartCount, which
 * stores the count and rebuilds the menu so onCreateOptionsMenu redraws the badge.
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
import com.evnelia.icrm.adapters.SellingProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;

import org.json.JSONException;

public class CartSalesInvoiceActivity extends AppCompatActivity implements AsyncTaskComplete, SellingProductAdapter.CallBackUs, SellingProductAdapter.HomeCallBack {

    private static final String TAG = "CartInvoiceActivity";

    /**
     * Number of cart items as last reported by the adapter. It is static, so it keeps its value
     * across instances of this activity, and it drives both the badge and the empty-cart check.
     */
    public static int cart_count = 0;

    /**
     * The adapter is given this same list object, so appending here and then calling
     * notifyDataSetChanged is how new rows appear. It is public and static so code outside this
     * class can reach it, and getProductModel searches it.
     */
    public static ArrayList<ProductModel> arrayProductsList = new ArrayList<ProductModel>();
    /**
     * Created in onCreate with this activity as the result callback, so every reply to its
     * requests arrives in handleResult.
     */
    public static ActionHandler actionHandler;
    SellingProductAdapter sellingProductAdapter;
    RecyclerView productRecyclerView;
    SharedPreferences settings;
    String token;
    UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_invoice);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The user is stored as a Gson JSON string under the "user" key. An empty string means
        // nothing is stored, and user then stays null.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // With no "user" preference stored (e.g. after a log out) user stays null: sign in first.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);

        token = user.getToken();
        // Cleared before the request so that a recreated activity does not keep products from an
        // earlier instance. handleResult only ever appends to it.
        arrayProductsList.clear();
        actionHandler.getProducts(token);

        // handleResult calls notifyDataSetChanged on this adapter, so the getProducts reply has to
        // be delivered after onCreate has assigned it here.
        sellingProductAdapter = new SellingProductAdapter(arrayProductsList, this, this,token,actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(sellingProductAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        MenuItem menuItem = menu.findItem(R.id.cart_action);
        // Runs again each time the menu is invalidated, so the badge always shows the current
        // cart_count.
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
                // A count of zero or less counts as an empty cart: a toast is shown and checkout
                // is not opened.
                if (cart_count < 1)
                    Toast.makeText(this, "there is no item in cart", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(this, CheckOutSalesInvoiceActivity.class);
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
        // Makes onCreateOptionsMenu run again so the badge is redrawn with the new count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // cart_count is static and may have changed while another screen was in front, so the
        // badge is redrawn whenever this activity becomes visible.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * Sends one loadDocuments request for each product currently in the list. Each reply comes
     * back to handleResult separately.
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList)
            actionHandler.loadDocuments(token, prod.productId);
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // A reply whose success field is not 1 is only logged. An action that no case names is
        // ignored.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getProducts":
                    // Each element maps id, label, ref and price_ttc onto the product's id, name,
                    // code and selling price. Rows are appended in the order the server sent them.
                    JsonArray productsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < productsArray.size(); i++) {
                        ProductModel prod = new ProductModel();
                        prod.setProductId(productsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        prod.setProductName(productsArray.get(i).getAsJsonObject().get("label").getAsString());
                        prod.setProductCode(productsArray.get(i).getAsJsonObject().get("ref").getAsString());
                        prod.setSellingPrice(productsArray.get(i).getAsJsonObject().get("price_ttc").getAsDouble());
                        arrayProductsList.add(prod);
                    }
                    // Document lookups are requested only after the whole reply has been added, so
                    // every product gets one.
                    this.loadDocuments();
                    sellingProductAdapter.notifyDataSetChanged();
                    break;

                case "loadProductImages":
                    String imageStr = result.get("value").getAsJsonObject().get("content").getAsString();
                    // param carries the product id as a decimal string. The image content string
                    // is stored on the matching product unchanged.
                    int pId = Integer.parseInt(param);
                    ProductModel p = this.getProductModel(pId);
                    p.setProductImage(imageStr);
                    sellingProductAdapter.notifyDataSetChanged();
                    break;

                case "loadDocuments":
                    JsonObject doc = result.get("value").getAsJsonObject();
                    // Only the first document, under key "0", is used. Its path is level1name and
                    // name joined by a slash: level1name "PR-01" and name "front.jpg" give
                    // "PR-01/front.jpg".
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String path = level1 + "/" + name;
                    JsonArray infos = doc.get("ecmfiles_infos").getAsJsonArray();
                    // The product is found from the first ecmfiles_infos entry, not from param.
                    // The first product with that id receives the path and timestamp. If no
                    // product matches, nothing is changed, but the grid is still refreshed.
                    int productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    for (ProductModel prod : arrayProductsList) {
                        if (prod.getProductId() == productId) {
                            prod.setImagePath(path);
                            prod.setImageTimeStamp(date);
                            break;
                        }
                    }
                    sellingProductAdapter.notifyDataSetChanged();
                    break;

            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Linear search that returns the first product with the given id, or null when the list has
     * none.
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
