// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Customer orders (with contacts) and customer invoices (validation, payments, invoice from order,
// create-validate-pay in one call).
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the customer-order, order-contact and customer-invoice routes, and refuses a status
 * change that the checks below rule out with a 400 ApiError. Contacts are kept as element_contacts
 * rows tagged commande, and both the contact_id filter on orders and order deletion read those
 * rows. Invoice creation, validation and payment are static methods that the single routes,
 * createfromorder and createvalidatepay share. Both validate and pay end by rerunning normInvoice,
 * which recomputes totalpaid and remaintopay from the stored payments, and pay takes the amount
 * that remains to pay as its payment.
 */
final class Sales {

    private static final Map<String, String> ORDER_FIELDS = Map.of("date_commande", "date", "fk_soc", "socid");
    private static final Map<String, String> INVOICE_FIELDS = Map.of("datef", "date", "fk_soc", "socid", "fk_statut", "statut");

    static void register(ErpServer s) {
        s.route("GET", "orders", Sales::orders);
        s.route("POST", "orders", Sales::postOrder);
        s.route("DELETE", "orders/{id}", r -> {
            int id = Store.id(r.st.need("orders", r.pathInt("id"), "Order"), "id");
            r.st.remove("orders", id);
            r.st.all("element_contacts").removeIf(c -> "commande".equals(Store.str(c, "element")) && Store.id(c, "element_id") == id);
            return ErpServer.success("Order deleted");
        });
        s.route("POST", "orders/{id}/validate", r -> {
            JsonObject o = r.st.need("orders", r.pathInt("id"), "Order");
            if (Store.id(o, "statut") != 0) throw new ErpServer.ApiError(400, "Bad Request: order " + Store.str(o, "ref") + " is not a draft");
            o.addProperty("ref", Store.ref("CO", Store.id(o, "id")));
            o.addProperty("date_validation", Store.now());
            Store.status(o, 1);
            return order(o);
        });
        s.route("POST", "orders/{id}/close", r -> {
            JsonObject o = r.st.need("orders", r.pathInt("id"), "Order");
            if (Store.id(o, "statut") < 1) throw new ErpServer.ApiError(400, "Bad Request: only a validated order can be closed");
            Store.status(o, 3);
            o.addProperty("date_cloture", Store.now());
            return order(o);
        });
        s.route("POST", "orders/{id}/setinvoiced", r -> {
            JsonObject o = r.st.need("orders", r.pathInt("id"), "Order");
            o.addProperty("billed", 1);
            return order(o);
        });
        s.route("POST", "orders/{id}/contact/{contactid}/{type}", Sales::addContact);
        s.route("GET", "orders/{id}/contacts", Sales::contacts);
        s.route("POST", "invoices/createfromorder/{orderid}", Sales::fromOrder);
        s.route("GET", "invoices", r -> {
            List<JsonObject> rows = new ArrayList<>(r.st.all("invoices"));
            if (r.q("thirdparty_ids") != null) {
                List<Integer> socs = Store.ids(r.q("thirdparty_ids"));
                rows.removeIf(o -> !socs.contains(Store.id(o, "socid")));
            }
            return Store.list(rows, r, INVOICE_FIELDS, Sales::invoice);
        });
        s.route("POST", "invoices", r -> new JsonPrimitive(Store.id(newInvoice(r.st, r.body), "id")));
        s.route("POST", "invoices/{id}/validate", r ->
                invoice(validate(r.st, r.st.need("invoices", r.pathInt("id"), "Invoice"), r.qInt("idwarehouse", Store.id(r.body, "idwarehouse")))));
        s.route("POST", "invoices/{id}/payments", r -> new JsonPrimitive(pay(r.st, r.st.need("invoices", r.pathInt("id"), "Invoice"),
                Store.secs(Store.str(r.body, "datepaye"), Store.now()), Store.id(r.body, "paymentid"),
                "yes".equalsIgnoreCase(Store.str(r.body, "closepaidinvoices")), Store.id(r.body, "accountid"))));
        s.route("POST", "invoices/createvalidatepay", Sales::createValidatePay);
    }

    // ---- orders -------------------------------------------------------------------------------

    /** Fills the computed fields of a stored order (lines, totals, defaults). */
    static void normOrder(Store st, JsonObject o) {
        st.lines(o, o.getAsJsonArray("lines"), "orderlines");
        Store.def(o, "ref", "(PROV" + Store.id(o, "id") + ")");
        Store.def(o, "ref_client", null);
        Store.def(o, "date", Store.now());
        Store.def(o, "date_commande", Store.num(o, "date", 0));
        Store.def(o, "date_creation", Store.num(o, "date", 0));
        Store.def(o, "delivery_date", "");
        Store.def(o, "fk_project", null);
        Store.def(o, "billed", 0);
        Store.def(o, "entity", 1);
        Store.def(o, "note_private", "");
        if (!o.has("status")) Store.status(o, Store.id(o, "statut"));
    }

