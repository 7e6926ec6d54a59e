/*
 * Verifies a password reset: the user enters a login and a token, and these are sent together with
 * the hash from the launching intent to the server named in that intent. The reply arrives in
 * handleResult, which needs both an outer and an inner success flag of 1. Success shows a snackbar
 * that stays until its Ok action returns to Sign_in; any failure shows the server's message.
 */
package com.evnelia.icrm.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;

import org.json.JSONException;

public class ValidatePasswordActivity extends AppCompatActivity implements AsyncTaskComplete, View.OnClickListener {

    public static final String TAG = "ValidatePasswordActivity";
    TextInputLayout fNameLayoutLogin, fNameLayoutToken;
    EditText editTextLogin, editTextToken;
    Button btnVerify;
    /**
     * Taken from the "hash" extra and passed unchanged to every validate_pwd call.
     */
    String pwdhash;
    String serverUrl;
    private ActionHandler actionHandler;

    View.OnClickListener snackaction;
    public static final int GET_OTP_INTENT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_pwd);
        Intent intent = getIntent();
        pwdhash = intent.getStringExtra("hash");
        serverUrl = intent.getStringExtra("serverUrl");

        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // Created once per screen, with this activity as both context and result callback.
        actionHandler = new ActionHandler(serverUrl, ValidatePasswordActivity.this, this);

        editTextLogin = findViewById(R.id.editTextLogin);
        editTextToken = findViewById(R.id.editTextToken);

        btnVerify = findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Fields are checked one at a time, so the token error shows only once the login is
        // filled.
        if (editTextLogin.getText().toString().isEmpty()) {
            editTextLogin.setError("*Required field");
            return;
        }

        if (editTextToken.getText().toString().isEmpty()) {
            editTextToken.setError("*Required field");
            return;
        }

        actionHandler.validate_pwd(editTextLogin.getText().toString(),editTextToken.getText().toString(),pwdhash);
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result"+result.toString());
        // A non-1 outer success shows the outer msg; otherwise value must be an object, whatever
        // the action.
        if (result.get("success").getAsInt()!=1) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        JsonObject value = result.get("value").getAsJsonObject();

        switch (action){
            case "validate_pwd":
                // The indefinite snackbar keeps the message visible until Ok, which opens Sign_in
                // and finishes this screen.
                if (value.get("success").getAsInt() == 1){
                    View.OnClickListener snackSignaction = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ValidatePasswordActivity.this, Sign_in.class);
                            startActivity(intent);
                            ValidatePasswordActivity.this.finish();
                        }
                    };

                    Snackbar.make(findViewById(android.R.id.content), value.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", snackSignaction)
                            .setActionTextColor(Color.WHITE)
                            .show();
                }else {
                    // The failure message comes from the inner value, not the outer envelope.
                    Snackbar.make(findViewById(android.R.id.content), value.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                            .show();
                    return;
                }
                break;
        }
    }
}
