/*
 * Decides the first screen at start. After requesting permissions and creating the notification
 * channel, it stops with a persistent message when no ready SIM is found and the configured SYSTEM
 * value is live. Without a stored user it opens Sign_in; otherwise it logs in again with the saved
 * server, login and password. handleResult then chains the steps: Login stores the new token and
 * asks for terminals, and getTerminal saves the first terminal and the socid before opening
 * MainActivity. Any unsuccessful outer result sends the user to Sign_in.
 */
package com.evnelia.icrm.core;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.core.servers.Conf;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LauncherActivity extends AppCompatActivity implements AsyncTaskComplete {
    UserModel user;
    public static final String TAG = "LauncherActivity";

    private ActionHandler actionHandler;
    private Conf conf;

    private static final String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    View.OnClickListener snackaction;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // Uses the same user key as the other screens. Empty means no saved profile, so user stays
        // null and is routed to sign-in below.
        String json = settings.getString("user", "");
        if(!json.equals("")){
            user = gson.fromJson(json, UserModel.class);
        }

        // conf must exist before the SIM check reads SYSTEM from it.
        set_defaults();

        // Tapping Ok on the SIM snackbar closes the activity.
        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        initPermissions();
        createNotificationChannel();
        // Both conditions must hold to block, so on any SYSTEM value other than live a missing SIM
        // is ignored. The return skips both sign-in and login.
        if(!isSimAvailable(this) && conf.getConfigValue("SYSTEM").equals("live")){
            Snackbar.make(findViewById(android.R.id.content), "P2P cannot run without simcard.  Please install a simcard", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", snackaction).setActionTextColor(Color.WHITE).show();
            return;
        }

        if (user == null) {
            Log.d(TAG, "profile not saved, sign in");
            Intent intent = new Intent(this, Sign_in.class);
            startActivity(intent);
            finish();

        }
        else {

            actionHandler = new ActionHandler(user.getServer_logged_in(),this,this);

            // Reuses the saved credentials to get a fresh token. The reply returns to handleResult
            // under the action Login.
            actionHandler.login(user.getServer_logged_in(),user.getLogin(), user.getPassword());
        }
    }


    private void set_defaults() {
        conf = new Conf(this, null);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (Android 8.0); on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // ICRM_CHANNEL is the id that notifications use to post to this channel.
            NotificationChannel channel = new NotificationChannel("ICRM_CHANNEL", name, importance);
            channel.setDescription(description);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private void initPermissions() {
        List<String> permissions_pending = new ArrayList<>();

        // Check all permissions
        for (String p : DANGEROUS_PERMISSIONS)
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                permissions_pending.add(p);

        // Request pending permissions
        if (permissions_pending.size() > 0) {
            String permissions[] = new String[permissions_pending.size()];
            permissions = permissions_pending.toArray(permissions);
            // Request code 1 is what onRequestPermissionsResult receives.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // FIXME:
        // Check if permission was denied.
        for (int i : results) {

        }
    }

    public boolean isSimAvailable(Context mContext) {
        boolean isAvailable = false;

        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);

        // Only SIM_STATE_READY counts; absent, locked and unknown states all give false.
        int simState = telMgr.getSimState();
        telMgr.getNetworkOperatorName();

        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                isAvailable = true;
                break;
            default:
                break;
        }
        return isAvailable;
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // A non-1 outer success for any action is treated as a failed session and leads to the
        // else branch, which opens sign-in.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                // Only logging in
                case "Login":
                    JsonObject value = result.get("value").getAsJsonObject();

                    // A value with no success member is treated as a failed login: the outer msg
                    // is shown and no terminal request follows.
                    if(!value.has("success")){
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        return;
                    }

                    // Here success is an object that holds the token, not a number as in the outer
                    // result.
                    JsonObject obj = value.get("success").getAsJsonObject();
                    String token = obj.get("token").getAsString();
                    user.setToken(token);
                    // Saving right after setToken keeps the stored user's token current for later
                    // requests and later launches.
                    SessionManager.getInstance(this).saveUser(user);

                    // getTerminal is sent only after the token is set, because it carries that
                    // token; its reply comes back here under the action getTerminal.
                    actionHandler.getTerminal(user.getToken(), user.getSocid());

                    break;
                case "getTerminal":
                    JsonArray terminals = result.get("value").getAsJsonArray();

                    TerminalModel terminalModel = new TerminalModel();

                    // only the first terminal is used
                    if (terminals.size() > 0) {

                        JsonObject terminal = terminals.get(0).getAsJsonObject();
                        terminalModel.fill(terminal);

                    }
                    SessionManager.getInstance(this).saveTerminal(terminalModel);
                    // socid is stored as text, for example 42 becomes "42".
                    SessionManager.getInstance(this).saveItem("socid", String.valueOf(user.getSocid()));

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else {
            Log.d(TAG, "Result = " + result);

            // Any failed step sends the user to Sign_in and finishes this screen, so Back does not
            // return to the launcher.
            Intent intent = new Intent(this, Sign_in.class);
            startActivity(intent);
            finish();
        }
    }

}
