/*
 * Runs one HTTP request off the main thread and hands a uniform JSON result to a callback, along
 * with the caller's action and param strings. The caller supplies a method, a URL template and a
 * JsonObject. A "token" entry becomes an API-key header. Entries that match URL placeholders are
 * filled into the path. The remaining entries go out as query parameters for GET and DELETE, or as
 * a JSON body for POST and PUT. The reply is wrapped with a numeric "success" code, a "msg", and
 * either a "value" or an "error" entry.
 */
package com.evnelia.icrm.core.servers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evnelia.icrm.ui.util.StringHelper;
import com.evnelia.icrm.ui.util.TagFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A simple task to post a JSON Object to a URL, the result will be delivered back to the caller asynchronously.
 */
public class HttpJsonPost extends AsyncTask<JsonObject, Integer, JsonObject> {

    private static final String TAG = "HttpJsonPost";
    private ProgressBar progressBar;
    /**
     * Compared as an exact string, so only "GET", "DELETE", "POST" and "PUT" issue a request. Any
     * other value, lowercase included, sends nothing.
     */
    private String method;
    private String url;
    /**
     * Raw "Name: value" header lines, starting with the JSON content type. postJsonObject appends
     * the API-key line before sending.
     */
    private List<String> headers;
    private AsyncTaskComplete callback;
    /**
     * action and param play no part in building the request. They are only echoed to the callback
     * and written to log lines.
     */
    private String action;
    private Context context;
    private String param;

    public HttpJsonPost(String method, String url, String action, String params, Context context,
                        AsyncTaskComplete callback) {
        this.context= context;
        this.method= method;
        this.url = url;
        this.callback = callback;
        this.action = action;
        this.param = params;
        headers = new ArrayList<>();
        headers.add("Content-Type: application/json");
    }

    public HttpJsonPost(String method, String url, String action, String params, Context context,
                        AsyncTaskComplete callback, Collection<String> headers) {
        this( method, url,  action,  params, context, callback);
        // Extra headers follow the content-type line, in the order the collection iterates.
        this.headers.addAll(headers);
    }

    @Override
    protected JsonObject doInBackground(JsonObject... params) {
        // Only the first object passed to execute is sent.
        return postJsonObject(params[0]);
    }

