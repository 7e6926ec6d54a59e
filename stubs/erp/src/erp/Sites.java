// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Site modules of the ERP: meter readings (linked to invoices), tanks and tank readings.
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Tank reading types: 1 = opening, 2 = delivery/dip, 3 = closing (refers to an opening reading).
 * The app asks for opening readings with reading_type='O', read here as type 1.
 */
final class Sites {

    static final int OPENING = 1;

    static void register(ErpServer s) {
        s.route("GET", "meterreadings", r -> Store.list(r.st.all("meterreadings"), r, null, null));
        s.route("POST", "meterreadings", Sites::postMeterReading);
        s.route("POST", "meterreadings/{id}/link", r -> {
            JsonObject m = r.st.need("meterreadings", r.pathInt("id"), "Meter reading");
            String origin = Store.str(r.body, "origin");
            int originId = Store.id(r.body, "origin_id");
            if (!"invoice".equals(origin) && !"facture".equals(origin)) throw new ErpServer.ApiError(400, "Bad Request: can only link an invoice");
            r.st.need("invoices", originId, "Invoice");
            JsonObject link = new JsonObject();
            link.addProperty("origin", "facture");
            link.addProperty("origin_id", originId);
            m.getAsJsonArray("links").add(link);
            return ErpServer.success("Invoice " + originId + " linked to meter reading " + Store.str(m, "ref"));
        });
        s.route("GET", "tanks", r -> Store.list(r.st.all("tanks"), r, null, t -> tank(r.st, t)));
        s.route("GET", "tanks/{id}", r -> tank(r.st, r.st.need("tanks", r.pathInt("id"), "Tank")));
        s.route("GET", "tankreadings", r -> {
            String f = r.q("sqlfilters");
            if (f != null) r.query.put("sqlfilters", f.replaceAll("reading_type\\s*=\\s*'O'", "reading_type=" + OPENING));
            return Store.list(r.st.all("tankreadings"), r, null, null);
        });
        s.route("POST", "tankreadings", Sites::postTankReading);
        s.route("POST", "tankreadings/{id}/validate", r -> {
            JsonObject t = r.st.need("tankreadings", r.pathInt("id"), "Tank reading");
            if (Store.id(t, "status") != 0) throw new ErpServer.ApiError(400, "Bad Request: tank reading " + Store.str(t, "ref") + " is already validated");
            Store.status(t, 1);
            return ErpServer.success("Tank reading " + Store.str(t, "ref") + " validated");
        });
    }

    private static JsonElement num(JsonObject b, String k, boolean required) {
        Double d = Store.parseNum(Store.str(b, k));
        if (d == null && required) throw new ErpServer.ApiError(400, "Bad Request: " + k + " must be a number");
        return d == null ? JsonNull.INSTANCE : Store.n(d);
    }

    private static JsonElement postMeterReading(ErpServer.Req r) {
        JsonObject b = r.body;
        JsonObject soc = r.st.need("thirdparties", Store.id(b, "fk_soc"), "Thirdparty");
        JsonObject m = new JsonObject();
        m.addProperty("ref", Store.str(b, "ref") == null ? "" : Store.str(b, "ref"));
        m.addProperty("fk_soc", Store.id(soc, "id"));
        JsonObject terminal = r.st.first("terminals", "fk_soc", String.valueOf(Store.id(soc, "id")));
        m.add("fk_project", terminal != null ? new JsonPrimitive(Store.id(terminal, "fk_project")) : Store.intOrNull(soc, "fk_project"));
        m.addProperty("doc_date", Store.secs(Store.str(b, "doc_date"), Store.now()));
        m.add("meter_1", num(b, "meter_1", true));
        m.add("meter_2", num(b, "meter_2", false));
        m.add("meter_3", num(b, "meter_3", false));
        for (String k : new String[]{"qty", "qty_cash", "qty_mpesa", "qty_waste", "amt_variation"}) {
            m.add(k, b.has(k) ? num(b, k, true) : Store.n(0));
        }
        m.addProperty("status", Store.id(b, "status"));
        m.addProperty("date_creation", Store.now());
        m.add("links", new JsonArray());
        if (m.get("ref").getAsString().isEmpty()) m.addProperty("ref", Store.id(soc, "id") + "-" + Store.dateStr(m.get("doc_date").getAsLong()));
        return new JsonPrimitive(r.st.insert("meterreadings", m));
    }