    /** A customer or supplier order as the app reads it: a null delivery date goes out as "". */
    static JsonObject order(JsonObject o) {
        JsonObject c = o.deepCopy();
        if (c.get("delivery_date").isJsonNull()) c.addProperty("delivery_date", "");
        return c;
    }

    private static JsonElement orders(ErpServer.Req r) {
        List<JsonObject> rows = new ArrayList<>(r.st.all("orders"));
        if (r.q("thirdparty_ids") != null) {
            List<Integer> socs = Store.ids(r.q("thirdparty_ids"));
            rows.removeIf(o -> !socs.contains(Store.id(o, "socid")));
        }
        if (r.q("contact_id") != null) {
            // The app sends a user id: orders where that user is an internal contact (e.g. DRIVER).
            int user = r.qInt("contact_id", 0);
            rows.removeIf(o -> {
                for (JsonObject c : r.st.where("element_contacts", "element_id", Store.id(o, "id"))) {
                    if ("commande".equals(Store.str(c, "element")) && "internal".equals(Store.str(c, "source")) && Store.id(c, "fk_socpeople") == user) return false;
                }
                return true;
            });
        }
        return Store.list(rows, r, ORDER_FIELDS, Sales::order);
    }

    private static JsonElement postOrder(ErpServer.Req r) {
        JsonObject soc = r.st.need("thirdparties", Store.id(r.body, "socid"), "Thirdparty");
        JsonObject o = new JsonObject();
        o.addProperty("socid", Store.id(soc, "id"));
        o.addProperty("ref_client", Store.str(r.body, "ref_client"));
        long date = Store.secs(Store.str(r.body, "date"), Store.now());
        o.addProperty("date", date);
        String delivery = Store.str(r.body, "delivery_date");
        if (delivery != null && !delivery.isEmpty()) o.addProperty("delivery_date", Store.secs(delivery, 0));
        o.add("fk_project", r.body.has("fk_project") ? Store.intOrNull(r.body, "fk_project") : Store.intOrNull(soc, "fk_project"));
        o.add("fk_account", Store.intOrNull(soc, "fk_account"));
        o.add("mode_reglement_id", Store.intOrNull(soc, "mode_reglement_id"));
        o.addProperty("note_private", Store.str(r.body, "note_private") == null ? "" : Store.str(r.body, "note_private"));
        Store.status(o, 0);
        JsonArray lines = r.body.has("lines") && r.body.get("lines").isJsonArray() ? r.body.getAsJsonArray("lines") : new JsonArray();
        r.st.lines(o, lines, "orderlines");   // checks the products before the order is stored
        int id = r.st.insert("orders", o);
        normOrder(r.st, o);
        return new JsonPrimitive(id);
    }

    private static final List<String> CONTACT_TYPES = List.of("SHIPPING", "BILLING", "CUSTOMER", "SALESREPFOLL", "SALESREPSIGN", "DRIVER");

    /** POST orders/{id}/contact/{contactid}/{type}, body {"internal":"internal"|"external"}. */
    private static JsonElement addContact(ErpServer.Req r) {
        JsonObject o = r.st.need("orders", r.pathInt("id"), "Order");
        String type = r.path.get("type").toUpperCase();
        if (!CONTACT_TYPES.contains(type)) throw new ErpServer.ApiError(400, "Bad Request: unknown contact type " + type);
        String source = "internal".equalsIgnoreCase(Store.str(r.body, "internal")) ? "internal" : "external";
        int who = r.pathInt("contactid");
        r.st.need(source.equals("internal") ? "users" : "contacts", who, source.equals("internal") ? "User" : "Contact");
        for (JsonObject c : r.st.where("element_contacts", "element_id", Store.id(o, "id"))) {
            if ("commande".equals(Store.str(c, "element")) && source.equals(Store.str(c, "source"))
                    && type.equals(Store.str(c, "type")) && Store.id(c, "fk_socpeople") == who) {
                return ErpServer.success("Contact already linked to the order");
            }
        }
        JsonObject link = new JsonObject();
        link.addProperty("element", "commande");
        link.addProperty("element_id", Store.id(o, "id"));
        link.addProperty("source", source);
        link.addProperty("type", type);
        link.addProperty("fk_socpeople", who);
        r.st.insert("element_contacts", link);
        return ErpServer.success("Contact linked to the order");
    }

