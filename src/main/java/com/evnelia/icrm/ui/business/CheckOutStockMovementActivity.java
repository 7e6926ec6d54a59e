/*
 * Shows the stock-movement cart as a checkout list and leads on to recording the movement. The
 * "mode" extra is read on entry and forwarded to CreateStockMovementActivity. onCreate merges the
 * lines in StockProductAdapter.cartModels that share a product id, moves them into the static
 * temparraylist, clears the shared cart and sums the total cash. CartAdapter edits reach
 * updateCartGrand. The toolbar arrow and the back button return the lines to the shared cart.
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
import com.evnelia.icrm.adapters.StockProductAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class CheckOutStockMovementActivity extends AppCompatActivity implements UpdateGrandTotal {
    Context context;
    CartAdapter cartAdapter;
    private Toolbar mToolbar;
    public static TextView grandTotal;
    LinearLayout proceedToBook;
    RecyclerView cartRecyclerView;
    /**
     * The checkout lines after they leave the shared cart; the adapter is built on this list and
     * the next screen finds it here.
     */
    public static ArrayList<ProductCartModel> temparraylist;
    /**
     * Sum of getTotalCash() over the lines, computed in onCreate and reset to 0.0 when the screen
     * is left.
     */
    public static Double grandTotalplus = 0.0;
    public static final String TAG = "CheckOutStockMovementActivity";
    /**
     * Kept only to forward; null when the launching intent carries no "mode" extra.
     */
    String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_stock_movement);
        context = this;
        mode = getIntent().getStringExtra("mode");
        // A recreated screen (e.g. after a rotation) keeps the list that the first pass moved the
        // cart into, since the cart itself was cleared then.
        if (savedInstanceState == null || temparraylist == null) {
            temparraylist = new ArrayList<>();
        }
        mToolbar = findViewById(R.id.toolbar);
        proceedToBook = findViewById(R.id.proceed_to_book);
        grandTotal = findViewById(R.id.grand_total_cart);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Stock Movement - Cart");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every line back to the shared cart and sets the cart count to their number
                // before closing; the total is cleared because onCreate sums it again next time.
                grandTotalplus = 0.0;
                for (int i = 0; i < temparraylist.size(); i++) {
                }

                StockProductAdapter.cartModels.addAll(temparraylist);
                CartStockMovementActivity.cart_count = temparraylist.size();
                finish();
            }
        });

        // Zeroed while the lines sit here; it is set again when the screen is left or from
        // updateCartGrand.
        CartStockMovementActivity.cart_count = 0;
        // Merge entries with the same product id, keeping the later values
        for (int i = 0; i < StockProductAdapter.cartModels.size(); i++) {
            for (int j = i + 1; j < StockProductAdapter.cartModels.size(); j++) {
                // equals is called on the earlier entry's id, so that id must not be null.
                if (StockProductAdapter.cartModels.get(i).getId().equals(StockProductAdapter.cartModels.get(j).getId())) {
                    StockProductAdapter.cartModels.get(i).setProductCode(StockProductAdapter.cartModels.get(j).getProductCode());
                    StockProductAdapter.cartModels.get(i).setProductName(StockProductAdapter.cartModels.get(j).getProductName());
                    StockProductAdapter.cartModels.get(i).setProductPrice(StockProductAdapter.cartModels.get(j).getProductPrice());
                    StockProductAdapter.cartModels.get(i).setProductQuantity(StockProductAdapter.cartModels.get(j).getProductQuantity());
                    StockProductAdapter.cartModels.get(i).setTotalCash(StockProductAdapter.cartModels.get(j).getTotalCash());

                    StockProductAdapter.cartModels.remove(j);
                    // Removing j shifts later entries left, so j-- makes the next pass test the
                    // entry that moved into slot j. Example: ids [A, B, B] end as [A, B], with B
                    // holding the last entry's values.
                    j--;
                    Log.d("remove", String.valueOf(StockProductAdapter.cartModels.size()));
                }
            }
        }
        // The lines move rather than copy: clearing the shared list keeps them from appearing
        // twice once they are handed back.
        temparraylist.addAll(StockProductAdapter.cartModels);
        StockProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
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
                Intent intent = new Intent(CheckOutStockMovementActivity.this,CreateStockMovementActivity.class);
                // The mode read on entry is passed on unchanged, including a null one.
                intent.putExtra("mode", mode);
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
            CartStockMovementActivity.cart_count = temparraylist.size();

        }
        StockProductAdapter.cartModels.addAll(temparraylist);
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Only the count and the shown text change here; grandTotalplus keeps the sum made in
        // onCreate.
        CartStockMovementActivity.cart_count = cart_count;
        grandTotal.setText(String.valueOf(cart_total));
    }
}
