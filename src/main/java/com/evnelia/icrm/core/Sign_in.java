/*
 * Runs the sign-in screen: it fills a server spinner from a raw properties resource and preselects
 * the saved default, then checks the entered username and password and starts a login through
 * ActionHandler. Replies come back through handleResult, keyed by action name, as a chain: Login
 * leads to getUser, then getUserGroups. Shop attendants go on to getUserShops and then getTerminal
 * before MainActivity opens; every other group opens MainActivity straight after getUserGroups.
 * The username, password and server values are captured at click time and read again by later
 * callbacks. The user model is filled step by step and cached as JSON in the default shared
 * preferences.
 */
package com.evnelia.icrm.core;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.StringWithTagAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.StringWithTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

public class Sign_in extends AppCompatActivity implements AsyncTaskComplete {
    EditText edttxtUserName, edttxtPassword;
    TextView btnForgotPwd;
    Button btnSignIn;
    Spinner spinnerServer;
    /**
     * Set on each sign-in click and read later by handleResult when the asynchronous replies
     * arrive.
     */
    String username, password, serverUrl, serverName;
    /**
     * Shop ids from the latest getUserShops reply, in server order.
     */
    List<Integer> userShops;
    /**
     * Created anew on each valid sign-in click, so it stays null until the first attempt.
     */
    private ActionHandler actionHandler;
    private static final String TAG = "Sign_in";
    private static final String[] DANGEROUS_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE};
    SharedPreferences settings;
    /**
     * Accumulates the login, token, profile and groups across the successive callbacks before it
     * is saved.
     */
    UserModel user;

    /**
     * Builds a list of only the permissions not yet granted and requests them together with
     * request code 1, for example only READ_SMS when the other two are held; nothing is requested
     * when all are granted.
     */
    private void initPermissions() {
        List<String> resultPermissions = new ArrayList<>();
        for (String p : DANGEROUS_PERMISSIONS) {
            int result = ActivityCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                resultPermissions.add(p);
            }
        }
        if (resultPermissions.size() > 0) {
            // Sized to the list so toArray fills this array rather than allocating another.
            String[] PERMISSIONS = new String[resultPermissions.size()];
            ActivityCompat.requestPermissions(this, resultPermissions.toArray(PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Requested before the views are set up, so the system dialog can appear over the login
        // layout.
        initPermissions();

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        user = new UserModel();

        btnSignIn = findViewById(R.id.btnSignIn);
        btnForgotPwd = findViewById(R.id.btnForgotPwd);
        edttxtUserName = findViewById(R.id.username);
        edttxtPassword = findViewById(R.id.password);
        spinnerServer = findViewById(R.id.spinnerServer);
        edttxtPassword.clearFocus();
        edttxtUserName.requestFocus();
        // SERVER_ENTRIES holds display names and SERVER_VALUES holds URLs, both comma separated
        // and paired by index. For example, "A,B" with "u1,u2" gives two items, A tagged u1 and B
        // tagged u2. The values list needs at least as many items as the entries list.
        try {
            Resources res = getBaseContext().getResources();
            InputStream rawResource = res.openRawResource(R.raw.servers);
            Properties properties = new Properties();
            properties.load(rawResource);
            String[] arrayEntries = properties.getProperty("SERVER_ENTRIES").split(",");
            String[] arrayValues = properties.getProperty("SERVER_VALUES").split(",");
            ArrayList<StringWithTag> servers = new ArrayList<>();
            for (int i = 0; i < arrayEntries.length; i++) {
                servers.add(new StringWithTag(arrayEntries[i], arrayValues[i]));
            }

            StringWithTagAdapter adapter = new StringWithTagAdapter(this, android.R.layout.simple_spinner_item, servers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerServer.setAdapter(adapter);
            // The stored default is compared with each item's URL tag, ignoring case; an empty or
            // unmatched value selects the first item.
            String default_server = settings.getString("default_server","");
            Log.d(TAG, "Default server =" + default_server);
            spinnerServer.setSelection(getIndex(adapter,default_server));
        } catch (Resources.NotFoundException e) {
            Log.e(TAG,"Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG,"Failed to open config file.");
        }

        btnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished, so returning from the forgot-password screen does not
                // land back here.
                Intent intent = new Intent(Sign_in.this, ForgotPasswordActivity.class);
                startActivity(intent);
                Sign_in.this.finish();
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into fields because the Login and getUser replies need them after this
                // listener returns.
                username = edttxtUserName.getText().toString();
                password = edttxtPassword.getText().toString();
                StringWithTag sw = (StringWithTag) spinnerServer.getSelectedItem();
                serverUrl = (String) sw.getTag();
                serverName = sw.getKey();
                Log.d(TAG, "Login called with name="+serverName+ " serverUrl="+serverUrl+ " login=" + username);

                // An empty username or password marks that field with an error. An empty server
                // URL blocks the request but marks no field.
                if (edttxtUserName.getText().toString().matches("") || serverUrl.isEmpty() || edttxtPassword.getText().toString().matches("")) {
                    if (edttxtUserName.getText().toString().matches("")) {
                        edttxtUserName.setError("*Required field");
                    }
                    if (edttxtPassword.getText().toString().matches("")) {
                        edttxtPassword.setError("*Required field");
                    }
                } else if (!edttxtUserName.getText().toString().isEmpty() && !serverUrl.isEmpty() && !edttxtPassword.getText().toString().isEmpty()) {
                    // The handler is built with this activity as both context and callback, so
                    // every reply is routed to handleResult.
                    actionHandler = new ActionHandler(serverUrl, Sign_in.this, Sign_in.this);
                    actionHandler.login(serverUrl, username, password);
                }
            }
        });
    }

    /**
     * Linear search that returns the first item whose tag matches, ignoring case, or 0 when none
     * matches.
     */
    private int getIndex(ArrayAdapter<StringWithTag> adapter, String searchString) {
        for (int i = 0; i < adapter.getCount(); i++) {
            StringWithTag item = adapter.getItem(i);
            if (item.getTag().toString().equalsIgnoreCase(searchString)) {
                return i;
            }
        }
        return 0;
    }

    //this is where the object returned after a web service call is manipulated
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Reused across cases; only Login and getTerminal assign it.
        JsonObject obj = new JsonObject();

        // Every action first needs an outer success value of 1; otherwise the outer message is
        // shown and the chain stops there.
        if (result.get("success").getAsInt() != 1) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (action) {
            case "Login":
                // The token sits at value.success.token; when value has no success member, the
                // outer msg is shown instead.
                obj = result.get("value").getAsJsonObject();
                if (!obj.has("success")) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }
                String token = obj.get("success").getAsJsonObject().get("token").getAsString();
                user.setPassword(password);
                user.setLogin(username);
                user.setToken(token);
                user.setServer_logged_in(serverUrl);
                // Host type is 1 when the selected server's display name contains TEST in any
                // case, so "Staging test" gives 1 and "Live" gives 0.
                int host_type = 0;
                if((serverName != null) && (serverName.toUpperCase().contains("TEST"))) {
                    host_type = 1;
                }
                user.setHost_type(host_type);

                Log.d(TAG, username + " logged in, getting user...");
                if (actionHandler != null) {
                    // The next step of the chain uses the fresh token; its reply arrives as
                    // getUser.
                    actionHandler.getUser(username, token);
                }
                break;
            case "forgotPwd":
                // On success it opens ChangePassword with a fixed message and finishes this
                // screen.
                if (result.get("success").getAsInt() == 1) {
                    String msg = "An SMS with your new password has been sent,please change before it expires";
                    Intent intent = new Intent(this, ChangePassword.class);
                    intent.putExtra("msg", msg);
                    startActivity(intent);
                    this.finish();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }
                break;
            case "getUser":
                // The id and user_mobile fields are read directly. Names become null when absent
                // or JSON null. The socid and contact_id keys are expected to be present, and each
                // is stored only when its value is not JSON null.
                JsonObject user_obj = result.get("value").getAsJsonObject();

                int user_id = user_obj.get("id").getAsInt();
                String lastname = user_obj.has("lastname") && !user_obj.get("lastname").isJsonNull() ? user_obj.get("lastname").getAsString() : null;
                String firstname = user_obj.has("firstname") && !user_obj.get("firstname").isJsonNull() ? user_obj.get("firstname").getAsString() : null;

                String mobile = user_obj.get("user_mobile").getAsString();

                if (!user_obj.get("socid").isJsonNull())
                    user.setSocid(user_obj.get("socid").getAsInt());

                if (!user_obj.get("contact_id").isJsonNull())
                    user.setContact_id(user_obj.get("contact_id").getAsInt());

                user.setUser_id(user_id);
                user.setFirstname(firstname);
                user.setLastname(lastname);
                user.setMobile(mobile);

                if (actionHandler != null) {
                    // Fetches group membership next, keyed by the numeric user id from this reply.
                    actionHandler.getUserGroups(user.getToken(), user_id);
                }
                break;
            case "getUserShops":
                // Collects every shop id, and the first one replaces socid; for example [12, 7]
                // gives userShops [12, 7] and socid 12.
                JsonArray resultsArray = result.get("value").getAsJsonArray();
                userShops = new ArrayList<Integer>();
                for (int index = 0; index < resultsArray.size(); index++) {
                    Integer shop_id = resultsArray.get(index).getAsInt();
                    userShops.add(shop_id);
                }
                if (resultsArray.size() > 0) {
                    Integer socid = resultsArray.get(0).getAsInt();
                    user.setSocid(socid);
                }
                // Saved before the terminal request, so the cached user already carries the shop's
                // socid.
                save_user();

                //Now get shop details
                actionHandler.getTerminal(user.getToken(), user.getSocid());
                break;
            case "getUserGroups":
                // Group names are added only if not already held, so repeated replies do not
                // create duplicates.
                resultsArray = result.get("value").getAsJsonArray();
                for (int index = 0; index < resultsArray.size(); index++) {
                    String group = resultsArray.get(index).getAsJsonObject().get("name").getAsString();
                    if (!user.groups.contains(group)) {
                        user.groups.add(group);
                    }
                }

                //cache user
                save_user();
                //If they belong to a shop group make a shop call otherwise load the dashboard

                Log.d(TAG, "user=" + user.getUser_id() + " groups=" + user.groups);
                // Shop attendant groups are checked first, so a user who is also an Agent or
                // Driver still takes the shop path; every other case opens MainActivity directly.
                if (user.groups.contains("Shop Attendants") || user.groups.contains("Leo Shop Attendants")) {
                    //Need to fetch user shops now
                    actionHandler.getUserShops(user.getToken(), user.getUser_id());

                } else if (user.groups.contains("Agent")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (user.groups.contains("Driver")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Log.d(TAG, "Unknown groups but loading main anyway");
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case "getTerminal":
                resultsArray = result.get("value").getAsJsonArray();
                // With an empty array, an unfilled TerminalModel is still saved.
                TerminalModel terminal = new TerminalModel();
                // only the first terminal is used
                if (resultsArray.size() > 0) {
                    obj = resultsArray.get(0).getAsJsonObject();
                    terminal.fill(obj);
                }
                // The terminal and socid are stored in the session before MainActivity starts, so
                // it can read them.
                SessionManager.getInstance(this).saveTerminal(terminal);
                SessionManager.getInstance(this).saveItem("socid",String.valueOf(user.getSocid()));
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Serializes the whole user model with Gson under the key "user". Then socid and contact_id
     * are written as strings only when positive, so a zero leaves any earlier stored value in
     * place.
     */
    private void save_user() {
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString("user", json);
        editor.apply();
        Log.d("saving user ->", String.valueOf(user.getUser_id()));
        if (user.getSocid() > 0) {
            System.out.println("Setting socid to " + user.getSocid());
            editor.putString("socid", String.valueOf(user.getSocid())).apply();
        }
        if (user.getContact_id() > 0) {
            editor.putString("contact_id", String.valueOf(user.getContact_id())).apply();
        }
    }
}
