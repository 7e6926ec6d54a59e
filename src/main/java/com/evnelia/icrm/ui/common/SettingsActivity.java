/*
 * Shows the app's settings screens and fills their choice lists with data fetched from the user's
 * server. onCreate reads the saved user from shared preferences and sends requests through
 * ActionHandler. Every asynchronous reply comes back to handleResult, which routes it by method
 * name and fills static lists. The static helpers and nested fragments read those same static
 * fields, so a fragment lists only the shops or contacts already received when it builds its
 * preferences. Choosing a shop stores its socid in the saved user, then requests that shop's
 * terminal, and the reply is saved as JSON under "terminal".
 */
package com.evnelia.icrm.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.CategoryModel;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

/**
 * Acts as both the host for the preference fragments and the callback that receives ActionHandler
 * replies.
 */
public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        AsyncTaskComplete {
    /**
     * Key that keeps the screen title across recreation; it also serves as the log tag.
     */
    private static final String TITLE_TAG = "settingsActivityTitle";

    /**
     * These fields are static so the static nested fragments and helpers can read what the
     * activity loaded; onCreate reassigns them on every creation.
     */
    static ArrayList<CategoryModel> categoryList;
    static ArrayList<ThirdPartyModel> shopsList;
    static List<Contact> contactList;
    /**
     * Deserialized from the "user" preference; the shop fragment changes it and save_user writes
     * it back under the same key.
     */
    static UserModel user;
    static SharedPreferences settings;
    static ActionHandler actionHandler;
    ProgressBar simpleProgressBar;
    /**
     * Ids of the shops assigned to this user; it stays null until the getUserShops reply arrives,
     * and the getShops filter skips every shop while it is null.
     */
    List<Integer> userShops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        user = gson.fromJson(json, UserModel.class);

        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        // The handler talks to the server the user logged into, and passes this activity as the
        // callback so replies reach handleResult.
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        // Requested for every user, because the categories reply is what starts the getShops
        // request.
        actionHandler.getCategories(user.getToken());

        // The user's group picks the extra requests: shop attendants and drivers fetch their
        // assigned shop ids while a spinner shows; agents fetch their own shop and its contacts.
        if (user.groups.contains("Shop Attendants") || user.groups.contains("Leo Shop Attendants") || user.groups.contains("Driver")) {
            simpleProgressBar.setVisibility(View.VISIBLE);
            actionHandler.getUserShops(user.getToken(), user.getUser_id());
        } else if (user.groups.contains("Agent")) {
            actionHandler.getShop(user.getToken(), user.getSocid());
            actionHandler.loadContacts(user.getToken(), user.getSocid());
        }

        categoryList = new ArrayList<>();
        shopsList = new ArrayList<>();

        // Only the first creation adds the header screen; on recreation the fragment manager
        // restores the fragments and only the title needs restoring.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new HeaderFragment())
                    .commit();
        } else {
            setTitle(savedInstanceState.getCharSequence(TITLE_TAG));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Sub-screens set their own title, so the default title comes back only
                        // when no sub-screen is left on the back stack.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            setTitle(R.string.title_activity_settings);
                        }
                    }
                });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(TITLE_TAG, getTitle());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // If a sub-screen was popped, MainActivity is also started; from the header screen nothing
        // pops and the default up handling runs.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // Builds the fragment class named by the preference and passes on its extras. Adding it to
        // the back stack lets back return to the calling screen, and the title it sets is the one
        // onSaveInstanceState keeps.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The action-bar home arrow acts the same as the back button.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void handleResult(JsonObject result, String method, String param) throws JSONException {
        // Replies whose success value is not 1 are only logged and change nothing.
        if (result.get("success").getAsInt() == 1) {
            int resultId = -1;
            // Turns the method name into a case number for the second switch; an unknown name
            // stays -1 and matches no case.
            switch (method) {
                case "getCategories":
                    resultId = 0;
                    break;
                case "getShops":
                    resultId = 2;
                    break;
                case "getTerminal":
                    resultId = 3;
                    break;
                case "getUserShops":
                    resultId = 4;
                    break;
                case "getShop":
                    resultId = 1;
                    break;
                case "loadContacts":
                    resultId = 5;
                    break;
            }
            switch (resultId) {
                case 0: // Categories
                {
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < resultsArray.size(); i++) {
                        CategoryModel cat = new CategoryModel();
                        cat.setId(resultsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        cat.setLabel(resultsArray.get(i).getAsJsonObject().get("label").getAsString());
                        cat.setType(resultsArray.get(i).getAsJsonObject().get("type").getAsInt());
                        categoryList.add(cat);
                    }
                    // The shops request needs the id of the type-2 category labelled "SHOP"; if
                    // none is found the result is -1 and no shops are requested.
                    int catCustomerId = getCategory(2, "SHOP");
                    if (catCustomerId > 0)
                        actionHandler.getShops(user.getToken(), catCustomerId);
                    break;
                }

                case 1: // getShop
                {
                    ThirdPartyModel shop = new ThirdPartyModel();
                    JsonObject jsonObject = result.get("value").getAsJsonObject();
                    shop.fill(jsonObject);
                    shopsList.add(shop);
                    break;
                }

                case 2: // getShops
                {
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < resultsArray.size(); i++) {
                        ThirdPartyModel shop = new ThirdPartyModel();
                        JsonObject jsonObject = resultsArray.get(i).getAsJsonObject();

                        int shopid = jsonObject.get("id").getAsInt();
                        // Keeps only shops assigned to the user; for example, with userShops [3,
                        // 7] and reply ids 3, 5, 7, only 3 and 7 are added. If this reply comes
                        // before getUserShops, no shop is kept.
                        if (userShops == null || !userShops.contains(shopid))
                            continue;
                        shop.fill(jsonObject);
                        shopsList.add(shop);
                    }
                    simpleProgressBar.setVisibility(View.GONE);
                    break;
                }
                case 3: // getTerminal
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    TerminalModel terminal = new TerminalModel();

                    // Only the first terminal is used
                    for (int i = 0; i < resultsArray.size(); i++) {
                        JsonObject obj = resultsArray.get(i).getAsJsonObject();

                        terminal.fill(obj);
                        break;
                    }
                    SharedPreferences.Editor editor = settings.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(terminal); // Serialization
                    editor.putString("terminal", json);
                    // commit writes the terminal synchronously before handleResult returns.
                    editor.commit();
                    break;
                case 4: // getUserShops
                {
                    // Each reply replaces the list; the value is an array of plain integer ids.
                    userShops = new ArrayList<>();
                    resultsArray = result.get("value").getAsJsonArray();
                    for (int i = 0; i < resultsArray.size(); i ++) {
                        userShops.add(resultsArray.get(i).getAsInt());
                    }
                    simpleProgressBar.setVisibility(View.GONE);
                    break;
                }
                case 5: // loadContacts
                    JsonArray contactArray = result.get("value").getAsJsonArray();
                    // Replaced on each reply, so contacts never pile up across reloads.
                    contactList = new ArrayList<>();
                    for (int i = 0; i < contactArray.size(); i++) {
                        Contact contact = new Contact();
                        // The address becomes the contact's label in the contact list, so an empty
                        // address is shown as "No Address".
                        if ("".equals(contactArray.get(i).getAsJsonObject().get("address").getAsString()))
                            contact.setAddress("No Address");
                        else
                            contact.setAddress(contactArray.get(i).getAsJsonObject().get("address").getAsString());
                        contact.setId(contactArray.get(i).getAsJsonObject().get("id").getAsInt());
                        contact.setSocname(contactArray.get(i).getAsJsonObject().get("socname").getAsString());

                        contactList.add(contact);
                    }
            }
        } else
            Log.d(TITLE_TAG, "Bad result = " + result);
    }

    /**
     * Linear search that needs both the type and an exact label match; it returns the first
     * matching id or -1, which callers treat as absent by checking for a value above 0.
     */
    private int getCategory(int catTypeId, String label) {
        for (CategoryModel cat : categoryList) {
            if (cat.getType() == catTypeId && cat.getLabel().equals(label))
                return cat.getId();
        }
        return -1;
    }

    /**
     * Searches only shops already loaded into shopsList, so an id not yet received gives null.
     */
    private static ThirdPartyModel getShop(int socid) {
        for (ThirdPartyModel model : shopsList) {
            if (model.getId() == socid)
                return model;
        }
        return null;
    }
    private static void setServersListPreference(Context context, ListPreference pref) {
        // The raw servers file is read as Java properties, where SERVER_ENTRIES holds the labels
        // and SERVER_VALUES the values, each comma-separated and paired by position. For example
        // "A,B" with "a,b" shows A stored as a. The loop length comes from the entries list.
        InputStream rawResource = context.getResources().openRawResource(R.raw.servers);
        Properties properties = new Properties();
        try {
            properties.load(rawResource);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] arrayEntries = properties.getProperty("SERVER_ENTRIES").split(",");
        String[] arrayValues = properties.getProperty("SERVER_VALUES").split(",");
        CharSequence[] entries = new String[arrayEntries.length];
        CharSequence[] entryValues = new String[arrayValues.length];
        for (int i = 0; i < arrayEntries.length; i++) {
            entries[i] = arrayEntries[i];
            entryValues[i] = arrayValues[i];
        }
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
    }

    private static void setShopsListPreference(ListPreference pref) {
        // With no list yet the preference keeps whatever entries its XML gives it.
        if (shopsList == null)
            return;
        CharSequence[] entries = new String[shopsList.size()];
        CharSequence[] entryValues = new String[shopsList.size()];
        int i = 0;
        for (ThirdPartyModel cust : shopsList) {
            entries[i] = cust.getName();
            // Values are shop ids as strings, so the selected value parses back to an int in the
            // shop change listener.
            entryValues[i] = Integer.toString(cust.getId());
            i ++;
        }
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
    }

    private static void setContactsListPreference(ListPreference pref) {
        if (contactList == null)
            return;
        CharSequence[] entries = new String[contactList.size()];
        CharSequence[] entryValues = new String[contactList.size()];
        int i = 0;
        for (Contact contact : contactList) {
            // Contacts are labelled by address; the id string is what gets stored.
            entries[i] = contact.getAddress();
            entryValues[i] = Integer.toString(contact.getId());
            i ++;
        }
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
    }

    private static void setTerminal(int socid) {
        // The terminal reply is handled and saved in handleResult under method "getTerminal".
        actionHandler.getTerminal(user.getToken(), socid);
    }
    private static void save_user() {
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Written under "user", the same key onCreate reads, so the next settings or main screen
        // sees the new socid.
        String json = gson.toJson(user);
        editor.putString("user", json);
        editor.apply();
        // The socid and contact_id copies are stored as strings and written only when positive;
        // otherwise any earlier value stays in place.
        if (user.getSocid() > 0) {
            editor.putString("socid", String.valueOf(user.getSocid())).apply();
        }
        if (user.getContact_id() > 0) {
            editor.putString("contact_id", String.valueOf(user.getContact_id())).apply();
        }
    }

    public static class HeaderFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The root screen placed into R.id.settings on first creation.
            setPreferencesFromResource(R.xml.header_preferences, rootKey);
        }
    }

    public static class ShopFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.shop_preferences);
            // Lists the loaded shops under the "socid" key.
            ListPreference pref = findPreference("socid");
            if(pref != null) {
                setShopsListPreference(pref);
            }
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is one of the id strings set by setShopsListPreference.
                    int socid = Integer.valueOf(String.valueOf(newValue));
                    ThirdPartyModel cust = getShop(socid);
                    EditTextPreference edt = findPreference("shopname");
                    // Shows the chosen shop's name in the read-only-looking shopname field when
                    // the shop is found in shopsList.
                    if (cust != null)
                        edt.setText(cust.getName());
                    // Only a positive id updates the user, saves it and requests the shop's
                    // terminal.
                    if (socid > 0) {
                        Log.d(TITLE_TAG, "socid b4=" + user.getSocid());
                        user.setSocid(socid);
                        Log.d(TITLE_TAG, "socid=" + user.getSocid());
                        save_user();
                        setTerminal(socid);
                    }
                    // Returning false tells the preference library not to store the value itself;
                    // save_user has already written "socid".
                    return false;
                }
            });
        }
    }

    public static class ContactFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.contact_preferences);
            // With no change listener, the library itself stores the chosen contact id under
            // "contact_id".
            ListPreference pref = findPreference("contact_id");
            if(pref != null) {
                setContactsListPreference(pref);
            }
        }
    }

    public static class SyncFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.sync_preferences, rootKey);
        }
    }

    public static class ServerFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.server_preferences);
            // The server choices come from the raw servers resource rather than from the server.
            ListPreference pref = findPreference("default_server");
            if(pref != null) {
                setServersListPreference(getContext(), pref);
            }
        }
    }
}
