// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Supplier orders (validate, make order, dispatched lines), receptions (validate into stock,
// close, bill, supplier invoice from a reception) and supplier invoices.
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the supplier-order, reception and supplier-invoice routes on the server. Each handler
 * looks its row up in the shared Store with need, which raises an ApiError for an unknown id, and
 * moves the row's statut forward only from the states it checks. New rows are built from the
 * request body, get their lines through Store.lines, are inserted, and then receive defaults from
 * the matching norm method; complete runs the same norm methods over every stored row. Validating
 * or deleting a reception recomputes the linked order's statut from the quantities on its
 * validated receptions, once the order has been ordered: 4 when partly received, 5 when fully
 * received, 3 when none.
 */
final class Purchases {

    private static final Map<String, String> DATE_FIELDS = Map.of("date_commande", "date", "datef", "date", "fk_soc", "socid");

    static void register(ErpServer s) {
        s.route("GET", "supplierorders", r -> Store.list(r.st.all("supplierorders"), r, DATE_FIELDS, Sales::order));
        s.route("POST", "supplierorders", Purchases::postOrder);
        s.route("DELETE", "supplierorders/{id}", r -> {
            r.st.remove("supplierorders", Store.id(r.st.need("supplierorders", r.pathInt("id"), "Supplier order"), "id"));
            return ErpServer.success("Supplier order deleted");
        });
        s.route("POST", "supplierorders/{id}/validate", r -> {
            JsonObject o = r.st.need("supplierorders", r.pathInt("id"), "Supplier order");
            if (Store.id(o, "statut") != 0) throw new ErpServer.ApiError(400, "Bad Request: supplier order " + Store.str(o, "ref") + " is not a draft");
            o.addProperty("ref", Store.ref("CF", Store.id(o, "id")));
            o.addProperty("date_valid", Store.now());
            Store.status(o, 1);
            return ErpServer.success("Order validated (Ref=" + Store.str(o, "ref") + ")");
        });
        s.route("POST", "supplierorders/{id}/makeorder", r -> {
            JsonObject o = r.st.need("supplierorders", r.pathInt("id"), "Supplier order");
            int st = Store.id(o, "statut");
            if (st != 1 && st != 2) throw new ErpServer.ApiError(400, "Bad Request: supplier order " + Store.str(o, "ref") + " must be validated or approved");
            o.addProperty("date_commande", Store.secs(Store.str(r.body, "date"), Store.now()));
            o.addProperty("methode_commande_id", Store.id(r.body, r.body.has("method") ? "method" : "methode"));
            if (Store.str(r.body, "comment") != null) o.addProperty("note_private", Store.str(r.body, "comment"));
            Store.status(o, 3);
            return ErpServer.success("Order has been ordered");
        });
        s.route("GET", "supplierorders/{orderId}/dispatched", Purchases::dispatched);
        s.route("GET", "receptions", Purchases::receptions);
        s.route("POST", "receptions", Purchases::postReception);
        s.route("DELETE", "receptions/{id}", r -> {
            JsonObject rec = r.st.need("receptions", r.pathInt("id"), "Reception");
            r.st.remove("receptions", Store.id(rec, "id"));
            updateOrderStatus(r.st, Store.id(rec, "origin_id"));
            return ErpServer.success("Reception deleted");
        });
        s.route("POST", "receptions/{id}/validate", Purchases::validateReception);
        s.route("POST", "receptions/{id}/close", r -> {
            JsonObject rec = r.st.need("receptions", r.pathInt("id"), "Reception");
            Store.status(rec, 2);
            return reception(rec);
        });
        s.route("POST", "receptions/{id}/setinvoiced", r -> {
            JsonObject rec = r.st.need("receptions", r.pathInt("id"), "Reception");
            rec.addProperty("billed", 1);
            Store.status(rec, 2);
            return reception(rec);
        });
        s.route("POST", "receptions/{id}/createinvoice", Purchases::invoiceFromReception);
        s.route("GET", "supplierinvoices", r -> Store.list(r.st.all("supplierinvoices"), r, DATE_FIELDS, i -> invoice(r.st, i)));
        s.route("POST", "supplierinvoices/{id}/validate", r -> {
            JsonObject inv = r.st.need("supplierinvoices", r.pathInt("id"), "Supplier invoice");
            if (Store.id(inv, "statut") != 0) throw new ErpServer.ApiError(400, "Bad Request: supplier invoice " + Store.str(inv, "ref") + " is not a draft");
            inv.addProperty("ref", Store.ref("SI", Store.id(inv, "id")));
            Store.status(inv, 1);
            r.st.invoicePdf(inv, "invoice_supplier", Users.name(r.st, Store.id(inv, "socid")));
            return ErpServer.success("Supplier invoice " + Store.str(inv, "ref") + " validated");
        });
        s.route("DELETE", "supplierinvoices/{id}", r -> {
            r.st.remove("supplierinvoices", Store.id(r.st.need("supplierinvoices", r.pathInt("id"), "Supplier invoice"), "id"));
            return ErpServer.success("Supplier invoice deleted");
        });
    }

