// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Login, users, groups, shops, password change/reset, terminals, categories, third parties,
// contacts, projects and SRM (supplier) servers.
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

final class Users {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ErpServer s) {
        s.open("GET", "login", Users::login);
        s.open("POST", "login", Users::login);
        s.open("POST", "users/forgotpassword", Users::forgot);
        s.open("POST", "users/validatepassword", Users::validate);
        s.route("GET", "users/login/{login}", r -> out(byLogin(r.st, r.path.get("login"))));
        s.route("GET", "users/{id}/groups", Users::groups);
        s.route("GET", "users/{id}/shops", r -> r.st.need("users", r.pathInt("id"), "User").getAsJsonArray("shops").deepCopy());
        s.route("PUT", "users/{id}", Users::update);
        s.route("GET", "terminals", r -> {
            List<JsonObject> rows = r.q("socid") == null ? r.st.all("terminals") : r.st.where("terminals", "fk_soc", r.qInt("socid", 0));
            return Store.list(rows, r, null, null);
        });
        s.route("GET", "categories", r -> {
            List<JsonObject> rows = r.q("type") == null ? r.st.all("categories") : r.st.where("categories", "type", r.qInt("type", 0));
            return Store.list(rows, r, null, null);
        });
        s.route("GET", "thirdparties", Users::thirdparties);
        s.route("GET", "thirdparties/{id}", r -> thirdparty(r.st.need("thirdparties", r.pathInt("id"), "Thirdparty")));
        s.route("GET", "contacts", r -> {
            List<JsonObject> rows = r.st.all("contacts");
            if (r.q("thirdparty_ids") != null) {
                List<Integer> socs = Store.ids(r.q("thirdparty_ids"));
                rows = new java.util.ArrayList<>(rows);
                rows.removeIf(c -> !socs.contains(Store.id(c, "socid")));
            }
            return Store.list(rows, r, null, c -> contact(r.st, c));
        });
        s.route("GET", "contacts/{id}", r -> contact(r.st, r.st.need("contacts", r.pathInt("id"), "Contact")));
        s.route("GET", "projects", r -> Store.list(r.st.all("projects"), r, null, null));
        s.route("GET", "srmservers", r -> Store.list(r.st.all("srmservers"), r, null, null));
    }

    static JsonObject byLogin(Store st, String login) {
        JsonObject u = st.first("users", "login", login);
        if (u == null) throw new ErpServer.ApiError(404, "Not Found: user " + login + " not found");
        return u;
    }

    /** The user as the API shows it (no password, key, groups or shop list). */
    static JsonObject out(JsonObject u) {
        return Store.copyWithout(u, "pass", "api_key", "groups", "shops");
    }

    private static JsonElement login(ErpServer.Req r) {
        String login = r.arg("login"), pass = r.arg("password");
        JsonObject u = login == null ? null : r.st.first("users", "login", login);
        if (u == null || pass == null || !pass.equals(Store.str(u, "pass")) || Store.id(u, "statut") != 1) {
            throw new ErpServer.ApiError(403, "Access denied: wrong login or password");
        }
        JsonObject s = new JsonObject();
        s.addProperty("code", 200);
        s.addProperty("token", Store.str(u, "api_key"));
        // The entity is fixed at "1" here, whatever user signs in, while the login call of the
        // server this imitates returns the entity of the user who signed in.
        s.addProperty("entity", "1");
        s.addProperty("message", "Signed in as " + login + ": send this token in the DOLAPIKEY header of each request.");
        JsonObject o = new JsonObject();
        o.add("success", s);
        return o;
    }

    private static JsonElement groups(ErpServer.Req r) {
        JsonObject u = r.st.need("users", r.pathInt("id"), "User");
        JsonArray out = new JsonArray();
        for (JsonElement g : u.getAsJsonArray("groups")) {
            out.add(r.st.need("usergroups", g.getAsInt(), "Group").deepCopy());
        }
        return out;
    }

    /** PUT users/{id}: the app sends {"pass": "..."} to change the password. */
    private static JsonElement update(ErpServer.Req r) {
        JsonObject u = r.st.need("users", r.pathInt("id"), "User");
        if (Store.id(u, "id") != Store.id(r.user, "id") && Store.id(r.user, "admin") != 1) {
            throw new ErpServer.ApiError(403, "Forbidden: you may only change your own account");
        }
        String pass = Store.str(r.body, "pass");
        if (pass != null) {
            if (pass.isEmpty()) throw new ErpServer.ApiError(400, "Bad Request: the password can't be empty");
            u.addProperty("pass", pass);
        }
        return out(u);
    }

    /**
     * POST users/forgotpassword {"username"}: makes a new password and a 6-digit code, which a real
     * server would send by SMS/e-mail; this stand-in has no mail, so the reply's msg shows both.
     * The new password becomes active once users/validatepassword gets the code.
     */
    private static JsonElement forgot(ErpServer.Req r) {
        String name = Store.str(r.body, "username");
        JsonObject u = name == null ? null : r.st.first("users", "login", name);
        if (u == null && name != null) u = r.st.first("users", "email", name);
        if (u == null) throw new ErpServer.ApiError(404, "Not Found: no account for " + name);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String pass = "pw" + String.format("%06d", RANDOM.nextInt(1000000));
        String hash = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        JsonObject reset = new JsonObject();
        reset.addProperty("login", Store.str(u, "login"));
        reset.addProperty("code", code);
        reset.addProperty("pass", pass);
        r.st.resets.put(hash, reset);
        System.out.println("ERP stand-in: password reset for " + Store.str(u, "login") + ": code " + code + ", new password " + pass);
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("msg", "A code was sent to " + Store.str(u, "user_mobile") + " (test server: code " + code
                + ", new password " + pass + "). Enter the code to activate the new password.");
        o.addProperty("hash", hash);
        return o;
    }

    /** POST users/validatepassword {"pwdToken","login","passwordhash"}: activates the new password. */
    private static JsonElement validate(ErpServer.Req r) {
        String hash = Store.str(r.body, "passwordhash");
        JsonObject reset = hash == null ? null : r.st.resets.get(hash);
        if (reset == null) throw new ErpServer.ApiError(400, "Bad Request: no password reset pending for this request");
        if (!Store.str(reset, "login").equals(Store.str(r.body, "login")) || !Store.str(reset, "code").equals(Store.str(r.body, "pwdToken"))) {
            throw new ErpServer.ApiError(400, "Bad Request: wrong login or code");
        }
        r.st.resets.remove(hash);
        byLogin(r.st, Store.str(reset, "login")).addProperty("pass", Store.str(reset, "pass"));
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("msg", "Your new password is active. Sign in with it.");
        return o;
    }

    private static JsonElement thirdparties(ErpServer.Req r) {
        int mode = r.qInt("mode", 0);
        List<Integer> cats = Store.ids(r.q("category"));
        List<JsonObject> rows = new java.util.ArrayList<>(r.st.all("thirdparties"));
        rows.removeIf(t -> {
            int client = Store.id(t, "client");
            if (mode == 1 && client != 1 && client != 3) return true;
            if (mode == 2 && client != 2 && client != 3) return true;
            if (mode == 3 && client != 0) return true;
            if (mode == 4 && Store.id(t, "fournisseur") != 1) return true;
            if (!cats.isEmpty()) {
                for (JsonElement c : t.getAsJsonArray("categories")) if (cats.contains(c.getAsInt())) return false;
                return true;
            }
            return false;
        });
        return Store.list(rows, r, null, Users::thirdparty);
    }

    static JsonObject thirdparty(JsonObject t) {
        JsonObject o = Store.copyWithout(t, "categories");
        o.add("fk_account", Store.intOrNull(t, "fk_account"));
        o.add("fk_project", Store.intOrNull(t, "fk_project"));
        return o;
    }

    static String name(Store st, int socid) {
        JsonObject t = st.get("thirdparties", socid);
        return t == null ? "" : Store.str(t, "name");
    }

    static JsonObject contact(Store st, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("socname", name(st, Store.id(c, "socid")));
        for (String k : new String[]{"address", "zip", "town", "email", "phone_pro", "phone_mobile", "firstname", "lastname"}) {
            if (Store.str(o, k) == null) o.addProperty(k, "");
        }
        return o;
    }
}
