/*
 * Starts a password reset. onCreate fills a server spinner from the raw servers properties file,
 * and the verify button sends the entered username to the chosen server through forgotPwd.
 * handleResult checks success at two levels, first in the outer result and then in its nested
 * value object. On full success, a persistent snackbar's Ok action opens ValidatePasswordActivity
 * with the returned hash and the server url. The sign-in button goes back to Sign_in.
 */
package com.evnelia.icrm.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.ui.business.StringWithTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;

public class ForgotPasswordActivity extends AppCompatActivity implements AsyncTaskComplete, View.OnClickListener {
    public static final String TAG = "ForgotPasswordActivity";
    public static final int GET_OTP_INTENT = 100;


    private ActionHandler actionHandler;
    SharedPreferences settings;
    String serverUrl;

    Button buttonSignIn;
     Button buttonSignUp;
     EditText editTextLogin;
     View.OnClickListener snackaction;

     TextInputLayout fNameLayoutLogin;
     TextView tvCaptcha;
     Spinner spinnerServer;
    Button btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);


        spinnerServer = findViewById(R.id.spinnerServer);

        // read servers from the raw properties file
        try {
            Resources resources = getBaseContext().getResources();
            InputStream inputStream = resources.openRawResource(R.raw.servers);
            Properties properties = new Properties();
            properties.load(inputStream);
            // SERVER_ENTRIES holds display labels and SERVER_VALUES holds server urls, both
            // comma-separated and paired by position. For example, entries A,B with values x,y
            // give items A tagged x and B tagged y.
            String[] arrayEntries = properties.getProperty("SERVER_ENTRIES").split(",");
            String[] arrayValues = properties.getProperty("SERVER_VALUES").split(",");

            ArrayList<StringWithTag> servers = new ArrayList<StringWithTag>();
            for (int i = 0; i < arrayEntries.length; i++) {
                servers.add(new StringWithTag(arrayEntries[i], arrayValues[i]));
            }
            ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<StringWithTag>(this,
                    android.R.layout.simple_spinner_item, servers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerServer.setAdapter(adapter);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to open config file.");
        }
        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // action handler for the selected server
        StringWithTag swt = (StringWithTag) spinnerServer.getSelectedItem();
        // The tag of the selected item is used as the server url; a spinner with an adapter starts
        // on position 0.
        serverUrl = (String) swt.getTag();
        actionHandler = new ActionHandler(serverUrl, this, this);


        buttonSignIn = findViewById(R.id.login);

        // Leaves this flow for Sign_in and finishes this screen, so Back does not return here.
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPasswordActivity.this, Sign_in.class);
                startActivity(intent);
                finish();
            }
        });

        editTextLogin = findViewById(R.id.username);

        btnVerify = findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // An empty username only marks the field. Otherwise the url is read again from the
        // spinner, so a server picked after onCreate is used, and a new handler is built for it.
        if (editTextLogin.getText().toString().isEmpty()) {
            editTextLogin.setError( "*Required field" );
        }else{
            serverUrl = (String) ((StringWithTag) spinnerServer.getSelectedItem()).getTag();
            actionHandler = new ActionHandler(serverUrl, this, this);
            actionHandler.forgotPwd(editTextLogin.getText().toString());
        }
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result for " + action);

        // On an outer failure, shows msg, or the whole result as text when msg is JSON null, and
        // then returns.
        if (result.get("success").getAsInt() != 1) {
            String resultString;
            if(!result.get("msg").isJsonNull()){
                resultString = result.get("msg").getAsString();
            }else{
                resultString = result.toString();
            }
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), resultString, Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        // The payload has its own success flag and msg, and on success also the hash that is read
        // below.
        JsonObject value = result.get("value").getAsJsonObject();
        switch(action) {
            case "forgotPwd":
                // If the inner success is JSON null or not 1, shows the inner msg and stops.
                if(value.get("success").isJsonNull() || value.get("success").getAsInt() != 1){
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), value.get("msg").getAsString(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }
                else {
                    View.OnClickListener snackSignaction = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Passes on the hash and the same server url, so the validation screen
                            // works against the server that issued the hash.
                            Intent intent = new Intent(ForgotPasswordActivity.this, ValidatePasswordActivity.class);
                            intent.putExtra("hash", value.get("hash").getAsString());
                            intent.putExtra("serverUrl", serverUrl);
                            startActivity(intent);
                            finish();
                        }
                    };
                    // Indefinite snackbar, so moving on waits for the user's Ok; the action text
                    // is white.
                    Snackbar snackbarSignin = Snackbar.make(findViewById(android.R.id.content), value.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", snackSignaction).setActionTextColor(Color.WHITE);
                    snackbarSignin.show();
                }

        }

    }
}
