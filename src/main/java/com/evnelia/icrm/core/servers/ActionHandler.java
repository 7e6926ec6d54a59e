/*
 * Builds JSON request bodies for a remote business back end and starts one asynchronous HTTP task
 * per public call. The constructor creates a Conf from the context and server URL. Every public
 * method then assembles a fresh JsonObject, most of them beginning with the session token, and
 * resolves an endpoint key through conf.FullyQualifiedApi. It hands both to one of four private
 * senders, which choose the HTTP verb. Each sender wraps the body in a new HttpJsonPost along with
 * an action label, a param string, the context and the one callback given to the constructor, then
 * starts it. Methods return as soon as the task is started; nothing here waits for a reply or
 * enforces an order between calls.
 */
package com.evnelia.icrm.core.servers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.models.MeterReadingModel;
import com.evnelia.icrm.models.PurchaseOrderCart;
import com.evnelia.icrm.models.ReceptionModel;
import com.evnelia.icrm.models.SalesInvoice;
import com.evnelia.icrm.models.SalesOrderCart;
import com.evnelia.icrm.models.StockMovementModel;
import com.evnelia.icrm.models.TankReadingModel;
import com.evnelia.icrm.ui.business.CreateAndPaySalesInvoiceActivity;
import com.evnelia.icrm.ui.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no per-request state. Each call builds its own body and its own task, so one instance can
 * issue many requests in a row, and every one of them is given the same callback.
 */
public class ActionHandler {
    private static final String TAG = "ActionHandler";
    /**
     * Handed unchanged to every HttpJsonPost created below. The field is not final, so reassigning
     * it affects only tasks started afterwards.
     */
    AsyncTaskComplete callback;
    ProgressBar progressBar;
    /**
     * Kept only to pass on: to Conf in the constructor and to each HttpJsonPost.
     */
    private Context context;
    /**
     * Built once in the constructor. Every public method asks it for the endpoint URL through
     * FullyQualifiedApi, and the list calls also ask it for the page-size LIMIT.
     */
    private Conf conf;

    /**
     * serverUrl goes only into Conf; this class keeps no copy of it, so endpoint lookups depend
     * entirely on how conf was built here.
     */
    public ActionHandler(final String serverUrl, final Context context, AsyncTaskComplete callback) {
        this.callback = callback;
        this.context = context;
        conf = new Conf(context, serverUrl);
    }

    /**
     * DELETE sender. A new HttpJsonPost is made per call because an AsyncTask instance may be
     * executed only once. Plain execute() uses the platform's default executor, which on Honeycomb
     * and later runs such tasks one after another on a single background thread.
     */
    private void deleteJsonObject(JsonObject jsonObject, String url, String action, String param) {
        Log.d(TAG, "DELETE url=" + url + ", action=" + action);
        HttpJsonPost httpPost = new HttpJsonPost("DELETE", url, action, param, context, callback);
        httpPost.execute(jsonObject);
    }

    /**
     * PUT sender, reached only from change_pwd. It follows the same create-then-execute pattern,
     * so the task queues serially with GET and DELETE tasks.
     */
    private void putJsonObject(JsonObject jsonObject, String url, String action, String param) {
        Log.d(TAG, "PUT url=" + url + ", action=" + action);
        HttpJsonPost httpPost = new HttpJsonPost("PUT", url, action, param, context, callback);
        httpPost.execute(jsonObject);
    }

