/*
 * Shows the details of one tank passed in the "TANK" intent extra. onCreate finds all the views
 * first, then populateViews fills them from the model. It draws a TankView off-screen into a
 * bitmap, then lists the tank's dimensions, its last reading and its last order. The reference
 * gets a trailing "*" when the last reading is more than a day old.
 */
package com.evnelia.icrm.ui.business;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.ImageAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.models.TankModel;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.visual.TankView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TankActivity extends AppCompatActivity {

    ActionHandler actionHandler;
    private final String TAG = TankActivity.class.getSimpleName();

    TankModel tankModel;

    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    TextView tvRef;
    TextView tvHeight;
    TextView tvLow;
    TextView tvLowLow;
    TextView tvVolume;
    TextView tvReadingDate;
    TextView tvReadingHeight;

    TextView tvOrderRef;
    TextView tvOrderDeliveryDate;

    ImageView imageView;

    private Calendar mDate;
    private Calendar mTime;

    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The extra must be present, because populateViews reads the model without a null check.
        tankModel = (TankModel) getIntent().getSerializableExtra("TANK");

        imageView = findViewById(R.id.imageView);

        tvRef = findViewById(R.id.tvRef);
        tvHeight = findViewById(R.id.tvHeight);
        tvLow = findViewById(R.id.tvLow);
        tvLowLow = findViewById(R.id.tvLowLow);
        tvVolume = findViewById(R.id.tvVolume);
        tvReadingDate = findViewById(R.id.tvReadingDate);
        tvReadingHeight = findViewById(R.id.tvReadingHeight);

        tvOrderRef = findViewById(R.id.tvOrderRef);
        tvOrderDeliveryDate = findViewById(R.id.tvOrderDeliveryDate);

        populateViews();

    }

    /**
     * Fills every view from tankModel; the reading and order fields stay blank when their parts
     * are null.
     */
    private void populateViews() {
        // The same 200 by 400 size is used both to draw the TankView and to capture it, so the
        // bitmap matches the drawing.
        int width = 200;
        int height = 400;

        // The TankView is never attached to the layout; it is only rendered to a bitmap for the
        // ImageView.
        View view = new TankView(this, width, height, tankModel);
        imageView.setImageBitmap(ImageAdapter.getBitmapFromView(view, width, height));

        String ref = tankModel.getRef();
        // Date and staleness are handled only when a reading exists and has a date.
        if (tankModel.getLastTankReading() != null && tankModel.getLastTankReading().getDoc_date() != null) {

            tvReadingDate.setText(DateHelper.DATE_FORMATTER.format(tankModel.getLastTankReading().getDoc_date()) + " " + DateHelper.TIME_FORMATTER.format(tankModel.getLastTankReading().getDoc_date()));

            //Flag if the last reading is older than a day
            Calendar cal = Calendar.getInstance();
            // The limit is now minus one calendar day, at the same time of day; at 10:00, a
            // reading from 09:59 yesterday is flagged, while one from 10:01 yesterday is not.
            cal.add(Calendar.DAY_OF_MONTH, -1);

            Date yesterday = cal.getTime();
            if (tankModel.getLastTankReading().getDoc_date().before(yesterday)) {
                ref += "*";
            }
        }

        tvRef.setText(ref);

        // The tank figures are shown as raw values through String.valueOf, without the locale
        // formatter.
        tvHeight.setText(String.valueOf(tankModel.getHeight()));
        tvLow.setText(String.valueOf(tankModel.getLow()));
        tvLowLow.setText(String.valueOf(tankModel.getLowlow()));
        tvVolume.setText(String.valueOf(tankModel.getCapacity()));

        if (tankModel.getLastTankReading() != null) {
            tvReadingHeight.setText(String.valueOf(tankModel.getLastTankReading().getHeight()));
        }

        // The order's ref is shown whenever an order exists, and its delivery date only when that
        // date is set.
        if (tankModel.getLastOrder() != null) {
            tvOrderRef.setText(tankModel.getLastOrder().ref);

            if (tankModel.getLastOrder().delivery_date != null) {
                tvOrderDeliveryDate.setText(DateHelper.DATE_FORMATTER.format(tankModel.getLastOrder().delivery_date));
            }
        }
    }
}
