/*
 * Lists the products still to be received for the purchase order passed in as the "PO" extra, and
 * hands the same order on to the reception checkout. After onCreate reads the stored user, it
 * requests all products. The getProducts reply keeps only products that appear in a line of the
 * order. It then asks for prices, documents and the order's dispatched lines. The dispatched-lines
 * reply adds each delivered quantity to its product and drops any product with nothing left to
 * receive. The static list, cart count and handler are shared the same way as on the
 * purchase-order cart screen.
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
import com.evnelia.icrm.adapters.ReceptionProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.PurchaseOrderLine;
import com.evnelia.icrm.models.PurchaseOrderLineProductModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;

public class CartReceptionActivity extends AppCompatActivity implements AsyncTaskComplete, ReceptionProductAdapter.CallBackUs, ReceptionProductAdapter.HomeCallBack {
    private static final String TAG = "CartReceptionActivity";
    SharedPreferences settings;
    ReceptionProductAdapter receptionProductAdapter = null;
    /**
     * The empty_view set on it in onCreate is the view used when this grid has no items, as when
     * every line is already received.
     */
    EmptyRecyclerView productRecyclerView = null;

    /**
     * The elements are ProductModel subtypes, which is why loadDocuments and the loadDocuments
     * reply can walk the list as ProductModel.
     */
    public static ArrayList<PurchaseOrderLineProductModel> arrayProductsList = new ArrayList<>();
    public static int cart_count = 0;

    //progressbar
    ProgressBar simpleProgressBar;

    //server
    UserModel user;
    String token;
    public static ActionHandler actionHandler;

    //Purchase Order
    PurchaseOrder purchaseOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_reception);

        //get usermodel and token from shared pref
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        // The order is read before the sign-in check; it is passed to the adapter and forwarded as
        // "PO" to the checkout.
        purchaseOrder = (PurchaseOrder) intent.getSerializableExtra("PO");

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

        // handleResult below is this activity's AsyncTaskComplete method and branches on the
        // action name of each request sent through this handler.
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        simpleProgressBar = findViewById(R.id.simpleProgressBar); // initiate the progress bar

        //clean the product list
        arrayProductsList.clear();

        //getProducts
        actionHandler.getProducts(token);
        //adapter
        receptionProductAdapter = new ReceptionProductAdapter(purchaseOrder, arrayProductsList, this,  this, token, actionHandler);
        productRecyclerView = findViewById(R.id.product_recycler_view);

        //attach adapter to product_recycler_view
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(receptionProductAdapter);
        productRecyclerView.setEmptyView(findViewById(R.id.empty_view));
    }

    /**
     * Scales value out of max onto the bar's maximum: 2 of 4 with a maximum of 100 gives 50. A
     * value above max is ignored.
     */
    private void setSimpleProgressBar(int value, int max) {
        if (value <= max) {
            int progress = Math.round(((float) value / (float) max) * simpleProgressBar.getMax());
            Log.d(TAG, "setProgress=" + progress + "%");
            simpleProgressBar.setProgress(progress, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        final MenuItem menuItem = menu.findItem(R.id.cart_action);
        // The icon is rebuilt from cart_count on every menu creation, so count changes take effect
        // through invalidateOptionsMenu.
        menuItem.setIcon(Converter.convertLayoutToImage(CartReceptionActivity.this, cart_count, R.drawable.ic_shopping_cart_white_24dp));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.cart_action:
                // An empty cart only shows a toast and opens nothing.
                if (cart_count < 1) {
                    Toast.makeText(this, "there is no item in cart", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(CartReceptionActivity.this, CheckOutReceptionActivity.class);
                    // The checkout gets the same order under the same "PO" key this screen was
                    // started with.
                    i.putExtra("PO", purchaseOrder);
                    startActivity(i);
                }
                break;
            case R.id.crm_action:
                startActivity(new Intent(CartReceptionActivity.this, MainActivity.class));
                break;
            default:// If we got here, the user's action was not recognized
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void updateCartCount(Context context,int new_cart_count) {
        // The static count is stored before the menu rebuild, so the icon draws the new number.
        cart_count = new_cart_count;
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the menu whenever the screen becomes visible, so the icon shows the current
        // static count.
        invalidateOptionsMenu();
    }

    @Override
    public void addCartItemView() {

    }

    /**
     * One request per listed product; by the time it runs, the list holds only products that
     * belong to the order.
     */
    private void loadDocuments() {
        for (ProductModel prod : arrayProductsList) {
            actionHandler.loadDocuments(token, prod.productId);
        }
    }

    /**
     * Despite its name, returns the first order line whose fk_product equals the id, or null when
     * the order has no line for that product.
     */
    private PurchaseOrderLine findProductById(int id ) {
        for (PurchaseOrderLine poline :  purchaseOrder.lines) {
            if (poline.getFk_product() == id ) {
                return poline;
            }
        }
        return null;
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        PurchaseOrderLineProductModel prod = null ;

        // A reply whose success is not 1 is only logged, and nothing in the list changes.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getProducts":
                    // Declared at switch level, so the loadDocuments case below reuses this
                    // variable and assigns it before reading it.
                    int productId;
                    JsonArray productsArray = result.get("value").getAsJsonArray();
                    setSimpleProgressBar(1,4);
                    for (int j = 0; j < productsArray.size(); j++) {
                        productId = productsArray.get(j).getAsJsonObject().get("id").getAsInt();
                        PurchaseOrderLine line = findProductById(productId);
                        // Server products that are not on the order are left out of the list.
                        if (line != null) {
                            Log.d(TAG, "POLINE =" + line.toString());
                            prod = new PurchaseOrderLineProductModel();
                            prod.setPurchaseOrderLine(line);
                            prod.setProductId(productId);
                            prod.setProductName(productsArray.get(j).getAsJsonObject().get("label").getAsString());
                            prod.setProductCode(productsArray.get(j).getAsJsonObject().get("ref").getAsString());
                            prod.setSellingPrice(productsArray.get(j).getAsJsonObject().get("price_ttc").getAsDouble());
                            // Starts at zero; the supplier prices arrive in this product's
                            // loadPurchasePrices reply.
                            prod.setBuyingPrice(0.0);
                            //fetch purchase prices
                            actionHandler.loadPurchasePrices(token, prod.getProductId());
                            arrayProductsList.add(prod);
                        }
                    }
                    // Sent only after the list is built, because the dispatched-lines reply
                    // updates and removes entries in that list.
                    actionHandler.getDispatchedLines(token, purchaseOrder.id);
                    // With a bar maximum of 100, this moves the bar from 25 to 50.
                    setSimpleProgressBar(2,4);
                    loadDocuments();
                    receptionProductAdapter.notifyDataSetChanged();
                    break;
                case "getDispatchedLines":
                    JsonArray disArray = result.get("value").getAsJsonArray();
                    for (int j = 0; j < disArray.size(); j++) {
                        JsonObject obj = disArray.get(j).getAsJsonObject();
                        int pId = obj.get("fk_product").getAsInt();
                        // A dispatched product that is missing from the list, or was removed by
                        // an earlier record, is skipped.
                        PurchaseOrderLineProductModel p = getPurchaseOrderLineProductModel(pId);
                        if (p == null) continue;
                        // Each record adds to the dispatched quantity, so a product received in
                        // several deliveries counts them all.
                        p.setQty_dispatched(p.getQty_dispatched() + obj.get("qty").getAsDouble());

                        // Once getQtyBal is zero or below, the product has nothing left to receive
                        // and leaves the grid.
                        if (p.getQtyBal() <= 0) {
                            // The index is taken before removal, so the adapter is told about the
                            // position the row held; it is removed as a one-row range.
                            int idx = arrayProductsList.indexOf(p);
                            arrayProductsList.remove(p);
                            receptionProductAdapter.notifyItemRangeRemoved(idx,1);
                        }
                    }
                    break;
                case "loadPurchasePrices":
                    JsonArray bpsArray = result.get("value").getAsJsonArray();
                    // param is the product id as text; a product not in the list, such as one
                    // already removed as fully dispatched, gives null and the reply is ignored.
                    prod = getPurchaseOrderLineProductModel(Integer.valueOf(param));
                    if (prod != null) {
                        for (int j = 0; j < bpsArray.size(); j++) {
                            JsonObject obj = bpsArray.get(j).getAsJsonObject();
                            if (!obj.get("fourn_price").isJsonNull())
                                prod.setFourn_price(obj.get("fourn_price").getAsDouble());
                            if (!obj.get("fourn_unitprice").isJsonNull())
                                prod.setFourn_unitprice(obj.get("fourn_unitprice").getAsDouble());
                            if (!obj.get("fourn_qty").isJsonNull())
                                prod.setFourn_qty(obj.get("fourn_qty").getAsDouble());
                            if (!obj.get("fourn_ref").isJsonNull()) {
                                prod.setFourn_ref(obj.get("fourn_ref").getAsString());
                                prod.setRef_supplier(obj.get("fourn_ref").getAsString());
                            }
                            // Only the first entry of the array is used, and an empty array leaves
                            // the product unchanged; null fields are skipped above, so earlier
                            // values stay.
                            break; //should be one
                        }
                    }
                    break;
                case "loadDocuments":
                    JsonObject doc = result.get("value").getAsJsonObject();
                    // Only document "0" is read; level1name "abc" and name "pic.jpg" give the path
                    // "abc/pic.jpg".
                    String name = doc.get("0").getAsJsonObject().get("name").getAsString();
                    String level1 = doc.get("0").getAsJsonObject().get("level1name").getAsString();
                    String date = doc.get("0").getAsJsonObject().get("date").getAsString();
                    String path = level1 + "/" + name;
                    JsonArray infos =  doc.get("ecmfiles_infos").getAsJsonArray();
                    // The product comes from the first ecmfiles_infos entry rather than from
                    // param, and only the first matching list entry is updated.
                    productId = infos.get(0).getAsJsonObject().get("src_object_id").getAsInt();
                    for (ProductModel p : arrayProductsList ) {
                        if (p.getProductId() == productId) {
                            p.setImagePath(path);
                            p.setImageTimeStamp(date);
                            break;
                        }
                    }
                    receptionProductAdapter.notifyDataSetChanged();
                    break;
                case "loadProductImages":
                    String imageStr = result.get("value").getAsJsonObject().get("content").getAsString();
                    // param carries the product id, which selects the list entry that receives the
                    // image content.
                    int pId = Integer.parseInt(param);
                    prod = getPurchaseOrderLineProductModel(pId);
                    prod.setProductImage(imageStr);
                    receptionProductAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            Log.d(TAG, "Bad result = " + result);
        }
    }

    /**
     * Linear scan of the shared list that returns the first entry with the product id, or null
     * when there is none; static so other classes can call it without an instance.
     */
    public static PurchaseOrderLineProductModel getPurchaseOrderLineProductModel(int pId) {
        for (PurchaseOrderLineProductModel p : arrayProductsList ) {
            if (p.getProductId() == pId) {
                return p;
            }
        }
        return null;
    }
}
