package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.UpdateGrandTotal;

import java.util.ArrayList;

/**
 * Sales order checkout: takes the lines of SalesOrderProductAdapter's cart (which already holds one
 * line per product), shows them with their grand total and goes on to CreateSalesOrderActivity,
 * which reads the static list and total. Leaving hands the lines back to the cart.
 */
public class CheckOutSalesOrderActivity extends AppCompatActivity implements UpdateGrandTotal {
    public static final String TAG = "CheckOutSalesOrderActivity";
    public static ArrayList<ProductCartModel> temparraylist = new ArrayList<>();
    public static Double grandTotalplus = 0.0;
    public static TextView grandTotal;
    Context context;
    CartAdapter cartAdapter;
    private Toolbar mToolbar;
    LinearLayout proceedToBook;
    RecyclerView cartRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_sales_order);
        context = this;
        // A screen re-created (e.g. on rotation) keeps the lines that its first pass took out of the cart.
        if (savedInstanceState == null || temparraylist == null) temparraylist = new ArrayList<>();
        mToolbar = findViewById(R.id.toolbar);
        proceedToBook = findViewById(R.id.proceed_to_book);
        grandTotal = findViewById(R.id.grand_total_cart);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sales Order - Cart");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_arrow));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToCart();
                finish();
            }
        });

        temparraylist.addAll(SalesOrderProductAdapter.cartModels);
        SalesOrderProductAdapter.cartModels.clear();

        grandTotalplus = 0.0;
        for (int i = 0; i < temparraylist.size(); i++) {
            grandTotalplus = grandTotalplus + temparraylist.get(i).getTotalCash();
        }

        grandTotal.setText("KES. " + grandTotalplus);

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        cartAdapter = new CartAdapter(temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);

        cartRecyclerView.setAdapter(cartAdapter);

        proceedToBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOutSalesOrderActivity.this, CreateSalesOrderActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToCart();
    }

    /**
     * Puts the lines back into the product grid's cart and sets its badge count.
     */
    private void returnToCart() {
        grandTotalplus = 0.0;
        SalesOrderProductAdapter.cartModels.addAll(temparraylist);
        CartSalesOrderActivity.cart_count = temparraylist.size();
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // CreateSalesOrderActivity shows grandTotalplus, so it follows the edited cart too.
        grandTotalplus = cart_total;
        grandTotal.setText("KES. " + cart_total);
        CartSalesOrderActivity.cart_count = cart_count;
    }
}
