/*
 * Callback contract through which an asynchronous request hands back its JSON result, together
 * with the action and parameter strings it was started with.
 */
package com.evnelia.icrm.core.servers;

import com.google.gson.JsonObject;

import org.json.JSONException;

public interface AsyncTaskComplete {
    void handleResult(JsonObject result, String action, String param) throws JSONException;
}
