/*
 * Shows the reception cart for one purchase order and checks it before going on to record the
 * reception. The order comes in as the "PO" extra and is passed on unchanged. onCreate merges the
 * lines in ReceptionProductAdapter.cartModels that refer to the same order line, moves them into
 * the static temparraylist, clears the shared cart and sums the total cash. The proceed button
 * opens CreateReceptionActivity only when canCheckOut finds no line received beyond what was
 * ordered; otherwise a snackbar names the line. The toolbar arrow and the back button return the
 * lines to the shared cart, and ReceptionCartAdapter edits reach updateCartGrand.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.ReceptionCartAdapter;
import com.evnelia.icrm.adapters.ReceptionProductAdapter;
import com.evnelia.icrm.models.ProductReceptionCartModel;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

public class CheckOutReceptionActivity extends AppCompatActivity implements UpdateGrandTotal {
    Context context;
    ReceptionCartAdapter cartAdapter;
    private Toolbar mToolbar;
    public static TextView grandTotal;
    LinearLayout proceedToBook;
    RecyclerView cartRecyclerView;
    /**
     * The checkout lines after they leave the shared cart; the adapter is built on this list and
     * canCheckOut reads it.
     */
    public static ArrayList<ProductReceptionCartModel> temparraylist;
    public static Double grandTotalplus = 0.0;
    public static final String TAG = "CheckOutReceptionActivity";
    /**
     * The order being received, forwarded as the "PO" extra to the next screen.
     */
    PurchaseOrder purchaseOrder;
    /**
     * Text of the last snackbar shown by canCheckOut.
     */
    private String error = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_reception);
        // The launching screen must supply a bundle holding a Serializable PurchaseOrder under
        // "PO"; getExtras() is used without a null check.
        purchaseOrder = (PurchaseOrder)  getIntent().getExtras().getSerializable("PO");

        context = this;
        // A screen re-created (e.g. on rotation) keeps the lines that its first pass took out of the cart.
        if (savedInstanceState == null || temparraylist == null) temparraylist = new ArrayList<>();
        mToolbar = findViewById(R.id.toolbar);
        proceedToBook = findViewById(R.id.proceed_to_book);
        grandTotal = findViewById(R.id.grand_total_cart);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Reception - Cart");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every line back to the shared cart and sets the cart count to their number
                // before closing; the total is cleared because onCreate sums it again next time.
                grandTotalplus = 0.0;
                for (int i = 0; i < temparraylist.size(); i++) {
                }

                ReceptionProductAdapter.cartModels.addAll(temparraylist);
                CartReceptionActivity.cart_count = temparraylist.size();
                finish();
            }
        });

        // Zeroed while the lines sit here; it is set again when the screen is left or from
        // updateCartGrand.
        CartReceptionActivity.cart_count = 0;
        // Merge entries of the same order line
        for (int i = 0; i < ReceptionProductAdapter.cartModels.size(); i++) {
            for (int j = i + 1; j < ReceptionProductAdapter.cartModels.size(); j++) {
                // Entries are matched by their order-line key, compared with ==.
                if (ReceptionProductAdapter.cartModels.get(i).getFk_commandefourndet() == ReceptionProductAdapter.cartModels.get(j).getFk_commandefourndet()) {
                    remove_duplicate(i,j);
                    // remove_duplicate shrinks the list by one, so j-- makes the next pass test
                    // the entry that moved into slot j. Example: keys [7, 9, 7] end as [7, 9].
                    j--;
                    Log.d("remove", String.valueOf(ReceptionProductAdapter.cartModels.size()));
                }
            }
        }
        // The lines move rather than copy: clearing the shared list keeps them from appearing
        // twice once they are handed back.
        temparraylist.addAll(ReceptionProductAdapter.cartModels);
        ReceptionProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            grandTotalplus = grandTotalplus + temparraylist.get(i).getTotalCash();
        }

        grandTotal.setText("KES. " + grandTotalplus);

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        Log.d(TAG,"temparraylist=" + temparraylist.size());
        // This activity implements UpdateGrandTotal, so passing it lets the adapter report edits
        // through updateCartGrand.
        cartAdapter = new ReceptionCartAdapter(temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);

        cartRecyclerView.setAdapter(cartAdapter);

        proceedToBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative balance on any line keeps the user on this screen.
                if(canCheckOut()){
                    Intent intent = new Intent(CheckOutReceptionActivity.this,CreateReceptionActivity.class);
                    intent.putExtra("PO", purchaseOrder);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Folds entry j into entry i and deletes j. Code, name, price, quantity and total cash come
     * from j, while the order line, dispatched quantity and order-line key are set from i's own
     * values, so i keeps them. The caller must step j back because the list shrinks.
     */
    private void remove_duplicate(int i, int j) {
        ReceptionProductAdapter.cartModels.get(i).setProductCode(ReceptionProductAdapter.cartModels.get(j).getProductCode());
        ReceptionProductAdapter.cartModels.get(i).setProductName(ReceptionProductAdapter.cartModels.get(j).getProductName());
        ReceptionProductAdapter.cartModels.get(i).setProductPrice(ReceptionProductAdapter.cartModels.get(j).getProductPrice());
        ReceptionProductAdapter.cartModels.get(i).setProductQuantity(ReceptionProductAdapter.cartModels.get(j).getProductQuantity());
        ReceptionProductAdapter.cartModels.get(i).setPurchaseOrderLine(ReceptionProductAdapter.cartModels.get(i).getPurchaseOrderLine());
        ReceptionProductAdapter.cartModels.get(i).setQty_dispatched(ReceptionProductAdapter.cartModels.get(i).getQty_dispatched());
        ReceptionProductAdapter.cartModels.get(i).setFk_commandefourndet(ReceptionProductAdapter.cartModels.get(i).getFk_commandefourndet());
        ReceptionProductAdapter.cartModels.get(i).setTotalCash(ReceptionProductAdapter.cartModels.get(j).getTotalCash());
        ReceptionProductAdapter.cartModels.remove(j);
    }

    /**
     * Stops at the first line whose getQtyBal() is below zero, shows its product name in a
     * snackbar and returns false. Example: a line with a balance of -2 blocks checkout, while a
     * balance of 0 passes. An empty list passes.
     */
    private boolean canCheckOut() {
        boolean ret = true;
        Log.d(TAG, "temparraylist =" + temparraylist.size());
        for(int i = 0; i < temparraylist.size(); i++){
            ProductReceptionCartModel prod = temparraylist.get(i);
            if(prod.getQtyBal()<0){
                error = "Quantity received cannot be bigger than ordered ";
                error = error + prod.getProductName();
                error(error);
                return false;
            }
        }

        return ret;
    }
    /**
     * The snackbar stays until dismissed; the Ok listener does nothing, and tapping a snackbar
     * action dismisses it.
     */
    private void error(String msg){
        Snackbar.make(this.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As with the toolbar arrow, the lines return to the shared cart. Because the count is set
        // inside the loop, an empty list leaves it at its earlier value.
        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            CartReceptionActivity.cart_count = temparraylist.size();

        }
        ReceptionProductAdapter.cartModels.addAll(temparraylist);
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Receives the new line count and sum after an edit in the cart list.
        CartReceptionActivity.cart_count = cart_count;
        // CreateReceptionActivity shows grandTotalplus, so it follows the edited cart too.
        grandTotalplus = cart_total;
        grandTotal.setText(String.valueOf(cart_total));
    }
}