    private static JsonObject tank(Store st, JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject last = null;
        for (JsonObject tr : st.where("tankreadings", "fk_tank", Store.id(t, "id"))) {
            if (last == null || later(tr, last, "doc_date")) last = tr;
        }
        o.add("lastTankReading", last == null ? JsonNull.INSTANCE : last.deepCopy());
        JsonObject order = null;
        for (JsonObject po : st.all("supplierorders")) {
            if (Store.id(po, "fk_project") != Store.id(t, "fk_project")) continue;
            if (order == null || later(po, order, "date")) order = po;
        }
        o.add("lastOrder", order == null ? JsonNull.INSTANCE : Sales.order(order));
        return o;
    }

    private static boolean later(JsonObject a, JsonObject b, String dateField) {
        double da = Store.num(a, dateField, 0), db = Store.num(b, dateField, 0);
        return da != db ? da > db : Store.id(a, "id") > Store.id(b, "id");
    }

    /** The volume in a tank at a height: capacity x height / tank height, within 0..capacity. */
    private static double volume(JsonObject tank, double height) {
        double h = Store.num(tank, "height", 0), cap = Store.num(tank, "capacity", 0);
        return h <= 0 ? 0 : Store.round(Math.max(0, Math.min(cap, cap * height / h)));
    }

    private static JsonElement postTankReading(ErpServer.Req r) {
        JsonObject b = r.body;
        JsonObject tank = r.st.need("tanks", Store.id(b, "fk_tank"), "Tank");
        int type = Store.id(b, "reading_type");
        if (type < 1 || type > 3) throw new ErpServer.ApiError(400, "Bad Request: reading_type must be 1, 2 or 3");
        JsonObject t = new JsonObject();
        t.addProperty("fk_tank", Store.id(tank, "id"));
        double height = Store.num(b, "height", -1);
        if (height < 0) throw new ErpServer.ApiError(400, "Bad Request: height must be a number, 0 or more");
        t.add("height", Store.n(height));
        t.add("volume", Store.n(volume(tank, height)));
        t.addProperty("doc_date", Store.secs(Store.str(b, "doc_date"), Store.now()));
        t.addProperty("date_creation", Store.now());
        t.addProperty("reading_type", type);
        int opening = Store.id(b, "fk_tank_reading");
        if (opening > 0) {
            JsonObject o = r.st.need("tankreadings", opening, "Tank reading");
            if (Store.id(o, "fk_tank") != Store.id(tank, "id") || Store.id(o, "reading_type") != OPENING) {
                throw new ErpServer.ApiError(400, "Bad Request: tank reading " + opening + " is not an opening reading of this tank");
            }
        }
        t.add("fk_tank_reading", opening > 0 ? new JsonPrimitive(opening) : JsonNull.INSTANCE);
        t.add("meter_reading", num(b, "meter_reading", false).isJsonNull() ? Store.n(0) : num(b, "meter_reading", false));
        Store.status(t, Store.id(b, "status"));
        int id = r.st.insert("tankreadings", t);
        t.addProperty("ref", Store.ref("TR", id));
        return new JsonPrimitive(id);
    }

    static void complete(Store st) {
        for (JsonObject m : st.all("meterreadings")) {
            for (String k : new String[]{"meter_2", "meter_3", "fk_project"}) Store.def(m, k, null);
            for (String k : new String[]{"qty", "qty_cash", "qty_mpesa", "qty_waste", "amt_variation", "status"}) Store.def(m, k, 0);
            Store.def(m, "date_creation", Store.num(m, "doc_date", 0));
            if (!m.has("links")) m.add("links", new JsonArray());
        }
        for (JsonObject t : st.all("tankreadings")) {
            JsonObject tank = st.need("tanks", Store.id(t, "fk_tank"), "Tank");
            Store.def(t, "volume", volume(tank, Store.num(t, "height", 0)));
            Store.def(t, "fk_tank_reading", null);
            Store.def(t, "meter_reading", 0);
            Store.def(t, "date_creation", Store.num(t, "doc_date", 0));
            if (!t.has("status")) Store.status(t, 0);
        }
    }
}
