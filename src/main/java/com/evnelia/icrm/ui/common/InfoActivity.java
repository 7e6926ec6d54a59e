/*
 * Shows the signed-in user's stored profile and the app version string.
 */
package com.evnelia.icrm.ui.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.evnelia.icrm.R;
import com.evnelia.icrm.models.UserModel;

public class InfoActivity extends AppCompatActivity {

    private static final String TAG = "InfoActivity";

    SharedPreferences settings;


    TextView tv_first_name;
    TextView tv_last_name;
    TextView tvLogin;
    TextView tvServer;
    TextView tv_groups;
    TextView tv_shop;
    TextView tv_contact;
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        tv_first_name = findViewById(R.id.tv_first_name);
        tv_last_name = findViewById(R.id.tv_last_name);
        tvLogin = findViewById(R.id.tvLogin);
        tvServer = findViewById(R.id.tvServer);
        tv_groups = findViewById(R.id.tv_groups);
        tv_shop = findViewById(R.id.tv_shop);
        tv_contact = findViewById(R.id.tv_contact);
        tv_version = findViewById(R.id.tv_version);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // Reads the same "user" preferences entry that the other screens use.
        UserModel user = gson.fromJson(json, UserModel.class);

        // If deserialization gives null, the profile fields keep their layout defaults and only
        // the version is set.
        if(user != null)
        {
            tvServer.setText(user.getServer_logged_in());
            tvLogin.setText(user.getLogin());
            tv_first_name.setText(user.getFirstname());
            tv_last_name.setText(user.getLastname());
            // Groups are shown through the collection's toString form, not formatted per item.
            tv_groups.setText(user.getGroups().toString());
            // socid and contact_id are numbers, so they are converted to text before display.
            tv_shop.setText(String.valueOf(user.getSocid()));
            tv_contact.setText(String.valueOf(user.getContact_id()));
        }
        // The version text is a literal here, not read from the package.
        String versionName="2.0.4";
        // Show data on screen
        tv_version.setText("Version:"+versionName);
    }

}