    /**
     * POST sender. It is the only sender that can bypass the serial default executor, so POSTs
     * from this class may run concurrently with each other.
     */
    private void postJsonObject(JsonObject jsonObject, String url, String action, String param) {
        Log.d(TAG, "POST url=" + url + ", action=" + action);
        HttpJsonPost httpPost = new HttpJsonPost("POST", url, action, param, context, callback);
        // HONEYCOMB_MR1 is API 12, so API 12 and below use plain execute(). Newer releases run
        // POSTs on THREAD_POOL_EXECUTOR, where they do not queue behind GET, PUT or DELETE tasks
        // started with execute() and may finish in any order.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            httpPost.execute(jsonObject);
        } else {
            httpPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
        }
    }

    /**
     * GET sender. The body object is passed to the task exactly as for the other verbs; how its
     * fields are placed on the request is left to HttpJsonPost. Like DELETE and PUT it uses plain
     * execute(), so on newer releases GETs run one at a time.
     */
    private void getJsonObject(JsonObject jsonObject, String url, String action, String param) {
        Log.d(TAG, "GET url=" + url + ", action=" + action);
        HttpJsonPost httpPost = new HttpJsonPost("GET", url, action, param, context, callback);
        httpPost.execute(jsonObject);
    }

    /**
     * @param server   is the server to authenticate to
     * @param username is a registered member to the server
     * @param password is the user' account password
     */
    public void login(String server, String username, String password) {
        // Unlike most calls here, the body has no token field, only the two credentials. The
        // server argument is not put in the body; it travels only as the task's param.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("login", username);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("LOGIN_URL"), "Login", server);
    }

    /**
     * Sends the same body to the same LOGIN_URL endpoint as login. It differs only in the action
     * label "remote_login" and in passing purpose as the param instead of a server.
     */
    public void remote_login(String server, String username, String password, String purpose) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("login", username);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("LOGIN_URL"), "remote_login", purpose);
    }

    /**
     * The caller's action string is used twice: as the body's "activity" field and as the task's
     * action label. The label therefore changes with each flow instead of being fixed. The param
     * is always the text "Sending".
     */
    public void confirmOTP(String token, String account, String otp, String action) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", account);
        jsonObject.addProperty("otp", otp);
        jsonObject.addProperty("activity", action);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("CONFIRM_OTP"), action, "Sending");
    }

    /**
     * Same shape as confirmOTP without the otp field. It reuses action both for "activity" and as
     * the label, and sends to the SEND_OTP endpoint.
     */
    public void sendOTP(String token, String account, String action) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", account);
        jsonObject.addProperty("activity", action);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("SEND_OTP"), action, "Sending");
    }

    /**
     * Sends only the token, as a POST labelled "activated"; the param is a fixed progress-style
     * message.
     */
    public void Activate(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("ACTIVATE"), "activated", "Getting your accounts\nPlease wait");
    }

    /**
     * Sends only the username, with no token, as a POST labelled "forgotPwd".
     */
    public void forgotPwd(String username) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("FORGOT_PWD"), "forgotPwd", "Getting your accounts\nPlease wait");
    }

    /**
     * The one PUT in this class. The numeric id is sent in the body as "id" and again, as text, as
     * the task's param.
     */
    public void change_pwd(String token, int id, String newpassword) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("pass", newpassword);
        putJsonObject(jsonObject, conf.FullyQualifiedApi("CHANGE_PWD"), "change_pwd", String.valueOf(id));
    }

    /**
     * The token goes under the key "pwdToken" rather than "token", next to the login and the
     * password hash. The hash is sent as given; this method does no hashing itself.
     */
    public void validate_pwd(String login, String token, String hash) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pwdToken", token);
        jsonObject.addProperty("login", login);
        jsonObject.addProperty("passwordhash", hash);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_PWD"), "validate_pwd", "Getting mmebr\nPlease wait");
    }

    /**
     * Looks a user up by login; the token and login are the whole body.
     */
    public void getUser(String login, String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("login", login);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("USER"), "getUser", "Getting mmebr\nPlease wait");
    }

    /**
     * Fetches the shops tied to one user id; the id is also passed as the param.
     */
    public void getUserShops(String token, int user_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", user_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("USER_SHOPS"), "getUserShops", String.valueOf(user_id));
    }

    /**
     * Same pattern as getUserShops, against the USER_GROUPS endpoint.
     */
    public void getUserGroups(String token, int user_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", user_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("USER_GROUPS"), "getUserGroups", String.valueOf(user_id));
    }

    /**
     * Asks for the ten invoices of one third party with the highest rowid first. The limit is
     * fixed at 10 here, unlike most list calls, which read LIMIT from conf.
     */
    public void getInvoices(String token, int socid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", 10);
        jsonObject.addProperty("thirdparty_ids", socid);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("INVOICES"), "getInvoices", "Getting \nPlease wait");
    }

    /**
     * The page size is conf.getPrefValue("LIMIT", ...) with the configured LIMIT passed as the
     * second argument; the same expression recurs in most list calls below. Orders are filtered by
     * contact_id and sorted by rowid, newest first.
     */
    public void getDriverOrders(String token, int user_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("contact_id", user_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDERS"), "getDriverOrders", "Getting \nPlease wait");
    }

    /**
     * The id is a long here, sent as "id" and as the param. notrigger is sent as 0 on every call.
     */
    public void markOrderAsDelivered(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("notrigger", 0);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("MARK_DELIVERED"), "markOrderAsDelivered", String.valueOf(id));
    }

    /**
     * Same as markOrderAsDelivered but with an int id and no notrigger field, against
     * MARK_INVOICED.
     */
    public void markOrderAsBilled(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("MARK_INVOICED"), "markOrderAsBilled", String.valueOf(id));
    }

    /**
     * The order id goes under the key "orderid", not "id"; it is also the param.
     */
    public void createInvoiceFromOrder(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("orderid", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("CREATE_INVOICE"), "createInvoiceFromOrder", String.valueOf(id));
    }

    /**
     * Sends the same body as getDriverOrders to the SALES_ORDERS endpoint, filtered by contact_id.
     * It reports under the label "getPurchaseOrders", which is also what getPurchaseOrders uses
     * for the PURCHASE_ORDERS endpoint, so the label alone does not show which of the two produced
     * a result.
     */
    public void getPurchaseOrdersByContact(String token, int contact_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("contact_id", contact_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDERS"), "getPurchaseOrders", "Getting \nPlease wait");
    }

    /**
     * The project id is concatenated into sqlfilters. For example, fk_projet 42 gives
     * "fk_projet=42"; the column name has no "t." prefix here.
     */
    public void getPurchaseOrders(String token, int fk_projet) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("sqlfilters", "fk_projet=" + fk_projet);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PURCHASE_ORDERS"), "getPurchaseOrders", "Getting \nPlease wait");
    }

    /**
     * Issued as an HTTP DELETE; the long id is sent in the body and as the param.
     */
    public void deleteSalesOrder(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        deleteJsonObject(jsonObject, conf.FullyQualifiedApi("DELETE_SALES_ORDER"), "deleteSalesOrder", String.valueOf(id));
    }

    /**
     * Carries the warehouse as "idwarehouse". The two-argument overload below omits that field and
     * leaves the body with only token and id.
     */
    public void validateSalesOrder(String token, int id, int warehouse) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("idwarehouse", warehouse);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_SALES_ORDER"), "validateSalesOrder", String.valueOf(id));
    }

    /**
     * Same endpoint and label as the three-argument version, without any warehouse field.
     */
    public void validateSalesOrder(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_SALES_ORDER"), "validateSalesOrder", String.valueOf(id));
    }

    /**
     * Both dates are turned into strings by DateHelper.getDateStrFromTime from their epoch
     * milliseconds. Calling getTime() on a null Date throws NullPointerException, so the order
     * must have both an order date and a delivery date set.
     */
    public void postSalesOrder(String token, SalesOrderCart order) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("socid", order.getSocid());
        jsonObject.addProperty("ref_client", order.getRef_client());
        jsonObject.addProperty("date", DateHelper.getDateStrFromTime(order.getOrderDate().getTime()));
        jsonObject.addProperty("delivery_date", DateHelper.getDateStrFromTime(order.getDeliveryDate().getTime()));
        Gson gson = new Gson();
        // Gson serialises the line list with its default field naming, so the line class's field
        // names become the JSON keys. A null list makes toJsonTree return JsonNull, and
        // getAsJsonArray then throws IllegalStateException; an empty list is sent as [].
        JsonArray jsonArray = gson.toJsonTree(order.getOrderLines()).getAsJsonArray();
        jsonObject.add("lines", jsonArray);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDERS"), "postSalesOrder", String.valueOf(order.getSocid()));
    }

    /**
     * A long id is sent as "id" and repeated as the param, against VALIDATE_PURCHASE_ORDER.
     */
    public void validatePurchaseOrder(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_PURCHASE_ORDER"), "validatePurchaseOrder", String.valueOf(id));
    }

    /**
     * The order id goes under the camel-case key "orderId", and the param is a fixed message
     * rather than the id.
     */
    public void getDispatchedLines(String token, int order_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("orderId", order_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PO_DISPATCHED_LINES"), "getDispatchedLines", "Getting \nPlease wait");
    }

    /**
     * DELETE of one reception, whose id is also the param.
     */
    public void deleteReception(String token, long receptionId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", receptionId);
        deleteJsonObject(jsonObject, conf.FullyQualifiedApi("DELETE_PO_RECEPTIONS"), "deleteReception", String.valueOf(receptionId));
    }

    /**
     * A reception list is scoped by the origin and origin_id pair, so the caller must pass both.
     * The list is sorted by rowid, newest first, and capped by the configured LIMIT.
     */
    public void getPurchaseOrderReceptions(String token, int origin_id, String origin) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("origin_id", origin_id);
        jsonObject.addProperty("origin", origin);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PO_RECEPTIONS"), "getPurchaseOrderReceptions", "Getting \nPlease wait");
    }

    /**
     * Takes the reception's id and a supplier reference; both are sent as they are, and the id is
     * also the param.
     */
    public void createPurchaseInvoiceFromReception(String token, long reception_id, String ref_supplier) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", reception_id);//id of the reception entry
        jsonObject.addProperty("ref_supplier", ref_supplier);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("PO_RECEPTION_CREATE_INVOICE"), "createPurchaseInvoiceFromReception", String.valueOf(reception_id));
    }

    /**
     * Reads ReceptionModel's fields directly. date_reception must be non-null, because getTime()
     * is called on it. The lines come from getLinesFromCartModel and follow the same Gson rules as
     * in postSalesOrder, so a null list throws.
     */
    public void postReception(String token, ReceptionModel receptionModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("socid", receptionModel.socid);
        jsonObject.addProperty("origin", receptionModel.origin);
        jsonObject.addProperty("ref_supplier", receptionModel.ref_supplier);
        jsonObject.addProperty("origin_id", receptionModel.origin_id);//order id
        jsonObject.addProperty("fk_project", receptionModel.fk_project);
        jsonObject.addProperty("shipping_method_id", receptionModel.shipping_method_id);
        jsonObject.addProperty("note_private", receptionModel.note_private);
        jsonObject.addProperty("date_reception", DateHelper.getDateStrFromTime(receptionModel.date_reception.getTime()));
        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(receptionModel.getLinesFromCartModel()).getAsJsonArray();
        jsonObject.add("lines", jsonArray);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("PO_RECEPTIONS"), "postReception", String.valueOf(receptionModel.socid));
    }

    /**
     * Validation with notrigger fixed at 0; the id is sent in the body and as the param.
     */
    public void validateReception(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("notrigger", 0);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_PO_RECEPTIONS"), "validateReception", String.valueOf(id));
    }

    /**
     * Sends only token and id to PO_RECEPTION_SET_INVOICED.
     */
    public void setReceptionAsBilled(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("PO_RECEPTION_SET_INVOICED"), "setReceptionAsBilled", String.valueOf(id));
    }

    /**
     * Unlike the other order lists, this one sorts by t.date_commande rather than rowid, newest
     * first, and filters by thirdparty_ids.
     */
    public void getSalesOrders(String token, int socid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.date_commande");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("thirdparty_ids", socid);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDERS"), "getSalesOrders", "Getting \nPlease wait");
    }

    /**
     * HTTP DELETE for one purchase order; the long id is also the param.
     */
    public void deletePurchaseOrder(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        deleteJsonObject(jsonObject, conf.FullyQualifiedApi("DELETE_PURCHASE_ORDER"), "deletePurchaseOrder", String.valueOf(id));
    }

    /**
     * Only a delivery date is sent, formatted by DateHelper; there is no order date field. The
     * lines array is logged at debug level before the request starts.
     */
    public void postPurchaseOrder(String token, PurchaseOrderCart order) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("socid", order.socid);
        jsonObject.addProperty("fk_project", order.fk_project);
        jsonObject.addProperty("delivery_date", DateHelper.getDateStrFromTime(order.deliveryDate.getTime()));
        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(order.getLines()).getAsJsonArray();
        jsonObject.add("lines", jsonArray);
        Log.d(TAG, jsonArray.toString());
        postJsonObject(jsonObject, conf.FullyQualifiedApi("PURCHASE_ORDERS"), "postPurchaseOrder", String.valueOf(order.socid));
    }


    /**
     * Defaults the fifth argument to "external", so callers that give no source add an external
     * contact.
     */
    public void addOrderContact(String token, int orderId, int contact_id, String type) {
        addOrderContact(token, orderId, contact_id, type, "external");
    }

    /**
     * The argument named internal carries the source value, for example "external" or "internal",
     * and is sent under the key "internal".
     */
    public void addOrderContact(String token, int orderId, int contact_id, String type, String internal) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", orderId);
        jsonObject.addProperty("contactid", contact_id);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("internal", internal);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("ADD_SALES_ORDER_CONTACT"), "addOrderContact", String.valueOf(orderId));
    }

    /**
     * Asks for DRIVER contacts from the internal source, reported under the label
     * "loadDriverContacts".
     */
    public void loadDriverContacts(String token, int orderId) {
        loadOrderContacts(token, "loadDriverContacts", orderId, "DRIVER", "internal");
    }

    /**
     * Starts two independent GETs, one for external SHIPPING contacts and one for internal
     * SALESREPFOLL contacts. Each has its own label, so the callback gets two separate results for
     * one call.
     */
    public void loadShippingContacts(String token, int orderId) {
        loadShippingContactsExternal(token, orderId);
        loadShippingContactsInternal(token, orderId);
    }

    public void loadShippingContactsExternal(String token, int orderId) {
        loadOrderContacts(token, "loadShippingContactsExternal", orderId, "SHIPPING", "external");
    }

    public void loadShippingContactsInternal(String token, int orderId) {
        loadOrderContacts(token, "loadShippingContactsInternal", orderId, "SALESREPFOLL", "internal");
    }

    /**
     * Sends no type or source filter, so every contact of the order is requested, under the fixed
     * label "loadOrderContacts".
     */
    public void loadOrderContacts(String token, int orderId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", orderId);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDER_CONTACTS"), "loadOrderContacts", String.valueOf(orderId));
    }

    /**
     * Filters by type only. The caller's label becomes the action label, which lets several
     * contact queries share the SALES_ORDER_CONTACTS endpoint while reporting under different
     * names.
     */
    public void loadOrderContacts(String token, String label, int orderId, String type) { //type - e.g. SHIPPING, DRIVER, SALESREPFOLL
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", orderId);
        jsonObject.addProperty("type", type);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDER_CONTACTS"), label, String.valueOf(orderId));
    }

    /**
     * Adds the source filter on top of type; all the named contact loaders above end up here.
     */
    public void loadOrderContacts(String token, String label, int orderId, String type, String source) { //source - internal or external
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", orderId);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("source", source);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_ORDER_CONTACTS"), label, String.valueOf(orderId));
    }

    /**
     * The category value is a fixed string sent exactly as written, so it must match the server's
     * category text character for character.
     */
    public void getProducts(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("category", "MERCHADISE");
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PRODUCTS"), "getProducts", "Getting \nPlease wait");
    }

    /**
     * tracker is not part of the request body. It travels only as the task's param, while ref
     * alone selects the product.
     */
    public void getProductByRef(String token, String ref, int tracker) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("ref", ref);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("GET_PRODUCT"), "getProductByRef", String.valueOf(tracker));
    }

    /**
     * Fetches purchase prices for one product id, which is also the param.
     */
    public void loadPurchasePrices(String token, int productId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", productId);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PRODUCTS_BP"), "loadPurchasePrices", String.valueOf(productId));
    }

    /**
     * modulepart is fixed to "product", so the id is read as a product id.
     */
    public void loadDocuments(String token, int productID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("modulepart", "product");
        jsonObject.addProperty("id", productID);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("DOCUMENTS"), "loadDocuments", String.valueOf(productID));
    }

    /**
     * Delegates to loadImages with modulepart "product"; the product id is used only as the param.
     */
    public void loadProductImages(String token, String original_file, int productId) {
        loadImages("loadProductImages", token, "product", original_file, productId);
    }

    /**
     * Delegates to loadImages with modulepart "facture"; the invoice id is used only as the param.
     */
    public void loadInvoicePDF(String token, String original_file, int invoiceId) {
        loadImages("loadInvoicePDF", token, "facture", original_file, invoiceId);
    }

    /**
     * The file is chosen by modulepart plus original_file alone. itemId never enters the body and
     * is passed only as the task's param.
     */
    public void loadImages(String action, String token, String modulepart, String original_file, int itemId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("modulepart", modulepart);
        jsonObject.addProperty("original_file", original_file);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("DOWNLOADS"), action, String.valueOf(itemId));
    }

    /**
     * Lists contacts of one third party, whose id is also the param.
     */
    public void loadContacts(String token, int socid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("thirdparty_ids", socid);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("CONTACTS"), "loadContacts", String.valueOf(socid));
    }

    /**
     * Fetches a single contact by id.
     */
    public void getContact(String token, int contact_id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", contact_id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("CONTACTS_GET"), "getContact", String.valueOf(contact_id));
    }

    /**
     * The param "-1" here, as in the other token-only lookups below, stands where no single record
     * id applies.
     */
    public void getPaymentModes(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PAYMENT_TYPES"), "getPaymentModes", String.valueOf(-1));
    }

    /**
     * Sorted by invoice date t.datef, newest first, filtered by third party and capped by LIMIT.
     */
    public void getSalesInvoices(String token, int socid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.datef");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("thirdparty_ids", socid);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_INVOICE"), "getSalesInvoices", "Getting \nPlease wait");
    }

    /**
     * The date is sent as epoch seconds by integer division of milliseconds, for example 90500 ms
     * becomes 90. postSalesOrder sends a formatted date string instead. A null date throws
     * NullPointerException.
     */
    public void postInvoice(String token, SalesInvoice salesInvoice) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("socid", salesInvoice.socid);
        jsonObject.addProperty("date", salesInvoice.date.getTime() / 1000L);
        jsonObject.addProperty("cond_reglement_id", salesInvoice.cond_reglement_id);
        jsonObject.addProperty("mode_reglement_id", salesInvoice.mode_reglement_id);
        jsonObject.addProperty("fk_account", salesInvoice.fk_account);//bank account
        jsonObject.addProperty("fk_project", salesInvoice.fk_project);
        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(salesInvoice.getLines()).getAsJsonArray();
        jsonObject.add("lines", jsonArray);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("SALES_INVOICE"), "postInvoice", String.valueOf(salesInvoice.socid));
    }

    /**
     * Builds the same invoice fields as postInvoice, but nests them under "invoice". The warehouse
     * sits on the outer object beside the token, and track is sent only as the param.
     */
    public void postValidatePayInvoice(String token, SalesInvoice salesInvoice, int wareHouse, int track) {
        JsonObject request_data = new JsonObject();
        request_data.addProperty("socid", salesInvoice.socid);
        request_data.addProperty("date", salesInvoice.date.getTime() / 1000L);
        request_data.addProperty("cond_reglement_id", salesInvoice.cond_reglement_id);
        request_data.addProperty("mode_reglement_id", salesInvoice.mode_reglement_id);
        request_data.addProperty("fk_account", salesInvoice.fk_account);//bank account
        request_data.addProperty("fk_project", salesInvoice.fk_project);
        Gson gson = new Gson();
        JsonArray jsonArray = gson.toJsonTree(salesInvoice.getLines()).getAsJsonArray();
        request_data.add("lines", jsonArray);
        // the token goes on the outer object, the invoice itself is nested
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.add("invoice", request_data);
        jsonObject.addProperty("idwarehouse", wareHouse);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("CREATE_VALIDATE_PAY_INVOICE"), "postValidatePayInvoice", String.valueOf(track));
    }

    /**
     * Validates one sales invoice against the given warehouse; the invoice id is the param.
     */
    public void validateInvoice(String token, int invoiceId, int warehouse) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", invoiceId);
        jsonObject.addProperty("idwarehouse", warehouse);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_INVOICE"), "validateInvoice", String.valueOf(invoiceId));
    }

    /**
     * closepaidinvoices is passed through as a string, and datepaye is sent as epoch seconds, so a
     * null datepaye throws NullPointerException.
     */
    public void enterInvoicePayment(String token, int id, Date datepaye, int paymentid, String closepaidinvoices, int accountid) {
        // Create payment corresponding to invoice
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("datepaye", datepaye.getTime() / 1000L);
        jsonObject.addProperty("paymentid", paymentid);
        jsonObject.addProperty("closepaidinvoices", closepaidinvoices);
        jsonObject.addProperty("accountid", accountid);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("ENTER_INVOICE_PAYMENT"), "enterInvoicePayment", String.valueOf(id));
    }

    /**
     * It reports under the label "enterInvoicePayment" with param "-1". The label is the same one
     * the single-payment call uses, so the label alone does not distinguish the two.
     */
    public void enterInvoicePaymentDistributed(String token, ArrayList<CreateAndPaySalesInvoiceActivity.InvoicePayment> arrayofamounts, Date datepaye, int paymentid, String closepaidinvoices, int accountid) {
        // Create multiple payments for multiple invoices
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        Gson gson = new Gson();
        // Each InvoicePayment is serialised by Gson with its field names as keys. A null list
        // throws IllegalStateException from getAsJsonArray.
        JsonArray jsonArray = gson.toJsonTree(arrayofamounts).getAsJsonArray();
        jsonObject.add("arrayofamounts", jsonArray);
        // datepaye is sent in epoch seconds, as for single payments.
        jsonObject.addProperty("datepaye", datepaye.getTime() / 1000L);
        jsonObject.addProperty("paymentid", paymentid);
        jsonObject.addProperty("closepaidinvoices", closepaidinvoices);
        jsonObject.addProperty("accountid", accountid);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("ENTER_INVOICE_PAYMENT_DISTRIBUTED"), "enterInvoicePayment", "-1");
    }

    /**
     * Looks up a terminal by third-party id, sent as "socid" and as the param.
     */
    public void getTerminal(String token, int socid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("socid", socid);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("TERMINALS"), "getTerminal", String.valueOf(socid));
    }

    /**
     * mode 1 combined with a category id; the category is also the param. getShop uses the same
     * mode 1 for a single record.
     */
    public void getShops(String token, int cat) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("mode", 1);
        jsonObject.addProperty("category", cat);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("LIST_THIRD_PARTY"), "getShops", String.valueOf(cat));
    }

    /**
     * The caller's label becomes the action label, so getVendor, getShop and plain getThirdParty
     * share GET_THIRD_PARTY but report differently.
     */
    public void getThirdParty(String token, int id, int mode, String label) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("mode", mode);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("GET_THIRD_PARTY"), label, String.valueOf(id));
    }

    /**
     * Uses the default label "getThirdParty".
     */
    public void getThirdParty(String token, int id, int mode) {
        getThirdParty(token, id, mode, "getThirdParty");
    }

    /**
     * mode 4 is the same mode getSuppliers uses for its list.
     */
    public void getVendor(String token, int socid) {
        getThirdParty(token, socid, 4, "getVendor");
    }

    /**
     * mode 1 matches the mode getShops uses for its list.
     */
    public void getShop(String token, int socid) {
        getThirdParty(token, socid, 1, "getShop");
    }

    /**
     * Token-only list request with param "-1".
     */
    public void getWarehouses(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("WAREHOUSES"), "getWarehouses", String.valueOf(-1));
    }

    /**
     * Token-only list request with param "-1".
     */
    public void getBankAccounts(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("BANK_ACCOUNTS"), "getBankAccounts", String.valueOf(-1));
    }

    /**
     * Token-only list request with param "-1".
     */
    public void getProjects(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PROJECTS"), "getProjects", String.valueOf(-1));
    }

    /**
     * Token-only list request with param "-1".
     */
    public void getCategories(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("CATEGORY"), "getCategories", String.valueOf(-1));
    }

    /**
     * The filter matches the literal text 'Banking', the same text bankingTransfer sends as its
     * description. Entries are sorted by dateo, newest first, and the account id is sent as "id"
     * and as the param.
     */
    public void getBankings(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("sortfield", "dateo");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("sqlfilters", "label='Banking'");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        getJsonObject(jsonObject, conf.FullyQualifiedApi("BANKINGS"), "getBankings", String.valueOf(id));
    }

    /**
     * The description is always "Banking", and the date goes as epoch seconds. The amount is the
     * boxed Double as given.
     */
    public void bankingTransfer(String token, int bankaccount_from_id, int bankaccount_to_id, Date date, Double amount) {
        // Transfer funds between two bank accounts
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("bankaccount_from_id", bankaccount_from_id);
        jsonObject.addProperty("bankaccount_to_id", bankaccount_to_id);
        jsonObject.addProperty("date", date.getTime() / 1000L);
        jsonObject.addProperty("description", "Banking");
        jsonObject.addProperty("amount", amount);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("BANKING_TRANSFER"), "bankingTransfer", "-1");
    }

    /**
     * The filter string is sent verbatim as sqlfilters; callers must supply a complete expression.
     */
    public void getAccountingAccount(String token, String filter) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sqlfilters", filter);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("ACCOUNTINGACCOUNT"), "getAccountingAccount", String.valueOf(-1));
    }

    /**
     * expenseAccount is a string sent as accountancy_code. cashAccount is an int sent as
     * fk_account and reused as the param. The date is in epoch seconds.
     */
    public void postExpense(String token, int cashAccount, String expenseAccount, Date dateExpense, String label, int type_payment, int fk_project, Double amount) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("datep", dateExpense.getTime() / 1000L);
        jsonObject.addProperty("amount", amount);
        jsonObject.addProperty("label", label);
        jsonObject.addProperty("accountancy_code", expenseAccount);
        jsonObject.addProperty("fk_account", cashAccount);
        jsonObject.addProperty("sens", 0);//expenses
        jsonObject.addProperty("type_payment", type_payment);
        jsonObject.addProperty("fk_project", fk_project);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("EXPENSES"), "postExpense", String.valueOf(cashAccount));
    }

    /**
     * The cash account id is concatenated into the filter, for example 5 gives "b.fk_account=5".
     * Results are sorted by t.datep, newest first.
     */
    public void getExpenses(String token, int fk_account_cash) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sqlfilters", "b.fk_account=" + fk_account_cash);
        jsonObject.addProperty("sortfield", "t.datep");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        getJsonObject(jsonObject, conf.FullyQualifiedApi("EXPENSES"), "getExpenses", String.valueOf(fk_account_cash));
    }

    /**
     * HTTP DELETE for one expense; the long id is the param.
     */
    public void deleteExpense(String token, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        deleteJsonObject(jsonObject, conf.FullyQualifiedApi("DELETE_EXPENSES"), "deleteExpense", String.valueOf(id));
    }

    public void getSuppliers(String token) { //List->3rd parties, mode=suppliers,4
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("mode", 4);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("LIST_THIRD_PARTY"), "getSuppliers", String.valueOf(-1));
    }

    /**
     * Both ids are concatenated into one filter. For example, warehouse 3 and product 7 give
     * "t.fk_entrepot=3 AND t.fk_product=7". Only the warehouse id is used as the param.
     */
    public void getStockMovements(String token, int fk_entrepot, int fk_product) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.rowid");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("sqlfilters", "t.fk_entrepot=" + fk_entrepot + " AND t.fk_product=" + fk_product);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("STOCK_MOVEMENTS"), "getStockMovements", String.valueOf(fk_entrepot));
    }

    /**
     * Lists stock held in one warehouse, whose id is sent as "id" and as the param.
     */
    public void getStocks(String token, int warehouseId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", warehouseId);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("WAREHOUSE_STOCKS"), "getStocks", String.valueOf(warehouseId));
    }

    /**
     * price is always sent as 0. noOfItems is not part of the body; it is passed only as the
     * param.
     */
    public void postStock(String token, StockMovementModel item, int noOfItems) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("product_id", item.getProduct_id());
        jsonObject.addProperty("warehouse_id", item.getWarehouse_id());
        jsonObject.addProperty("qty", item.getQty());
        jsonObject.addProperty("movementcode", item.getInventorycode());// inventorycode type
        jsonObject.addProperty("movementlabel", item.getLabel()); // label of movement
        jsonObject.addProperty("price", 0);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("STOCK_MOVEMENTS"), "postStock", String.valueOf(noOfItems));
    }

    /**
     * Sorts on two keys, both descending. Readings sharing a doc_date therefore come out highest
     * rowid first.
     */
    public void getMeterReadings(String token, int fk_soc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.doc_date,t.rowid");
        jsonObject.addProperty("sortorder", "DESC,DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("sqlfilters", "t.fk_soc=" + fk_soc);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("METERS"), "getMeterReadings", String.valueOf(fk_soc));
    }

    /**
     * Same sort as getMeterReadings with limit 1, so at most the single newest reading of the
     * third party is returned.
     */
    public void getLastMeterReadings(String token, int fk_soc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.doc_date,t.rowid");
        jsonObject.addProperty("sortorder", "DESC,DESC");
        jsonObject.addProperty("limit", 1);
        jsonObject.addProperty("sqlfilters", "t.fk_soc=" + fk_soc);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("METERS"), "getLastMeterReadings", String.valueOf(fk_soc));
    }

    /**
     * The comparison is strictly less than the formatted date. For example, with fk_soc 5 the
     * filter reads "t.fk_soc=5 AND t.doc_date <'…'", so a reading stamped exactly at that value is
     * excluded. It reports under the same label as getLastMeterReadings.
     */
    public void getLastMeterReadingsByDate(String token, Date date, int fk_soc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.doc_date");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", 1);
        jsonObject.addProperty("sqlfilters", "t.fk_soc=" + fk_soc + " AND t.doc_date <'" + DateHelper.getDateStrFromTime(date.getTime()) + "'");
        getJsonObject(jsonObject, conf.FullyQualifiedApi("METERS"), "getLastMeterReadings", String.valueOf(fk_soc));
    }

    public void postMeterReadings(String token, MeterReadingModel item) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("ref", item.getRef());
        jsonObject.addProperty("fk_soc", item.getFk_soc());
        // doc_date is sent as epoch seconds, and a null date throws NullPointerException.
        jsonObject.addProperty("doc_date", item.getDoc_date().getTime() / 1000);
        // Formatted in Locale.US, so the value is sent as, for example, "12.50" in every locale.
        jsonObject.addProperty("meter_1", String.format(Locale.US, "%.2f", item.getMeter_1()));
        // meter_2 and meter_3 are sent only when positive, so zero or negative values are left out
        // of the body entirely. When present they are raw numbers, not formatted strings like
        // meter_1.
        if (item.getMeter_2() > 0)
            jsonObject.addProperty("meter_2", item.getMeter_2());
        if (item.getMeter_3() > 0)
            jsonObject.addProperty("meter_3", item.getMeter_3());
        // The quantity fields are formatted the same way as meter_1, with two decimals and half-up
        // rounding, so 3.14159 is sent as "3.14" and 7.5 as "7.50".
        jsonObject.addProperty("qty", String.format(Locale.US, "%.2f", item.getQty()));
        jsonObject.addProperty("qty_cash", String.format(Locale.US, "%.2f", item.getQty_cash()));
        jsonObject.addProperty("qty_mpesa", String.format(Locale.US, "%.2f", item.getQty_mpesa()));
        jsonObject.addProperty("qty_waste", String.format(Locale.US, "%.2f", item.getQty_waste()));
        jsonObject.addProperty("amt_variation", String.format(Locale.US, "%.2f", item.getAmt_variation()));

        // New readings are always posted with status 0; the reading's own id is used only as the
        // param.
        jsonObject.addProperty("status", 0);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("METERS"), "postMeterReadings", String.valueOf(item.getId()));
    }

    public void getSRMServers(String token, int host_type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        // host_type is concatenated into the filter and also used as the param.
        jsonObject.addProperty("sqlfilters", "t.host_type=" + host_type);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SRM_SERVERS"), "getSRMServers", String.valueOf(host_type));
    }

    public void makeOrder(String token, long poId, Date date, String comment) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", poId);
        // The date goes as epoch seconds and methode is fixed at 4.
        jsonObject.addProperty("date", date.getTime() / 1000L);
        jsonObject.addProperty("methode", 4);
        // comment must not be null, since isEmpty() is called on it; an empty string leaves the
        // field out of the body.
        if (!comment.isEmpty())
            jsonObject.addProperty("comment", comment);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("MAKE_PURCHASE_ORDER"), "makeOrder", String.valueOf(poId));
    }

    /**
     * Links a meter reading to an invoice through origin "invoice" and origin_id. track is not in
     * the body; it is passed only as the param.
     */
    public void linkInvoiceToMeterReading(String token, int meter_reading_id, int invoice_id, int track) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", meter_reading_id);
        jsonObject.addProperty("origin", "invoice");
        jsonObject.addProperty("origin_id", invoice_id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("LINK_METER_TO_OBJECTS"), "linkInvoiceToMeterReading", String.valueOf(track));
    }

    public void getPurchaseInvoices(String token, int fk_project) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.datef");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        // The project id is concatenated into the filter, for example 42 gives "t.fk_projet=42".
        // Results are sorted by invoice date, newest first.
        jsonObject.addProperty("sqlfilters", "t.fk_projet=" + fk_project);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("PURCHASE_INVOICE"), "getPurchaseInvoices", "Getting \nPlease wait");
    }

    /**
     * Validates one purchase invoice against a warehouse; the invoice id is the param.
     */
    public void validatePurchaseInvoice(String token, int invoiceId, int warehouse) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", invoiceId);
        jsonObject.addProperty("idwarehouse", warehouse);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_PURCHASE_INVOICE"), "validatePurchaseInvoice", String.valueOf(invoiceId));
    }

    /**
     * HTTP DELETE for one purchase invoice, with an int id.
     */
    public void deletePurchaseInvoice(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        deleteJsonObject(jsonObject, conf.FullyQualifiedApi("DELETE_PURCHASE_INVOICE"), "deletePurchaseInvoice", String.valueOf(id));
    }

    /**
     * limit is sent as the string "1" rather than a number. It shares the common sender below, so
     * the result arrives under the label "getTankReadings" like a full list.
     */
    public void getLastTankReadings(String token, String filter) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.date_creation");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", "1");
        jsonObject.addProperty("sqlfilters", filter);
        getTankReadings(jsonObject);
    }

    /**
     * Same sort as getLastTankReadings but capped by the configured LIMIT. The filter is inserted
     * as given.
     */
    public void getTankReadings(String token, String filter) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.date_creation");
        jsonObject.addProperty("sortorder", "DESC");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        jsonObject.addProperty("sqlfilters", filter);
        getTankReadings(jsonObject);
    }

    /**
     * The single exit for every tank-reading query; all of them use the TANK_READINGS endpoint and
     * the label "getTankReadings".
     */
    public void getTankReadings(JsonObject jsonObject) {
        getJsonObject(jsonObject, conf.FullyQualifiedApi("TANK_READINGS"), "getTankReadings", "Getting \nPlease wait");
    }

    /**
     * Builds the filter from the tank id, for example 9 gives "t.fk_tank=9".
     */
    public void getTankReadings(String token, int fk_tank) {
        getTankReadings(token, "t.fk_tank=" + fk_tank);
    }

    /**
     * Narrows to readings with reading_type 'O' and status 1 for the tank, for example
     * "t.fk_tank=9 AND t.reading_type='O' AND t.status=1".
     */
    public void getTankOpeningReadings(String token, int fk_tank) {
        getTankReadings(token, "t.fk_tank=" + fk_tank + " AND t.reading_type='O' AND t.status=1");
    }

    public void postTankReading(String token, TankReadingModel tankReadingModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("fk_tank", tankReadingModel.getFk_tank());
        jsonObject.addProperty("height", tankReadingModel.getHeight());
        // doc_date is sent as epoch seconds and must be non-null.
        jsonObject.addProperty("doc_date", tankReadingModel.getDoc_date().getTime() / 1000);
        jsonObject.addProperty("reading_type", tankReadingModel.getReading_type());
        // fk_tank_reading is sent only when positive, so zero leaves the field out of the body.
        if (tankReadingModel.getFk_tank_reading() > 0)
            jsonObject.addProperty("fk_tank_reading", tankReadingModel.getFk_tank_reading());
        jsonObject.addProperty("meter_reading", tankReadingModel.getMeter_reading());
        jsonObject.addProperty("status", tankReadingModel.getStatus());
        // The tank id, not the reading's own id, is used as the param.
        postJsonObject(jsonObject, conf.FullyQualifiedApi("TANK_READINGS"), "postTankReading", String.valueOf(tankReadingModel.getFk_tank()));
    }

    public void getTanks(String token, String filter) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("sortfield", "t.date_creation");
        jsonObject.addProperty("sortorder", "DESC");
        // filter must be non-null, since equals is called on it. An empty string sends no
        // sqlfilters at all, so every tank up to the limit is requested.
        if (!filter.equals("")) jsonObject.addProperty("sqlfilters", filter);
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        getJsonObject(jsonObject, conf.FullyQualifiedApi("TANKS"), "getTanks", "Getting \nPlease wait");
    }

    /**
     * Fetches one tank by id from GET_TANKS, which is a separate endpoint from the TANKS list.
     */
    public void getTank(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        getJsonObject(jsonObject, conf.FullyQualifiedApi("GET_TANKS"), "getTank", String.valueOf(id));
    }

    /**
     * POSTs the reading id to VALIDATE_TANK_READINGS; the id is also the param.
     */
    public void validateTankReading(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("VALIDATE_TANK_READINGS"), "validateTankReading", String.valueOf(id));
    }

    public void getShippingMethods(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        // active is sent as the string "1", not a number, along with the configured LIMIT.
        jsonObject.addProperty("active", "1");
        jsonObject.addProperty("limit", conf.getPrefValue("LIMIT", conf.getConfigValue("LIMIT")));
        getJsonObject(jsonObject, conf.FullyQualifiedApi("SHIPPING_METHODS"), "getShippingMethods", "Getting \nPlease wait");
    }

    /**
     * Closes a reception with notrigger fixed at 0; the int id is also the param.
     */
    public void setReceptionClosed(String token, int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("notrigger", 0);
        postJsonObject(jsonObject, conf.FullyQualifiedApi("PO_RECEPTION_SET_CLOSED"), "setReceptionClosed", String.valueOf(id));
    }
}
