/*
 * Shows the sales-invoice cart as a checkout list and leads on to creating and paying the invoice.
 * onCreate merges the lines in SellingProductAdapter.cartModels that share a product id, moves
 * them into the static temparraylist, clears the shared cart and sums each line's total cash into
 * grandTotalplus. CartAdapter edits come back through updateCartGrand, which updates the shown
 * total and CartSalesInvoiceActivity.cart_count. Leaving by the toolbar arrow or the back button
 * returns the lines to the shared cart.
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
import com.evnelia.icrm.adapters.SellingProductAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class CheckOutSalesInvoiceActivity extends AppCompatActivity implements UpdateGrandTotal {
    /**
     * The checkout lines after they leave the shared cart; the adapter is built on this list and
     * the next screen finds it here.
     */
    public static ArrayList<ProductCartModel> temparraylist;
    Context context;
    CartAdapter cartAdapter;
    private Toolbar mToolbar;
    public static TextView grandTotal;
    /**
     * Sum of getTotalCash() over the lines, computed in onCreate and reset to 0.0 when the screen
     * is left.
     */
    public static Double grandTotalplus = 0.0;

    LinearLayout proceedToPay;
    RecyclerView cartRecyclerView;
    public static final String TAG = "CheckOutInvoiceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_invoice);
        context = this;
        // A screen re-created (e.g. on rotation) keeps the lines that its first pass took out of the cart.
        if (savedInstanceState == null || temparraylist == null) temparraylist = new ArrayList<>();
        mToolbar = findViewById(R.id.toolbar);
        proceedToPay = findViewById(R.id.proceed_to_pay);
        grandTotal = findViewById(R.id.grand_total_cart);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sales Invoice - Cart ");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every line back to the shared cart and sets the cart count to their number
                // before closing; the total is cleared because onCreate sums it again next time.
                grandTotalplus = 0.0;
                for (int i = 0; i < temparraylist.size(); i++) {
                }

                SellingProductAdapter.cartModels.addAll(temparraylist);
                CartSalesInvoiceActivity.cart_count = temparraylist.size();
                finish();
            }
        });

        // Zeroed while the lines sit here; it is set again when the screen is left or from
        // updateCartGrand.
        CartSalesInvoiceActivity.cart_count = 0;
        // Merge entries with the same product id, keeping the later values
        for (int i = 0; i < SellingProductAdapter.cartModels.size(); i++) {
            for (int j = i + 1; j < SellingProductAdapter.cartModels.size(); j++) {
                // equals is called on the earlier entry's id, so that id must not be null.
                if (SellingProductAdapter.cartModels.get(i).getId().equals(SellingProductAdapter.cartModels.get(j).getId())) {
                    SellingProductAdapter.cartModels.get(i).setProductCode(SellingProductAdapter.cartModels.get(j).getProductCode());
                    SellingProductAdapter.cartModels.get(i).setProductName(SellingProductAdapter.cartModels.get(j).getProductName());
                    SellingProductAdapter.cartModels.get(i).setProductPrice(SellingProductAdapter.cartModels.get(j).getProductPrice());
                    SellingProductAdapter.cartModels.get(i).setProductQuantity(SellingProductAdapter.cartModels.get(j).getProductQuantity());
                    SellingProductAdapter.cartModels.get(i).setTotalCash(SellingProductAdapter.cartModels.get(j).getTotalCash());

                    SellingProductAdapter.cartModels.remove(j);
                    // Removing j shifts later entries left, so j-- makes the next pass test the
                    // entry that moved into slot j. Example: ids [A, A, B] end as [A, B], with A
                    // holding the second entry's values.
                    j--;
                    Log.d("remove", String.valueOf(SellingProductAdapter.cartModels.size()));
                }
            }
        }
        // The lines move rather than copy: clearing the shared list keeps them from appearing
        // twice once they are handed back.
        temparraylist.addAll(SellingProductAdapter.cartModels);
        SellingProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            // Example: lines of 100.0, 40.0 and 60.0 give 200.0, shown as "KES. 200.0".
            grandTotalplus = grandTotalplus + temparraylist.get(i).getTotalCash();
        }

        grandTotal.setText("KES. " + grandTotalplus);

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // This activity implements UpdateGrandTotal, so passing it lets the adapter report edits
        // through updateCartGrand.
        cartAdapter = new CartAdapter(temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);

        cartRecyclerView.setAdapter(cartAdapter);

        proceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the cart stays in this class's static fields.
                Intent intent = new Intent(CheckOutSalesInvoiceActivity.this,CreateAndPaySalesInvoiceActivity.class);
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
            CartSalesInvoiceActivity.cart_count = temparraylist.size();

        }
        SellingProductAdapter.cartModels.addAll(temparraylist);
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Only the shown text and the count change here; grandTotalplus keeps the sum made in
        // onCreate.
        grandTotal.setText(String.valueOf(cart_total));
        CartSalesInvoiceActivity.cart_count = cart_count;
    }
}
