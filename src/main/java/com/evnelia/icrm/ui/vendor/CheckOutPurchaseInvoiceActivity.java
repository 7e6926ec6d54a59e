/*
 * Checkout screen for the cart. On creation it merges duplicate entries in
 * BuyingProductAdapter.cartModels by id, moves them into the static temparraylist and empties the
 * shared list. It also zeroes CartPurchaseInvoiceActivity.cart_count, then shows the entries with
 * their summed total. Leaving by the toolbar arrow or the back key copies the entries back into
 * cartModels and sets cart_count, so the product screen sees the same cart. The proceed button
 * opens CreatePurchaseInvoiceActivity.
 */
package com.evnelia.icrm.ui.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.BuyingProductAdapter;
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class CheckOutPurchaseInvoiceActivity extends AppCompatActivity implements UpdateGrandTotal {
    public static final String TAG = "CheckOutPurchaseInvoiceActivity";
    /**
     * Running sum of the entries' totals; reset to zero before each recomputation and whenever the
     * screen is left.
     */
    public static Double grandTotalplus = 0.0;
    LinearLayout proceed_to_book;
    Context context;
    RecyclerView cartRecyclerView;
    CartAdapter cartAdapter;
    public static ArrayList<ProductCartModel> temparraylist;
    private Toolbar mToolbar;
    /**
     * Public and static, so code outside this instance can set the total label; updateCartGrand
     * writes to it.
     */
    public static TextView grandTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_purchase_invoice);
        context = CheckOutPurchaseInvoiceActivity.this;
        // The cart is moved here from BuyingProductAdapter.cartModels, which is cleared below, so
        // while this screen is open these entries exist only in this list. A recreated screen
        // (e.g. after a rotation) keeps this list.
        if (savedInstanceState == null || temparraylist == null) {
            temparraylist = new ArrayList<>();
        }
        mToolbar = findViewById(R.id.toolbar);
        proceed_to_book = findViewById(R.id.proceed_to_book);
        grandTotal = findViewById(R.id.grand_total_cart);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sales Invoice - Cart ");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same hand-back as onBackPressed: the entries return to the adapter's shared list
                // and the badge count is set to their number before the screen closes.
                grandTotalplus=0.0;
                for (int i = 0; i < temparraylist.size(); i++) {
                }
                BuyingProductAdapter.cartModels.addAll(temparraylist);
                CartPurchaseInvoiceActivity.cart_count =temparraylist.size();

                CheckOutPurchaseInvoiceActivity.this.finish();
            }
        });
        // The cart is about to be moved out of cartModels, so the count stays zero until the user
        // goes back.
        CartPurchaseInvoiceActivity.cart_count = 0;
        // Merge duplicate cart entries, keeping the values of the later entry
        for (int i = 0; i < BuyingProductAdapter.cartModels.size(); i++) {
            // After a remove, j is stepped back so the element that shifted into position j is
            // compared too. For ids [A, B, A], i 0 matches j 2, entry 0 takes entry 2's code,
            // name, price, quantity and total, and the list becomes [A, B].
            for (int j = i + 1; j < BuyingProductAdapter.cartModels.size(); j++) {
                if (BuyingProductAdapter.cartModels.get(i).getId().equals(BuyingProductAdapter.cartModels.get(j).getId())) {
                    BuyingProductAdapter.cartModels.get(i).setProductCode(BuyingProductAdapter.cartModels.get(j).getProductCode());
                    BuyingProductAdapter.cartModels.get(i).setProductName(BuyingProductAdapter.cartModels.get(j).getProductName());
                    BuyingProductAdapter.cartModels.get(i).setProductPrice(BuyingProductAdapter.cartModels.get(j).getProductPrice());
                    BuyingProductAdapter.cartModels.get(i).setProductQuantity(BuyingProductAdapter.cartModels.get(j).getProductQuantity());
                    BuyingProductAdapter.cartModels.get(i).setTotalCash(BuyingProductAdapter.cartModels.get(j).getTotalCash());
                    BuyingProductAdapter.cartModels.remove(j);
                    j--;
                    Log.d("remove", String.valueOf(BuyingProductAdapter.cartModels.size()));
                }
            }
        }
        // Appends rather than replaces, so on a recreated screen the kept entries stay and any new
        // cartModels entries follow them.
        temparraylist.addAll(BuyingProductAdapter.cartModels);
        BuyingProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        // The label shows the plain sum of each entry's total; totals of 100.0 and 250.5 give
        // "KES. 350.5".
        for (int i = 0; i < temparraylist.size(); i++) {
            grandTotalplus = grandTotalplus + temparraylist.get(i).getTotalCash();
        }
        grandTotal.setText("KES. " + grandTotalplus);
        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // Receives this activity, whose UpdateGrandTotal implementation is updateCartGrand below.
        cartAdapter = new CartAdapter(temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        cartRecyclerView.setLayoutManager(mLayoutManager);

        cartRecyclerView.setAdapter(cartAdapter);

        proceed_to_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckOutPurchaseInvoiceActivity.this,
                        CreatePurchaseInvoiceActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first, and the entries are handed back to cartModels
        // afterwards. cart_count is written only when temparraylist is non-empty, since the loop
        // body does not run otherwise.
        super.onBackPressed();
        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            CartPurchaseInvoiceActivity.cart_count = temparraylist.size();
        }
        BuyingProductAdapter.cartModels.addAll(temparraylist);
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        grandTotal.setText(String.valueOf(cart_total));
        CartPurchaseInvoiceActivity.cart_count = cart_count;
    }
}
