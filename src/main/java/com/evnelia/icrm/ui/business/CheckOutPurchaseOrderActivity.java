/*
 * Shows the purchase-order cart as a checkout list and leads on to creating the order. onCreate
 * merges the lines in the shared BuyingProductAdapter.cartModels that share a product id, moves
 * them into the static temparraylist, clears the shared cart and sums each line's total cash into
 * grandTotalplus. Edits made through CartAdapter come back through updateCartGrand, which
 * refreshes the shown total and CartPurchaseOrderActivity.cart_count. Leaving by the toolbar arrow
 * or the back button puts the lines back into the shared cart, so the cart screen sees them again.
 */
package com.evnelia.icrm.ui.business;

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
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class CheckOutPurchaseOrderActivity extends AppCompatActivity implements UpdateGrandTotal {
    Context context;
    CartAdapter cartAdapter;
    private Toolbar mToolbar;
    /**
     * Static, so it always refers to the total view of the most recently created screen.
     */
    public static TextView grandTotal;
    LinearLayout proceedToBook;
    RecyclerView cartRecyclerView;
    /**
     * The checkout lines after they leave the shared cart; the adapter is built on this list and
     * the next screen finds it here.
     */
    public static ArrayList<ProductCartModel> temparraylist;
    /**
     * Sum of getTotalCash() over the lines; it is reset to 0.0 when the screen is left and
     * recomputed in onCreate.
     */
    public static Double grandTotalplus = 0.0;
    public static final String TAG = "CheckOutOrderActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_purchase_order);
        context = this;
        // A screen re-created (e.g. on rotation) keeps the lines that its first pass took out of the cart.
        if (savedInstanceState == null || temparraylist == null) temparraylist = new ArrayList<>();
        mToolbar = findViewById(R.id.toolbar);
        proceedToBook = findViewById(R.id.proceed_to_book);
        grandTotal = findViewById(R.id.grand_total_cart);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Purchase Order - Cart");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every line back to the shared cart and sets the cart count to their number
                // before closing; the total is cleared because onCreate sums it again next time.
                grandTotalplus = 0.0;
                for (int i = 0; i < temparraylist.size(); i++) {
                }

                com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.addAll(temparraylist);
                CartPurchaseOrderActivity.cart_count = temparraylist.size();
                finish();
            }
        });

        // Zeroed while the lines sit here; it is set again when the screen is left or from
        // updateCartGrand.
        CartPurchaseOrderActivity.cart_count = 0;
        // Merge entries with the same product id, keeping the later values
        for (int i = 0; i < com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.size(); i++) {
            for (int j = i + 1; j < com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.size(); j++) {
                // equals is called on the earlier entry's id, so that id must not be null.
                if (com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).getId().equals(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getId())) {
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).setProductCode(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getProductCode());
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).setProductName(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getProductName());
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).setProductPrice(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getProductPrice());
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).setProductQuantity(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getProductQuantity());
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(i).setTotalCash(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.get(j).getTotalCash());

                    // Removing j shifts later entries left, so j-- makes the next pass test the
                    // entry that moved into slot j. Example: ids [A, B, A, A] end as [A, B], with
                    // the first A carrying the values of the last A.
                    com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.remove(j);
                    j--;
                    Log.d("remove", String.valueOf(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.size()));
                }
            }
        }
        // The lines move rather than copy: clearing the shared list keeps them from appearing
        // twice once they are handed back.
        temparraylist.addAll(com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels);
        com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            // Example: lines of 150.0 and 200.5 give 350.5, shown as "KES. 350.5".
            grandTotalplus = grandTotalplus + temparraylist.get(i).getTotalCash();
        }

        grandTotal.setText("KES. " + grandTotalplus);

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        Log.d(TAG,"temparraylist=" + temparraylist.size());
        // This activity implements UpdateGrandTotal, so passing it lets the adapter report edits
        // through updateCartGrand.
        cartAdapter = new CartAdapter(temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);

        cartRecyclerView.setAdapter(cartAdapter);

        proceedToBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the cart stays in this class's static fields.
                Intent intent = new Intent(CheckOutPurchaseOrderActivity.this,CreatePurchaseOrderActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As with the toolbar arrow, the lines return to the shared cart. Because the count is set
        // inside the loop, an empty list leaves it at its earlier value.
        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            CartPurchaseOrderActivity.cart_count = temparraylist.size();

        }
        com.evnelia.icrm.adapters.BuyingProductAdapter.cartModels.addAll(temparraylist);
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Receives the new line count and sum after an edit in the cart list.
        CartPurchaseOrderActivity.cart_count = cart_count;
        // CreatePurchaseOrderActivity shows grandTotalplus, so it follows the edited cart too.
        grandTotalplus = cart_total;
        grandTotal.setText(String.valueOf(cart_total));
    }
}