    // ---- supplier orders ----------------------------------------------------------------------

    static void normOrder(Store st, JsonObject o) {
        st.lines(o, o.getAsJsonArray("lines"), "supplierorderlines");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            String ref = Store.str(l, "ref_supplier") != null ? Store.str(l, "ref_supplier") : Store.str(l, "ref_fourn");
            if (ref == null) ref = Catalog.supplierRef(st, Store.id(l, "fk_product"), Store.id(o, "socid"));
            l.addProperty("ref_supplier", ref == null ? "" : ref);
        }
        Store.def(o, "ref", "(PROV" + Store.id(o, "id") + ")");
        Store.def(o, "ref_supplier", null);
        Store.def(o, "date", Store.now());
        Store.def(o, "date_commande", null);
        Store.def(o, "delivery_date", "");
        Store.def(o, "fk_project", null);
        Store.def(o, "billed", 0);
        Store.def(o, "entity", 1);
        Store.def(o, "note_private", "");
        if (!o.has("status")) Store.status(o, Store.id(o, "statut"));
    }

    private static JsonElement postOrder(ErpServer.Req r) {
        JsonObject soc = r.st.need("thirdparties", Store.id(r.body, "socid"), "Thirdparty");
        if (Store.id(soc, "fournisseur") != 1) throw new ErpServer.ApiError(400, "Bad Request: " + Store.str(soc, "name") + " is not a supplier");
        JsonObject o = new JsonObject();
        o.addProperty("socid", Store.id(soc, "id"));
        o.add("fk_project", Store.intOrNull(r.body, "fk_project"));
        o.addProperty("date", Store.now());
        String delivery = Store.str(r.body, "delivery_date");
        if (delivery != null && !delivery.isEmpty()) o.addProperty("delivery_date", Store.secs(delivery, 0));
        Store.status(o, 0);
        JsonArray lines = r.body.has("lines") && r.body.get("lines").isJsonArray() ? r.body.getAsJsonArray("lines") : new JsonArray();
        r.st.lines(o, lines, "supplierorderlines");
        int id = r.st.insert("supplierorders", o);
        normOrder(r.st, o);
        return new JsonPrimitive(id);
    }

    /** Quantity received per product of a supplier order, over its receptions. */
    private static Map<Integer, Double> received(Store st, int orderId, boolean validatedOnly) {
        Map<Integer, Double> qty = new LinkedHashMap<>();
        for (JsonObject rec : st.all("receptions")) {
            if (Store.id(rec, "origin_id") != orderId || validatedOnly && Store.id(rec, "statut") < 1) continue;
            for (JsonElement e : rec.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                qty.merge(Store.id(l, "fk_product"), Store.num(l, "qty", 0), Double::sum);
            }
        }
        return qty;
    }

    private static JsonElement dispatched(ErpServer.Req r) {
        int orderId = Store.id(r.st.need("supplierorders", r.pathInt("orderId"), "Supplier order"), "id");
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Double> e : received(r.st, orderId, false).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("fk_commande", orderId);
            o.addProperty("fk_product", e.getKey());
            o.add("qty", Store.n(e.getValue()));
            out.add(o);
        }
        return out;
    }

    /** 4 (received partially) or 5 (received completely) from the validated receptions; back to 3 when none. */
    private static void updateOrderStatus(Store st, int orderId) {
        JsonObject o = st.get("supplierorders", orderId);
        if (o == null || Store.id(o, "statut") < 3) return;
        Map<Integer, Double> got = received(st, orderId, true);
        boolean any = false, all = true;
        Map<Integer, Double> ordered = new LinkedHashMap<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            ordered.merge(Store.id(l, "fk_product"), Store.num(l, "qty", 0), Double::sum);
        }
        for (Map.Entry<Integer, Double> e : ordered.entrySet()) {
            double q = got.getOrDefault(e.getKey(), 0.0);
            any |= q > 0;
            all &= q >= e.getValue();
        }
        Store.status(o, !any ? 3 : all ? 5 : 4);
    }

    // ---- receptions ---------------------------------------------------------------------------

    private static String origin(String o) {
        return o == null ? null : o.equals("supplierorder") || o.equals("commande_fournisseur") ? "order_supplier" : o;
    }

    static void normReception(Store st, JsonObject rec) {
        st.lines(rec, rec.getAsJsonArray("lines"), "receptionlines");
        Store.def(rec, "ref", "(PROV" + Store.id(rec, "id") + ")");
        Store.def(rec, "origin", "order_supplier");
        Store.def(rec, "ref_supplier", null);
        Store.def(rec, "fk_project", null);
        Store.def(rec, "note_private", "");
        Store.def(rec, "shipping_method_id", 0);
        Store.def(rec, "date_reception", Store.now());
        Store.def(rec, "date_creation", Store.now());
        Store.def(rec, "entrepot_id", null);
        Store.def(rec, "billed", 0);
        Store.def(rec, "entity", 1);
        if (!rec.has("status")) Store.status(rec, Store.id(rec, "statut"));
    }

    static JsonObject reception(JsonObject rec) {
        return rec.deepCopy();
    }

    private static JsonElement receptions(ErpServer.Req r) {
        List<JsonObject> rows = new ArrayList<>(r.st.all("receptions"));
        if (r.q("origin_id") != null) rows.removeIf(o -> Store.id(o, "origin_id") != r.qInt("origin_id", 0));
        if (r.q("origin") != null) rows.removeIf(o -> !origin(r.q("origin")).equals(Store.str(o, "origin")));
        return Store.list(rows, r, DATE_FIELDS, Purchases::reception);
    }

    /** POST receptions: lines name supplier-order lines (fk_commandefourndet) and a warehouse. */
    private static JsonElement postReception(ErpServer.Req r) {
        JsonObject po = r.st.need("supplierorders", Store.id(r.body, "origin_id"), "Supplier order");
        if (Store.id(po, "statut") < 1) throw new ErpServer.ApiError(400, "Bad Request: supplier order " + Store.str(po, "ref") + " is a draft");
        JsonArray src = new JsonArray();
        int warehouse = 0;
        JsonArray in = r.body.has("lines") && r.body.get("lines").isJsonArray() ? r.body.getAsJsonArray("lines") : new JsonArray();
        for (JsonElement e : in) {
            JsonObject l = e.getAsJsonObject();
            int poLine = Store.id(l, "fk_commandefourndet");
            JsonObject pl = null;
            for (JsonElement pe : po.getAsJsonArray("lines")) if (Store.id(pe.getAsJsonObject(), "id") == poLine) pl = pe.getAsJsonObject();
            if (pl == null) throw new ErpServer.ApiError(400, "Bad Request: line " + poLine + " is not a line of supplier order " + Store.str(po, "ref"));
            int wh = Store.id(r.st.need("warehouses", Store.id(l, "fk_entrepot"), "Warehouse"), "id");
            if (warehouse == 0) warehouse = wh;
            JsonObject c = new JsonObject();
            c.addProperty("fk_product", Store.id(pl, "fk_product"));
            c.add("qty", Store.n(Store.num(l, "qty", 0)));
            c.add("subprice", pl.get("subprice"));
            c.add("tva_tx", pl.get("tva_tx"));
            c.addProperty("fk_entrepot", wh);
            c.addProperty("fk_commandefourndet", poLine);
            c.addProperty("qty_asked", Store.num(pl, "qty", 0).intValue());
            c.addProperty("ref_supplier", Store.str(pl, "ref_supplier"));
            src.add(c);
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("socid", Store.id(r.body, "socid") > 0 ? Store.id(r.body, "socid") : Store.id(po, "socid"));
        rec.addProperty("origin", "order_supplier");
        rec.addProperty("origin_id", Store.id(po, "id"));
        rec.add("fk_project", Store.id(r.body, "fk_project") > 0 ? Store.intOrNull(r.body, "fk_project") : po.get("fk_project"));
        rec.addProperty("ref_supplier", Store.str(r.body, "ref_supplier"));
        rec.addProperty("shipping_method_id", Store.id(r.body, "shipping_method_id"));
        rec.addProperty("note_private", Store.str(r.body, "note_private") == null ? "" : Store.str(r.body, "note_private"));
        rec.addProperty("date_reception", Store.secs(Store.str(r.body, "date_reception"), Store.now()));
        rec.add("entrepot_id", warehouse > 0 ? new JsonPrimitive(warehouse) : com.google.gson.JsonNull.INSTANCE);
        Store.status(rec, 0);
        r.st.lines(rec, src, "receptionlines");
        int id = r.st.insert("receptions", rec);
        normReception(r.st, rec);
        return new JsonPrimitive(id);
    }

    private static JsonElement validateReception(ErpServer.Req r) {
        JsonObject rec = r.st.need("receptions", r.pathInt("id"), "Reception");
        if (Store.id(rec, "statut") != 0) throw new ErpServer.ApiError(400, "Bad Request: reception " + Store.str(rec, "ref") + " is not a draft");
        int id = Store.id(rec, "id");
        rec.addProperty("ref", Store.ref("RCP", id));
        Store.status(rec, 1);
        for (JsonElement e : rec.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            int wh = Store.id(l, "fk_entrepot") > 0 ? Store.id(l, "fk_entrepot") : Store.id(rec, "entrepot_id");
            Catalog.move(r.st, Store.id(l, "fk_product"), wh, Store.num(l, "qty", 0), "Reception " + Store.str(rec, "ref") + " validated",
                    null, "reception", id, Store.num(l, "subprice", 0));
        }
        updateOrderStatus(r.st, Store.id(rec, "origin_id"));
        return reception(rec);
    }

    // ---- supplier invoices --------------------------------------------------------------------

    static void normInvoice(Store st, JsonObject inv) {
        st.lines(inv, inv.getAsJsonArray("lines"), "supplierinvoicelines");
        Store.def(inv, "ref", "(PROV" + Store.id(inv, "id") + ")");
        Store.def(inv, "ref_supplier", null);
        Store.def(inv, "date", Store.now());
        Store.def(inv, "datef", Store.num(inv, "date", 0));
        Store.def(inv, "fk_project", null);
        Store.def(inv, "fk_account", null);
        Store.def(inv, "mode_reglement_id", null);
        Store.def(inv, "last_main_doc", null);
        Store.def(inv, "paye", 0);
        Store.def(inv, "entity", 1);
        if (!inv.has("status")) Store.status(inv, Store.id(inv, "statut"));
        JsonObject mode = st.get("payment_types", Store.id(inv, "mode_reglement_id"));
        inv.addProperty("mode_reglement_code", mode == null ? null : Store.str(mode, "code"));
        inv.add("remaintopay", Store.n(Store.id(inv, "paye") == 1 ? 0 : Store.num(inv, "total_ttc", 0)));
    }

    static JsonObject invoice(Store st, JsonObject inv) {
        JsonObject c = inv.deepCopy();
        c.addProperty("socnom", Users.name(st, Store.id(inv, "socid")));
        return c;
    }

    private static JsonElement invoiceFromReception(ErpServer.Req r) {
        JsonObject rec = r.st.need("receptions", r.pathInt("id"), "Reception");
        if (Store.id(rec, "statut") < 1) throw new ErpServer.ApiError(400, "Bad Request: reception " + Store.str(rec, "ref") + " must be validated first");
        JsonObject soc = r.st.need("thirdparties", Store.id(rec, "socid"), "Thirdparty");
        String refSupplier = Store.str(r.body, "ref_supplier");
        if (refSupplier == null || refSupplier.isEmpty()) refSupplier = Store.str(rec, "ref");
        for (JsonObject other : r.st.where("supplierinvoices", "socid", Store.id(soc, "id"))) {
            if (refSupplier.equals(Store.str(other, "ref_supplier"))) {
                throw new ErpServer.ApiError(400, "Bad Request: supplier invoice ref " + refSupplier + " already exists for " + Store.str(soc, "name"));
            }
        }
        JsonArray src = new JsonArray();
        for (JsonElement e : rec.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), c = new JsonObject();
            for (String k : new String[]{"fk_product", "qty", "subprice", "tva_tx"}) c.add(k, l.get(k));
            src.add(c);
        }
        JsonObject inv = new JsonObject();
        inv.addProperty("socid", Store.id(soc, "id"));
        inv.addProperty("ref_supplier", refSupplier);
        inv.add("fk_project", rec.get("fk_project"));
        inv.addProperty("date", Store.now());
        inv.addProperty("origin", "reception");
        inv.addProperty("origin_id", Store.id(rec, "id"));
        Store.status(inv, 0);
        r.st.lines(inv, src, "supplierinvoicelines");
        int id = r.st.insert("supplierinvoices", inv);
        normInvoice(r.st, inv);
        return new JsonPrimitive(id);
    }

    static void complete(Store st) {
        for (JsonObject o : st.all("supplierorders")) normOrder(st, o);
        for (JsonObject rec : st.all("receptions")) normReception(st, rec);
        for (JsonObject inv : st.all("supplierinvoices")) {
            normInvoice(st, inv);
            if (Store.id(inv, "statut") > 0) st.invoicePdf(inv, "invoice_supplier", Users.name(st, Store.id(inv, "socid")));
        }
    }
}