    private static JsonElement contacts(ErpServer.Req r) {
        JsonObject o = r.st.need("orders", r.pathInt("id"), "Order");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.st.where("element_contacts", "element_id", Store.id(o, "id"))) {
            if (!"commande".equals(Store.str(c, "element"))) continue;
            if (r.q("type") != null && !r.q("type").equalsIgnoreCase(Store.str(c, "type"))) continue;
            if (r.q("source") != null && !r.q("source").equalsIgnoreCase(Store.str(c, "source"))) continue;
            boolean internal = "internal".equals(Store.str(c, "source"));
            JsonObject p = r.st.get(internal ? "users" : "contacts", Store.id(c, "fk_socpeople"));
            if (p == null) continue;
            JsonObject e = new JsonObject();
            e.addProperty("rowid", Store.id(c, "id"));
            e.addProperty("id", Store.id(p, "id"));
            e.addProperty("source", Store.str(c, "source"));
            e.addProperty("socid", internal ? -1 : Store.id(p, "socid"));
            e.addProperty("code", Store.str(c, "type"));
            e.addProperty("libelle", Store.str(c, "type"));
            e.addProperty("lastname", Store.str(p, "lastname"));
            e.addProperty("firstname", Store.str(p, "firstname"));
            e.addProperty("email", Store.str(p, "email") == null ? "" : Store.str(p, "email"));
            out.add(e);
        }
        return out;
    }

    // ---- invoices -----------------------------------------------------------------------------

    static void normInvoice(Store st, JsonObject inv) {
        st.lines(inv, inv.getAsJsonArray("lines"), "invoicelines");
        Store.def(inv, "ref", "(PROV" + Store.id(inv, "id") + ")");
        Store.def(inv, "type", 0);
        Store.def(inv, "ref_client", null);
        Store.def(inv, "date", Store.now());
        Store.def(inv, "datef", Store.num(inv, "date", 0));
        Store.def(inv, "delivery_date", null);
        Store.def(inv, "fk_account", null);
        Store.def(inv, "fk_project", null);
        Store.def(inv, "cond_reglement_id", 1);
        Store.def(inv, "mode_reglement_id", null);
        Store.def(inv, "last_main_doc", null);
        Store.def(inv, "paye", 0);
        Store.def(inv, "entity", 1);
        if (!inv.has("status")) Store.status(inv, Store.id(inv, "statut"));
        JsonObject mode = st.get("payment_types", Store.id(inv, "mode_reglement_id"));
        inv.addProperty("mode_reglement_code", mode == null ? null : Store.str(mode, "code"));
        double paid = 0;
        for (JsonObject p : st.where("payments", "fk_facture", Store.id(inv, "id"))) paid += Store.num(p, "amount", 0);
        if (Store.id(inv, "paye") == 1 && st.where("payments", "fk_facture", Store.id(inv, "id")).isEmpty()) paid = Store.num(inv, "total_ttc", 0);
        inv.add("totalpaid", Store.n(Store.round(paid)));
        inv.add("remaintopay", Store.n(Store.round(Store.num(inv, "total_ttc", 0) - paid)));
    }

    static JsonObject invoice(JsonObject inv) {
        return inv.deepCopy();
    }

    /** Creates a draft invoice from {"socid","date","cond_reglement_id","mode_reglement_id","fk_account","fk_project","lines"}. */
    static JsonObject newInvoice(Store st, JsonObject b) {
        JsonObject soc = st.need("thirdparties", Store.id(b, "socid"), "Thirdparty");
        JsonObject inv = new JsonObject();
        inv.addProperty("socid", Store.id(soc, "id"));
        inv.addProperty("date", Store.secs(Store.str(b, "date"), Store.now()));
        inv.addProperty("cond_reglement_id", Store.id(b, "cond_reglement_id") > 0 ? Store.id(b, "cond_reglement_id") : 1);
        inv.add("mode_reglement_id", Store.id(b, "mode_reglement_id") > 0 ? Store.intOrNull(b, "mode_reglement_id") : Store.intOrNull(soc, "mode_reglement_id"));
        inv.add("fk_account", Store.id(b, "fk_account") > 0 ? Store.intOrNull(b, "fk_account") : Store.intOrNull(soc, "fk_account"));
        inv.add("fk_project", Store.intOrNull(b, "fk_project"));
        inv.addProperty("ref_client", Store.str(b, "ref_client"));
        Store.status(inv, 0);
        JsonArray lines = b.has("lines") && b.get("lines").isJsonArray() ? b.getAsJsonArray("lines") : new JsonArray();
        st.lines(inv, lines, "invoicelines");
        st.insert("invoices", inv);
        normInvoice(st, inv);
        return inv;
    }

    /** Validates a draft invoice: final ref, stock taken from the warehouse (when given), PDF. */
    static JsonObject validate(Store st, JsonObject inv, int warehouse) {
        if (Store.id(inv, "statut") != 0) throw new ErpServer.ApiError(400, "Bad Request: invoice " + Store.str(inv, "ref") + " is not a draft");
        int id = Store.id(inv, "id");
        inv.addProperty("ref", Store.ref("FA", id));
        inv.addProperty("date_validation", Store.now());
        Store.status(inv, 1);
        if (warehouse > 0) {
            for (JsonElement e : inv.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                if (Store.id(l, "product_type") != 0) continue;
                Catalog.move(st, Store.id(l, "fk_product"), warehouse, -Store.num(l, "qty", 0),
                        "Invoice " + Store.str(inv, "ref") + " validated", null, "facture", id, Store.num(l, "subprice", 0));
            }
        }
        st.invoicePdf(inv, "invoice", Users.name(st, Store.id(inv, "socid")));
        normInvoice(st, inv);
        return inv;
    }

    /** Pays what remains to pay (Dolibarr's invoices/{id}/payments); returns the payment id. */
    static int pay(Store st, JsonObject inv, long date, int paymentType, boolean close, int account) {
        if (Store.id(inv, "statut") == 0) throw new ErpServer.ApiError(400, "Bad Request: invoice " + Store.str(inv, "ref") + " is a draft, validate it first");
        double amount = Store.num(inv, "remaintopay", 0);
        if (Store.id(inv, "paye") == 1 || amount <= 0) throw new ErpServer.ApiError(400, "Bad Request: invoice " + Store.str(inv, "ref") + " is already paid");
        if (st.get("bankaccounts", account) == null) account = Store.id(inv, "fk_account");
        if (st.get("bankaccounts", account) == null) throw new ErpServer.ApiError(400, "Bad Request: accountid is not a bank account");
        if (paymentType <= 0) paymentType = Store.id(inv, "mode_reglement_id");
        JsonObject p = new JsonObject();
        p.addProperty("fk_facture", Store.id(inv, "id"));
        p.add("amount", Store.n(amount));
        p.addProperty("datep", date);
        p.addProperty("fk_paiement", paymentType);
        p.addProperty("fk_account", account);
        p.addProperty("fk_bank", Money.bankLine(st, account, amount, "Customer payment " + Store.str(inv, "ref"), date, paymentType));
        int pid = st.insert("payments", p);
        if (close) {
            inv.addProperty("paye", 1);
            Store.status(inv, 2);
        }
        normInvoice(st, inv);
        return pid;
    }

    private static JsonElement fromOrder(ErpServer.Req r) {
        JsonObject o = r.st.need("orders", r.pathInt("orderid"), "Order");
        if (Store.id(o, "statut") < 1) throw new ErpServer.ApiError(400, "Bad Request: order " + Store.str(o, "ref") + " must be validated first");
        JsonObject b = new JsonObject();
        b.addProperty("socid", Store.id(o, "socid"));
        b.add("fk_project", o.get("fk_project"));
        b.add("fk_account", o.get("fk_account"));
        b.add("mode_reglement_id", o.get("mode_reglement_id"));
        b.add("ref_client", o.get("ref_client"));
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), c = new JsonObject();
            for (String k : new String[]{"fk_product", "qty", "subprice", "tva_tx"}) c.add(k, l.get(k));
            lines.add(c);
        }
        b.add("lines", lines);
        JsonObject inv = newInvoice(r.st, b);
        inv.addProperty("origin", "commande");
        inv.addProperty("origin_id", Store.id(o, "id"));
        return invoice(inv);
    }

    /** POST invoices/createvalidatepay {"invoice":{...},"idwarehouse":"n"}: create, validate and pay in full. */
    private static JsonElement createValidatePay(ErpServer.Req r) {
        if (!r.body.has("invoice") || !r.body.get("invoice").isJsonObject()) throw new ErpServer.ApiError(400, "Bad Request: invoice object missing");
        JsonObject b = r.body.getAsJsonObject("invoice");
        JsonObject inv = newInvoice(r.st, b);
        validate(r.st, inv, Store.id(r.body, "idwarehouse"));
        int pid = Store.num(inv, "total_ttc", 0) > 0
                ? pay(r.st, inv, Store.num(inv, "date", 0).longValue(), Store.id(inv, "mode_reglement_id"), true, Store.id(inv, "fk_account")) : 0;
        JsonObject out = new JsonObject();
        out.addProperty("invoice", Store.id(inv, "id"));
        out.addProperty("ref", Store.str(inv, "ref"));
        out.addProperty("payment", pid);
        return out;
    }

    static void complete(Store st) {
        for (JsonObject o : st.all("orders")) normOrder(st, o);
        for (JsonObject inv : st.all("invoices")) {
            normInvoice(st, inv);
            if (Store.id(inv, "statut") > 0) st.invoicePdf(inv, "invoice", Users.name(st, Store.id(inv, "socid")));
        }
    }
}
