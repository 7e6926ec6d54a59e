/*
 * Lets the signed-in user register an account on a second server and store it in the shared list
 * of remote accounts. On start it reads the current user from default preferences and asks that
 * user's server for the list of servers, which fills the spinner. Submitting runs a chain of
 * replies through handleResult: remote_login gets a token, then getUser fetches the ids. The
 * completed UserModel then replaces any stored entry with the same user id in
 * RemoteUserActivity.userArray. That list is saved and RemoteUserActivity is reopened.
 */
package com.evnelia.icrm.ui.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.SimpleServersAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Server;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class CreateRemoteUserActivity extends AppCompatActivity implements AsyncTaskComplete {

    private static final String TAG = "CreateRemoteUserActivity";
    /**
     * Created again on each valid submit, bound to the chosen server's base URL; handleResult
     * reuses it so getUser goes to the same server that issued the token.
     */
    ActionHandler remoteServerActionHandler;
    LinearLayout btnSubmit;
    SharedPreferences settings;

    /**
     * Null until the first valid submit; login and getUser replies fill in its token, ids and
     * names before it is stored.
     */
    UserModel remoteUser;
    UserModel user;
    /**
     * Bound to the signed-in user's own server and used here only to fetch the server list.
     */
    ActionHandler actionHandler;

    EditText editTextLogin;
    EditText editTextNewPassword;
    Spinner spinnerServer;

    List<Server> srmServers;

    SimpleServersAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_user_create);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        user = gson.fromJson(json, UserModel.class);
        remoteUser = null;

        // Deserializes the stored "user" entry; the next line dereferences it, so this screen
        // needs a saved user.
        actionHandler =  new ActionHandler(user.getServer_logged_in(),this,this);

        spinnerServer = findViewById(R.id.spinnerServer);
        editTextLogin = findViewById(R.id.editTextLogin);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);
        editTextNewPassword.clearFocus();
        btnSubmit = findViewById(R.id.btnSubmit);

        // The login is copied from the signed-in user and locked, so the remote account always
        // uses the same login name.
        editTextLogin.setText(user.getLogin());
        editTextLogin.setEnabled(false);

        // Asynchronous; the spinner stays empty until the getSRMServers reply sets its adapter.
        actionHandler.getSRMServers(user.getToken(),user.getHost_type());
        //Snackbar data
        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               String newpassword = editTextNewPassword.getText().toString();
               String login = editTextLogin.getText().toString();
               Server server = (Server) spinnerServer.getSelectedItem();
               // Guards submits made before the server list has arrived or when the list is empty.
               if(server == null)
               {error("A remote server must be selected");return;}

                // matches("") is true only for empty text, so both fields must hold at least one
                // character; whitespace passes.
                if(!(editTextLogin.getText().toString().matches("") ||editTextNewPassword.getText().toString().matches(""))) {
                    remoteServerActionHandler =  new ActionHandler(server.getBase_url(),CreateRemoteUserActivity.this,CreateRemoteUserActivity.this);
                    // The model is built before the request so the reply handlers can fill it; its
                    // server is the chosen base URL, which later actions use to rebuild a handler.
                    remoteUser= new UserModel();
                    remoteUser.setLogin(login);
                    remoteUser.setPassword(newpassword);
                    remoteUser.setServer_logged_in(server.getBase_url());
                    remoteServerActionHandler.remote_login(server.getBase_url(),login,newpassword,server.getBase_url());
                } else {
                    // Each empty field gets its own error marker, so both can show at once.
                    if (editTextLogin.getText().toString().matches("")) {
                        editTextLogin.setError("*Required field");
                    }
                    if (editTextNewPassword.getText().toString().matches("")) {
                        editTextNewPassword.setError("*Required field");
                    }
                }

            }
        });
    }

    /**
     * Indefinite Snackbar, so the message stays until the user taps "Ok".
     */
    public void error(String msg)
    {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", snackaction).setActionTextColor(Color.WHITE).show();
    }

    /**
     * Serializes the whole static list under the same preferences file and key that
     * RemoteUserActivity reads and writes.
     */
    private void saveData() {

        SharedPreferences sharedPreferences = getSharedPreferences("ICRM_App_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(RemoteUserActivity.userArray);
        editor.putString("remote_users", json);
        editor.apply();
        Toast.makeText(this, "Remote User Saved. ", Toast.LENGTH_SHORT).show();
    }

    private View.OnClickListener snackaction;

    /**
     * Dispatches replies by action name; any reply whose success value is not 1 falls to the
     * message branch, whatever the action.
     */
    @Override
    public void handleResult(JsonObject result,String action,String param) throws JSONException
    {

        int status = result.get("success").getAsInt();

        if(status == 1)
        {
            switch (action)
            {
                case "getSRMServers":
                    // Builds a Server per entry; fk_project and fk_soc may be JSON null and are
                    // then left unset, while the other fields must be present.
                    JsonArray serversArray = result.get("value").getAsJsonArray();
                    srmServers = new ArrayList<>();
                    for(int j =0;j<serversArray.size();j++)
                    {
                        JsonObject serverObject = serversArray.get(j).getAsJsonObject();
                        Server server = new Server();
                        server.setBase_url(serverObject.get("base_url").getAsString());
                        server.setRef(serverObject.get("ref").getAsString());
                        if(!serverObject.get("fk_project").isJsonNull())
                        { server.setFk_project(serverObject.get("fk_project").getAsInt());}
                        if(!serverObject.get("fk_soc").isJsonNull())
                        {
                            server.setFk_soc(serverObject.get("fk_soc").getAsInt());
                        }
                        server.setHost_type(serverObject.get("host_type").getAsInt());
                        Log.d(TAG,server.toString());
                        srmServers.add(server);
                    }

                    // A new adapter per reply, so a repeated fetch replaces the spinner contents.
                    adapter = new SimpleServersAdapter(this, android.R.layout.simple_spinner_item,srmServers);
                    spinnerServer.setAdapter(adapter);
                    break;
                case "remote_login":
                    JsonObject loginObject = result.get("value").getAsJsonObject();
                    // The token sits under value.success; a value without a success member counts
                    // as a failed login.
                    if(loginObject.has("success")) {
                        JsonObject successObject = loginObject.get("success").getAsJsonObject();
                        String token = successObject.get("token").getAsString();
                        if(remoteUser != null)
                        {
                            remoteUser.setToken(token);
                            // Chains to getUser on the same remote handler, passing the new token.
                            remoteServerActionHandler.getUser(remoteUser.getLogin(),token);
                        }else{
                            Toast.makeText(this,"Login not successful. Unexpected user state",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this,"Login not successful. ",Toast.LENGTH_LONG).show();
                    }
                    break;

                case "getUser":
                    JsonObject userObject =  result.get("value").getAsJsonObject();

                    int user_id =userObject.get("id").getAsInt();
                    int socid , contact_id;


                    // A user must have both socid and contact_id; if either is JSON null the flow
                    // stops with a toast and nothing is stored.
                    if(userObject.get("socid").isJsonNull())
                    {
                        Toast.makeText(this,"No company found: User not associated with a company",Toast.LENGTH_LONG).show();
                        return;
                    }
                    socid = userObject.get("socid").getAsInt();
                    if(userObject.get("contact_id").isJsonNull())
                    {
                        Toast.makeText(this,"No contact found: User not associated with a contact for socid="+socid,Toast.LENGTH_LONG).show();
                        return;
                    }
                    contact_id =userObject.get("contact_id").getAsInt();

                    // Only these fields are copied; the password and server were set at submit
                    // time.
                    remoteUser.setUser_id(user_id);
                    remoteUser.setSocid(socid);
                    remoteUser.setContact_id(contact_id);
                    remoteUser.setFirstname(userObject.has("firstname") && !userObject.get("firstname").isJsonNull() ? userObject.get("firstname").getAsString() : null);
                    remoteUser.setLastname(userObject.has("lastname") && !userObject.get("lastname").isJsonNull() ? userObject.get("lastname").getAsString() : null);

                    // The list is the static field filled by RemoteUserActivity.loadData; if that
                    // never ran, the account is not stored.
                    if(RemoteUserActivity.userArray != null) {

                        // Drop any stored entry for the same user before adding the new one
                        Iterator<UserModel> iterator = RemoteUserActivity.userArray.iterator();
                        // Example: stored ids [5, 7] and a new user with id 7 leave [5], then the
                        // add gives [5, 7] with the fresh entry at the end.
                        while (iterator.hasNext()) {
                            if(iterator.next().getUser_id()==remoteUser.getUser_id())
                                iterator.remove();
                        }

                    RemoteUserActivity.userArray.add(remoteUser);
                    saveData();

                    // Opening RemoteUserActivity makes it reload the list from preferences.
                    startActivity(new Intent(this, RemoteUserActivity.class));
                }else{
                         Toast.makeText(this,"Unexpected state, userarray null",Toast.LENGTH_LONG).show();
                    }

                    break;

            }

        }
        else
        {
            // Shows the server's message when there is one; a JSON-null msg gives only the log
            // line.
            Log.d(TAG,"resutls = "+result.toString());
            if (!result.get("msg").isJsonNull())
            {
                Toast.makeText(this,result.get("msg").getAsString(),Toast.LENGTH_LONG).show();
            }
        }
    }
}
