/*
 * Gives the app one shared helper over the default shared preferences for session data: plain
 * string items, the auth token, stored credentials, and the user and terminal serialized as JSON
 * with Gson. getInstance must be called with an activity before any other method, because its
 * first call sets the static context and preferences; later calls ignore their argument. The
 * "user" key is the same one MainActivity reads.
 */
package com.evnelia.icrm.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;

/**
 * This class is the manager of your application session
 * it handles the state of the user like login
 */
public class SessionManager {

    private static Context context;

    private static SharedPreferences prefs;
    private static SessionManager instance = null;

    /**
     * The first call stores the application context rather than the activity, so the singleton
     * does not hold on to the calling activity.
     */
    public static SessionManager getInstance(Activity act) {
        if (instance == null) {
            instance = new SessionManager();
            context = act.getApplicationContext();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }

    public void saveItem(String key, String value) {

        Log.d("SM", "saveItem(" + key + ")");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes asynchronously, while deleteItem below commits synchronously.
        editor.apply();
    }

    public void deleteItem(String key) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).commit();

    }

    public String getItem(String key) {

        // Returns null when the key is absent.
        return prefs.getString(key, null);

    }

    public Boolean sendViaAPI() {

        return prefs.getBoolean("smsApi", false);

    }

    public void saveAuthToken(String token) {
        Log.d("saveAuthToken ->", "token saved");
        saveItem(AppConst.USER_TOKEN, token);
    }

    public String getAuthToken() {
        return getItem(AppConst.USER_TOKEN);
    }

    public String getLimit() {
        // Falls back to "10" when no limit is stored.
        return (getItem("limit") == null) ? "10" : getItem("limit");
    }

    public void LogOut() {
        deleteItem("user");
        deleteItem(AppConst.USER_TOKEN);
        deleteItem(AppConst.USERNAME);
        deleteItem(AppConst.PWD);
        Intent i = new Intent(context, Sign_in.class);
        // NEW_TASK is required because the stored context is the application context, not an
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void LogIn(UserModel user, String username, String password) {
        saveUser(user);
        saveItem(AppConst.USERNAME, username);
        saveItem(AppConst.PWD, password);
    }

    /**
     * Returns null when no user JSON is stored.
     */
    public UserModel getUser(){
        Gson gson = new Gson();
        UserModel user = null;
        String json = prefs.getString("user", "");
        if(!json.equals("")){
            user = gson.fromJson(json, UserModel.class);
        }
        return user;
    }

    public void saveUser(UserModel user){
        Gson gson = new Gson();
        String json = gson.toJson(user);
        prefs.edit().putString("user", json).apply();
        Log.d("saving user ->", "user saved");
    }

    public void saveTerminal(TerminalModel terminalModel){
        Gson gson = new Gson();
        String json = gson.toJson(terminalModel);
        prefs.edit().putString(AppConst.TERMINAL, json).apply();
        Log.d("saving terminal ->", json);
    }
}
