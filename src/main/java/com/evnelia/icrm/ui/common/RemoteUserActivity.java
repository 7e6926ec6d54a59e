/*
 * Lists the remote accounts stored under "remote_users" and runs per-account actions: forget, test
 * login, change password and reset a forgotten password. The static userArray is loaded from
 * preferences in onCreate and given to RemoteUsersAdapter. The adapter calls back into the
 * CallBackCaller methods, which set remoteUser and build an ActionHandler for that account's
 * server. Server replies come back through handleResult, which updates the matching list entry. It
 * then saves the whole list and refreshes the adapter where the list changed.
 * CreateRemoteUserActivity adds to the same static list and saves under the same key.
 */
package com.evnelia.icrm.ui.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.RemoteUsersAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Server;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the adapter's callback target and as the receiver of every server reply it triggers.
 */
public class RemoteUserActivity extends AppCompatActivity implements RemoteUsersAdapter.CallBackCaller, AsyncTaskComplete
{

    private static final String TAG = "RemoteServerActivity";
    SharedPreferences settings;
    UserModel remoteUser;
    UserModel user;
    /**
     * Static so CreateRemoteUserActivity can add to it; it is replaced by each loadData call.
     */
    static ArrayList<UserModel> userArray;
    FloatingActionButton fab;
    /**
     * Rebuilt by each account action, so it always points at the server of the account acted on
     * most recently.
     */
    ActionHandler remoteServerActionHandler;
    private RemoteUsersAdapter adapter;
    ActionHandler actionHandler;