    @Override
    protected void onPostExecute(JsonObject result) {

        // AsyncTask runs this on the main thread once the background request has ended. A
        // JSONException thrown by the callback is printed and not propagated.
        try {
            Log.d(TAG, "calling back with action="+ action+ " param="+ param);
            this.callback.handleResult(result, action,param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs the URL, with its placeholders already filled in, with the entries left over to send
     * as query parameters or as the body.
     */
    public class BuiltURL{
        String url;
        JsonObject params = new JsonObject();

        public BuiltURL(String url, JsonObject params) {
            this.url = url;
            this.params = params;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public JsonObject getParams() {
            return params;
        }

        public void setParams(JsonObject params) {
            this.params = params;
        }
    }

    /**
     * Keys named as placeholders in the URL are substituted, URL-encoded, into the path, and all
     * other keys except "token" become params. Primitive values go in as their plain text, so a
     * value "7" fills a "7" placeholder.
     */
    private BuiltURL buildUrl(String url, JsonObject jsonObject){
        TagFormat urlFormat = TagFormat.from(url);
        List<String> placeholders = StringHelper.getPlaceholders(url);

        JsonObject params = new JsonObject();
        if(jsonObject.size() >0){
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if(!entry.getKey().equals("token")){
                    if(placeholders.contains(entry.getKey())){
                        // Non-primitive values are serialized and stripped of quotes before
                        // encoding, so an array ["a","b"] becomes [a,b] and then %5Ba%2Cb%5D.
                        urlFormat.with(entry.getKey(), Uri.encode(entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString().replaceAll("\"","")));
                    }else if(entry.getValue().isJsonPrimitive()){
                        // getAsString turns numbers and booleans into strings, so a value 5 is
                        // later sent as "5".
                        params.addProperty(entry.getKey(), entry.getValue().getAsString() );
                    }else{
                        params.add(entry.getKey(),entry.getValue());
                    }
                }
            }
        }
        return new BuiltURL(urlFormat.format(), params);
    }


    private JsonObject postJsonObject(JsonObject jsonObject) {
        JsonObject json = new JsonObject();
        // Default failure result. Later paths only overwrite fields of this object, so every
        // object returned from here carries "success" and "msg".
        json.addProperty("success", -1);
        json.addProperty("msg", "Unknown error");
        HttpResponse result = null;
        try {
            // An absent or empty token adds no header. When present, the header goes onto this
            // task's list and is sent by whichever method branch runs below.
            if(jsonObject.has("token") && !jsonObject.get("token").getAsString().isEmpty()){
                //add dolibarr auth header
                String tokenHeader = "DOLAPIKEY: "+jsonObject.get("token").getAsString();
                headers.add(tokenHeader);
            }

            BuiltURL builturl = buildUrl(url,jsonObject);

            // Query parameters built here are used only by GET and DELETE. POST and PUT send to
            // the URL without them and put the same entries in the body instead.
            Uri.Builder bld = Uri.parse(builturl.getUrl()).buildUpon();
            for (Map.Entry<String, JsonElement> entry : builturl.getParams().entrySet()) {
                if(!entry.getKey().equals("token")){
                    bld.appendQueryParameter(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString().replaceAll("\"",""));
                }
            }

            String uri = bld.build().toString();
            // The array is sized to the list, so toArray fills it in place.
            String[] headerArray = new String[headers.size()];

            if( method.equals("GET")){
                HttpRequest request = new HttpRequest(uri);
                result =  request.withHeaders(headers.toArray(headerArray))
                        .prepare()
                        .sendAndReadString();
            }  else if( method.equals("DELETE")){
                HttpRequest request = new HttpRequest(uri);
                result =  request.withHeaders(headers.toArray(headerArray))
                        .prepare(HttpRequest.Method.DELETE)
                        .sendAndReadString();
            }    else if( method.equals("POST") ){
                HttpRequest request = new HttpRequest(builturl.getUrl());
                // Removes "token" from the JsonObject the caller passed to execute, so the
                // caller's object no longer holds it afterwards.
                jsonObject.remove("token");
                String body = builturl.getParams().toString();
                Log.d(TAG, "url="+builturl.getUrl());
                Log.d(TAG, "data =" +body);
                result =  request.withHeaders(headers.toArray(headerArray))
                        .prepare(HttpRequest.Method.POST)
                        .withData(body)
                        .sendAndReadString(); //POST
            }   else if( method.equals("PUT") ){
                HttpRequest request = new HttpRequest(builturl.getUrl());
                jsonObject.remove("token");
                String body =builturl.getParams().toString();

                result =  request.withHeaders(headers.toArray(headerArray))
                        .prepare(HttpRequest.Method.PUT)
                        .withData(body)
                        .sendAndReadString();

            }
        } catch (Exception e) {
            // Setup or transport failure: success stays -1 and msg becomes the exception message.
            Log.e(TAG, " postJsonObject :" + e.getMessage(), e);
            json.addProperty("msg", e.getMessage());
            return json;
        }

        try {
            // Any response code below 400 is treated as a good response.
            if( result != null && result.getResponseCode() < 400 ) {
                Log.i(TAG, "Good result from:" + url + " param=" + param);
                Log.i(TAG, "Good result ->" + result.toString() );
                // This placeholder stays in place if the body parses to JSON null, since none of
                // the three type checks below matches.
                json.addProperty("value", "Not Known");
                // A good status with an empty body is still reported as a failure, with success -1
                // and value -1.
                if (result.getText().isEmpty()) {
                    json.addProperty("success", -1);
                    json.addProperty("msg", "Server error: Empty response from server.");
                    json.addProperty("value", -1);
                    return json;
                } else {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement jsonTree = parser.parse(result.getText());
                        // success 1 means the body parsed. value holds the object, the array or
                        // the primitive's text, so a body of 42 gives value "42".
                        json.addProperty("success", 1);
                        json.addProperty("msg", "Successful");
                        if (jsonTree.isJsonObject()) {
                            JsonObject jsonObj = jsonTree.getAsJsonObject();
                            json.add("value", jsonObj);
                        }
                        if (jsonTree.isJsonArray()) {
                            JsonArray jsonArray = jsonTree.getAsJsonArray();
                            json.add("value", jsonArray);
                        }
                        if (jsonTree.isJsonPrimitive()) {
                            String jsonPrimitive = jsonTree.getAsString();
                            json.addProperty("value", jsonPrimitive);
                        }
                    } catch (Exception e) {
                        // -4 marks a good status whose body could not be parsed; msg carries the
                        // response's string form.
                        json.addProperty("success", -4);
                        json.addProperty("msg", result.toString());
                    }

                    return json;
                }
            } else {
                // Reached when the method matched no branch and result stayed null; the default -1
                // "Unknown error" result is returned.
                if( result == null ) {
                    Log.i(TAG, "Null result /" + action + " ->");
                    return json;
                }
                Log.i(TAG, "Error result /"+ action+" ->"+ result.toString());
                // For error statuses, success holds the HTTP code itself, e.g. 404, which is
                // distinct from 1 and from the negative internal codes.
                json.addProperty("success", result.getResponseCode());
                try{
                    JsonParser parser = new JsonParser();
                    JsonElement jsonTree = parser.parse(result.getText());
                    if(jsonTree.isJsonObject()){
                        JsonObject jsonObj = jsonTree.getAsJsonObject();
                        json.add("error", jsonObj);
                        // msg is taken from error.message in bodies shaped like
                        // {"error":{"message":"..."}}. A JSON-null error member leaves msg as
                        // "Unknown error".
                        if(!jsonObj.get("error").isJsonNull()){
                            json.addProperty("msg",  jsonObj.get("error").getAsJsonObject().get("message").getAsString() );
                        }
                        return json;
                    } else{
                        //Error is not a JSON object
                        if(jsonTree.isJsonArray()){
                            JsonArray  jsonArray = jsonTree.getAsJsonArray();
                            json.add("error", jsonArray);
                            json.addProperty("msg", jsonArray.toString() );
                        }
                        // A string or number body becomes msg directly, and no error entry is
                        // added.
                        if(jsonTree.isJsonPrimitive()){
                            String jsonPrimitive =  jsonTree.getAsString();
                            json.addProperty("msg", jsonPrimitive);
                        }
                    }

                }catch (JsonSyntaxException e) {
                    json.addProperty("msg", result.toString() );
                }
                return json;
            }

        } catch (JsonSyntaxException e) {
            // These handlers cover failures while reading the response. They replace msg and keep
            // success at whatever value was set last.
            Log.e(TAG, e.getMessage(), e);
            json.addProperty("msg", "JsonSyntax Error:" + e.getMessage() );
            return json;
        }catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            json.addProperty("msg", "Error occured:" + e.getMessage() );
            return json;
        }
    }



}
