/*
 * Lets a signed-in user set a new password. onCreate restores the stored user from the default
 * shared preferences, where it is kept as Gson JSON, builds an ActionHandler for the server that
 * user logged in to, and wires the submit button. The click handler requires both fields to be
 * filled and equal before it calls change_pwd. The reply comes back through handleResult; on
 * success, a persistent snackbar's Ok action clears the stored user and returns to sign-in.
 */
package com.evnelia.icrm.core;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Activity for changing the user's password
 */
public class ChangePassword extends AppCompatActivity implements AsyncTaskComplete{

    public static final String TAG = "ChangePassword";
    Button btnSubmit;
    EditText edttxtNewPassword;
    EditText edttxtConfirmPassword;
    SharedPreferences settings;
    UserModel user;

    /**
     * Runtime permissions checked at start; any that are not yet granted are asked for together in
     * a single request.
     */
    private static final String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final int GET_OTP_INTENT = 100;
    private ActionHandler actionHandler;

    /**
     * Takes Permission from the user
     */
    private void initPermissions() {
        List<String> pending = new ArrayList<>();

        // Check all permissions
        for (String p : DANGEROUS_PERMISSIONS)
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                pending.add(p);

        // Request pending permissions
        if (pending.size() > 0) {
            String permissions[] = new String[pending.size()];
            permissions = pending.toArray(permissions);
            // Request code 1 is what onRequestPermissionsResult receives, with one result per
            // permission in this array.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // FIXME:
        // Check if permission was denied.
        for (int r: results) {

        }
    }

    /**
     * Default onCreate for each activity
     * @param savedInstanceState of the app
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initPermissions();

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // The user is stored as JSON under the key user. The empty default means nothing has been
        // saved, and in that case user stays null.
        String json = settings.getString("user", "");
        if(!json.equals("")){
            user = gson.fromJson(json, UserModel.class);
        }

        // The handler targets the server the user logged in to, and this activity is its
        // completion callback.
        actionHandler = new ActionHandler(user.getServer_logged_in(),this,this);

        String msg = getIntent().getStringExtra("msg");
        btnSubmit = findViewById(R.id.buttonSubmit);
        edttxtNewPassword = findViewById(R.id.editTextNewPassword);
        edttxtConfirmPassword = findViewById(R.id.editTextConfirmPassword);

        edttxtConfirmPassword.clearFocus();
        edttxtNewPassword.clearFocus();
        // add listeners
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newpassword = edttxtNewPassword.getText().toString();
                String cpassword = edttxtConfirmPassword.getText().toString();

                // matches("") is true only for empty text. Each empty field gets its own error, so
                // both are flagged at once when both are blank.
                if (edttxtNewPassword.getText().toString().matches("") || edttxtConfirmPassword.getText().toString().matches("")) {
                    if (edttxtNewPassword.getText().toString().matches("")) {
                        edttxtNewPassword.setError("*Required field");
                    }
                    if (edttxtConfirmPassword.getText().toString().matches("")) {
                        edttxtConfirmPassword.setError("*Required field");
                    }
                }else {

                    // Both passwords must match before submitting
                    if (! newpassword.equals(cpassword)){

                        edttxtConfirmPassword.setError("Confirm password not similar to new password");
                    }
                    else{
                        // Sends the session token and user id along with the new password; the
                        // outcome arrives in handleResult under the action change_pwd.
                        actionHandler.change_pwd(user.getToken(), user.getUser_id(), newpassword);
                    }

                }

            }
        });
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);

        // Any result whose success is not 1 shows the server's msg and returns before the action
        // switch.
        if (result.get("success").getAsInt() != 1) {

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        switch (action) {
            case "change_pwd":
                if(result.get("success").getAsInt() == 1){

                    View.OnClickListener snackaction = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogOut();
                        }
                    };

                    // The indefinite snackbar stays until the user taps Ok, which runs LogOut so
                    // the next sign-in uses the new password.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Changing password successful, Login with new password", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", snackaction);
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Password change not successful", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
        }
    }

    public void LogOut(){
        // commit writes synchronously, so the stored user is gone before Sign_in starts, and
        // LauncherActivity will find no saved profile on its next start. finish drops this screen
        // from the back stack.
        settings.edit().remove("user").commit();
        Intent intent = new Intent(this, Sign_in.class);
        startActivity(intent);
        finish();
    }

}