    EmptyRecyclerView recyclerView;
    List<Server> srmServers;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        user = gson.fromJson(json, UserModel.class);
        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };

        recyclerView = findViewById(R.id.recycler_view);
        // Must run before buildRecyclerView, because the adapter is given the list reference that
        // loadData creates.
        loadData();

        buildRecyclerView();

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // New accounts are added by that screen, which then reopens this one.
                Intent i  = new Intent(RemoteUserActivity.this,CreateRemoteUserActivity.class);
                startActivity(i);
            }
        });
    }

    private void buildRecyclerView() {
        // The adapter holds this same list, so edits to userArray followed by notifyDataSetChanged
        // are what refresh the rows.
        adapter = new RemoteUsersAdapter(userArray,this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        View emptyView = findViewById(R.id.empty_view);
        // The placeholder view is registered with the list for the state where it has no rows.
        recyclerView.setEmptyView(emptyView);

    }

    /**
     * A missing key gives a null string, which Gson turns into null, so the list falls back to an
     * empty one and is never null afterward.
     */
    private void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences("ICRM_App_Preferences",MODE_PRIVATE);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<UserModel>>()
        {}.getType();
        String json = sharedPreferences.getString("remote_users", null);
        Log.d(TAG,"user json loaded="+(json != null));
        userArray = gson.fromJson(json, type);
        if (userArray == null){
            userArray = new ArrayList<UserModel>();
        }
    }

    private void saveData() {

        SharedPreferences sharedPreferences = getSharedPreferences("ICRM_App_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Writes the whole list each time; apply() saves in the background without blocking the UI
        // thread.
        String json = gson.toJson(userArray);
        editor.putString("remote_users", json);
        editor.apply();

    }
    /**
     * Linear search by user id that returns the first match or null.
     */
    private UserModel getUser(int id){
        for(UserModel userModel:userArray)
        {
            if(userModel.getUser_id()==id)
                return userModel;
        }
        return null;
    }

    @Override
    public void forgetUser(UserModel userModel)
    {

        // Matches by user id rather than by object, so a model that equals no stored instance can
        // still remove its entry.
        UserModel model = getUser(userModel.getUser_id());
        if (model != null){
            userArray.remove(model);
            saveData();
            adapter.notifyDataSetChanged();
        }

        // Shown even when no entry matched, and stays until "Ok" is tapped.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "User removed", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        snackbar.show();

    }

    @Override
    public void changePassword(UserModel userModel) {

        // The chosen account and its server handler are kept in fields so the change_pwd reply can
        // find the entry again.
        remoteUser = userModel;
        remoteServerActionHandler =  new ActionHandler(remoteUser.getServer_logged_in(),this,this);

        Dialog dialog = new Dialog(RemoteUserActivity.this);
        dialog.setContentView(R.layout.dialog_remote_user);
        dialog.setTitle("Remote Server");
        final EditText editTextNewPassword = dialog.findViewById(R.id.editTextNewPassword);
        final EditText editTextConfirmPassword = dialog.findViewById(R.id.editTextConfirmPassword);
        LinearLayout btnSubmit = dialog.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = editTextNewPassword.getText().toString();
                String cpassword = editTextConfirmPassword.getText().toString();
                // An empty field gets an error marker and nothing is sent; both fields are checked
                // so both markers can show.
                if(password.matches("")||cpassword.matches(""))
                {
                    if(cpassword.matches("")){
                        editTextConfirmPassword.setError("Required field");
                    }
                    if (password.matches("")){
                        editTextNewPassword.setError("Required field");
                    }
                }
                else if(!password.equals(cpassword))
                {
                    editTextConfirmPassword.setError("Confirm password not equal to New password");
                }
                else
                {
                    // The new password is set on the model before the request; the change_pwd
                    // reply copies it to the stored entries.
                    remoteUser.setPassword(cpassword);
                    remoteServerActionHandler.change_pwd(remoteUser.getToken(), remoteUser.getUser_id(),cpassword);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();


    }


    //Snackbar data
    private View.OnClickListener snackaction;

    public void error(String msg)
    {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", snackaction).setActionTextColor(Color.WHITE).show();
    }

    @Override
    public void testLogin(UserModel userModel)
    {

        // Logs in again with the stored credentials; on success the Login and getUser replies
        // refresh this account's entry.
        remoteUser = userModel;
        remoteServerActionHandler =  new ActionHandler(remoteUser.getServer_logged_in(),this,this);
        remoteServerActionHandler.login(remoteUser.getServer_logged_in() ,remoteUser.getLogin(), remoteUser.getPassword());

    }

    @Override
    public void forgotPassword(UserModel userModel)
    {
        // Starts a reset for the stored login; the forgotPwd reply opens the code dialog.
        remoteUser = userModel;
        remoteServerActionHandler =  new ActionHandler(remoteUser.getServer_logged_in(),this,this);
        remoteServerActionHandler.forgotPwd(remoteUser.getLogin());

    }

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
                    // Parses the servers the same way as the create screen; fk_project and fk_soc
                    // may be JSON null and are then skipped.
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


                    break;

                case "Login":
                    // The token sits under value.success; without that member the login counts as
                    // failed.
                    JsonObject loginObject = result.get("value").getAsJsonObject();
                    if(loginObject.has("success")) {
                        JsonObject successObject = loginObject.get("success").getAsJsonObject();
                        String token = successObject.get("token").getAsString();
                        remoteUser.setToken(token);
                        if(remoteUser != null)
                        {
                            remoteUser.setToken(token);
                            // Chains to getUser on the same handler so the entry's ids and names
                            // are refreshed with the new token.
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


                    // A user with a JSON-null socid or contact_id stops here with a toast; the
                    // stored list is left as it was.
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

                    if(remoteUser != null) {
                        // Overwrites the ids and names on the account object; its login, password
                        // and server stay as they were.
                        remoteUser.setUser_id(user_id);
                        remoteUser.setSocid(socid);
                        remoteUser.setContact_id(contact_id);
                        remoteUser.setFirstname(userObject.has("firstname") && !userObject.get("firstname").isJsonNull() ? userObject.get("firstname").getAsString() : null);
                        remoteUser.setLastname(userObject.has("lastname") && !userObject.get("lastname").isJsonNull() ? userObject.get("lastname").getAsString() : null);

                        // Drop any stored entry for the same user before adding the new one
                        Iterator<UserModel> iterator = userArray.iterator();
                        // Example: stored ids [3, 8, 3] and a user with id 3 leave [8], and the
                        // add makes [8, 3], so duplicates of one id collapse to a single entry.
                        while (iterator.hasNext()) {
                            if(iterator.next().getUser_id()==remoteUser.getUser_id())
                                iterator.remove();
                        }

                    userArray.add(remoteUser);
                    saveData();
                    // The adapter shares userArray, so this redraws it with the saved contents.
                    adapter.notifyDataSetChanged();

                    Toast.makeText(this,"Login successful. ",Toast.LENGTH_LONG).show();
                }else{
                        Toast.makeText(this,"Login not successful. Unexpected user state",Toast.LENGTH_LONG).show();
                    }

                    break;

                case "change_pwd":
                    // The reply body is read but only the status is used; success alone triggers
                    // the copy below.
                    Log.d(TAG,"result ="+result.toString());
                     userObject = result.get("value").getAsJsonObject();
                    // Every stored entry with the account's user id gets the new password, then
                    // the list is saved. The adapter is not refreshed here.
                    for (UserModel userModel : userArray) {
                        if(userModel.getUser_id()==remoteUser.getUser_id())
                            userModel.setPassword(remoteUser.getPassword());
                    }

                    saveData();

                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Password change successful", Snackbar.LENGTH_SHORT);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    snackbar.show();
                    break;

                case "validate_pwd":
                    // The result of the code check is nested as value.success; the server's msg is
                    // shown in both outcomes.
                    userObject = result.get("value").getAsJsonObject();
                    if( userObject.get("success").getAsInt() == 1 ) {
                        View.OnClickListener snackSignaction = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        };


                        Snackbar.make(findViewById(android.R.id.content), userObject.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE)
                                .setAction("Ok", snackSignaction).setActionTextColor(Color.WHITE).show();
                    }else
                    {
                        Snackbar errorSnackbar = Snackbar.make(findViewById(android.R.id.content), userObject.get("msg").getAsString(), Snackbar.LENGTH_SHORT);
                        errorSnackbar.show();
                    }
                    break;
                case "forgotPwd":
                    userObject = result.get("value").getAsJsonObject();
                    // A JSON-null success counts as failure. The returned hash is kept in a final
                    // local so the dialog listener can send it with the typed code.
                    if(!userObject.get("success").isJsonNull() && userObject.get("success").getAsInt() == 1 ) {
                        final String pwdhash = userObject.get("hash").getAsString();
                        View.OnClickListener snackSignaction = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog dialog = new Dialog(RemoteUserActivity.this);
                                dialog.setContentView(R.layout.dialog_remote_user_confirm_otp);
                                dialog.setTitle("Remote Server");
                                final EditText editTextToken = dialog.findViewById(R.id.editTextToken);
                                LinearLayout btnSubmit = dialog.findViewById(R.id.btnSubmit);

                                btnSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty code gets an error marker and keeps the dialog
                                        // open; otherwise the code is sent and the dialog closes.
                                        if (editTextToken.getText().toString().matches("")) {
                                            editTextToken.setError("*Required field");
                                        }else{
                                            // Reads remoteUser and the handler when the button is
                                            // pressed, so they belong to whichever account was
                                            // acted on last.
                                            remoteServerActionHandler.validate_pwd(remoteUser.getLogin(),editTextToken.getText().toString(),pwdhash);


                                                   dialog.dismiss();
                                        }
                                    }
                                });

                                dialog.show();
                            }
                        };


                        Snackbar.make(findViewById(android.R.id.content), userObject.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE)
                                .setAction("Ok", snackSignaction).setActionTextColor(Color.WHITE).show();
                    }else
                        {
                        // Failure path: the server's msg is shown briefly with no action.
                        Snackbar errorSnackbar = Snackbar.make(findViewById(android.R.id.content), userObject.get("msg").getAsString(), Snackbar.LENGTH_SHORT);

                        errorSnackbar.show();
                    }

                    break;

            }

        }
        else
        {
            // Shows the server's message when present; a JSON-null msg gives only the log line.
            Log.d(TAG,"resutls = "+result.toString());
            if (!result.get("msg").isJsonNull())
            {
                Toast.makeText(this,result.get("msg").getAsString(),Toast.LENGTH_LONG).show();
            }
        }


    }

    private void LogOut(String param) {
    }
}
