/*
 * Shows the product catalogue in a two-column grid for building a sales order cart, and opens
 * CheckOutSalesOrderActivity from the cart icon once the cart holds items. onCreate reads the
 * stored user and creates an ActionHandler that reports to this activity. It then clears the
 * shared product list and requests the products. handleResult fills the list and, for each
 * product, requests supplier purchase prices and a document lookup. Later replies update the
 * matching product in place. The adapter reports cart changes through updateCartCount, which
 * stores the count and rebuilds the menu so the badge is redrawn.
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
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;

import org.json.JSONException;

public class CartSalesOrderActivity extends AppCompatActivity implements AsyncTaskComplete, SalesOrderProductAdapter.CallBackUs, SalesOrderProductAdapter.HomeCallBack {

    private static final String TAG = "CartSalesOrderActivity";

    /**
     * Cart size as last reported by the adapter. It is static, so the value outlives a single
     * instance of this activity and is read by both the badge and the empty-cart check.
     */
    public static int cart_count = 0;

    /**
     * Shared with the adapter as the same list object, and searched by getProductModel. Every
     * reply handled below either appends to it or edits a product in it.
     */
    public static ArrayList<ProductModel> arrayProductsList = new ArrayList<ProductModel>();
    /**
     * Unlike the product list, this is an instance field. Each activity instance creates its own
     * handler, with itself as the callback that receives replies in handleResult.
     */
    public ActionHandler actionHandler;
    SalesOrderProductAdapter salesOrderProductAdapter;
    RecyclerView productRecyclerView;
    SharedPreferences settings;
    String token;
    UserModel user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_sales_order);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The user is saved as Gson JSON under the "user" key. An empty string means none is
        // stored, so user is left null.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // With no "user" preference stored (e.g. after a log out) user is left null: sign in first.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        token = user.getToken();
        // Emptied before the request so that products from an earlier instance are not kept. The
        // reply handler only appends.
        arrayProductsList.clear();
        actionHandler.getProducts(token);

        // handleResult refreshes this adapter, so replies must be delivered only after onCreate
        // has assigned it here.
        salesOrderProductAdapter = new SalesOrderProductAdapter(arrayProductsList, this, this,token,actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(salesOrderProductAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        MenuItem menuItem = menu.findItem(R.id.cart_action);
        // Recomputed on every menu invalidation, so the icon shows the latest cart_count.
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
                // A count below 1 means the cart is empty, so a toast is shown in place of
                // checkout.
                if (cart_count < 1)
                    Toast.makeText(this, "there is no item in cart", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(this, CheckOutSalesOrderActivity.class);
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
        // Triggers onCreateOptionsMenu again so the badge matches the new count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static count may have changed while another screen was shown, so the badge is
        // redrawn whenever the activity becomes visible.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * Requests one document lookup per product now in the list. Each answer is handled on its own
     * in handleResult.
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList)
            actionHandler.loadDocuments(token, prod.productId);
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // A reply whose success field is not 1 is only logged. Actions with no case here are
        // ignored.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getProducts":
                    // The fields id, label, ref and price_ttc become the product's id, name, code
                    // and selling price. Products are appended in the order the server sent them.
                    JsonArray productsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < productsArray.size(); i++) {
                        ProductModel prod = new ProductModel();
                        prod.setProductId(productsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        prod.setProductName(productsArray.get(i).getAsJsonObject().get("label").getAsString());
                        prod.setProductCode(productsArray.get(i).getAsJsonObject().get("ref").getAsString());
                        prod.setSellingPrice(productsArray.get(i).getAsJsonObject().get("price_ttc").getAsDouble());
                        prod.setBuyingPrice(0d);// initialize buying price with zero
                        this.actionHandler.loadPurchasePrices(token, prod.getProductId()); // get supplier buying price if any

                        // The product is added only after its price request has gone out. The
                        // loadPurchasePrices case finds it through getProductModel, so that reply
                        // can update it only if it arrives after this add.
                        arrayProductsList.add(prod);
                    }

                    // Sent once the whole reply is in the list, so every product gets a document
                    // lookup.
                    this.loadDocuments();
                    salesOrderProductAdapter.notifyDataSetChanged();
                    break;

                case "loadPurchasePrices":
                    JsonArray bpsArray = result.get("value").getAsJsonArray();
                    // param is the product id as a decimal string. If no product has that id, the
                    // reply is dropped.
                    ProductModel prod = getProductModel(Integer.valueOf(param));
                    if (prod != null) {
                        // The loop body always ends in break, so only the first supplier entry is
                        // read. An empty array leaves the product's supplier fields as they were.
                        for (int i = 0; i < bpsArray.size(); i++) {
                            JsonObject obj = bpsArray.get(i).getAsJsonObject();

                            // Each field is copied only when it is not JSON null. A null value
                            // keeps whatever the product already held.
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
                    // param holds the product id in decimal. The content string is stored on that
                    // product unchanged.
                    int pId = Integer.parseInt(param);
                    ProductModel p = this.getProductModel(pId);
                    p.setProductImage(imageStr);
                    salesOrderProductAdapter.notifyDataSetChanged();
                    break;

                case "loadDocuments":
                    JsonObject doc = result.get("value").getAsJsonObject();
                    // Only the first document, key "0", is read. Its path is level1name, then a
                    // slash, then name: "PR-01" and "front.jpg" give "PR-01/front.jpg".
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String path = level1 + "/" + name;
                    JsonArray infos = doc.get("ecmfiles_infos").getAsJsonArray();
                    // The target product comes from the first ecmfiles_infos entry, not from
                    // param. Only the first product with that id is updated. With no match nothing
                    // changes, but the grid is still refreshed.
                    int productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    for (ProductModel product : arrayProductsList) {
                        if (product.getProductId() == productId) {
                            product.setImagePath(path);
                            product.setImageTimeStamp(date);
                            break;
                        }
                    }
                    salesOrderProductAdapter.notifyDataSetChanged();
                    break;

            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Returns the first product whose id equals pId after a linear scan, or null if none does.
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
