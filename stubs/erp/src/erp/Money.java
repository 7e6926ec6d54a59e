// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Bank and cash accounts, bank lines, transfers, accounting accounts and various payments (expenses).
package erp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Serves bank accounts, bank lines, transfers, accounting accounts and various payments from
 * in-memory Store rows rather than from Dolibarr's database. transfer and postExpense write their
 * bank lines through bankLine. A various payment keeps its line's id in fk_bank, and deleting the
 * payment removes that line as well.
 */
final class Money {

    static void register(ErpServer s) {
        s.route("GET", "bankaccounts", r -> Store.list(r.st.all("bankaccounts"), r, null, null));
        s.route("GET", "bankaccounts/{id}/lines", r -> {
            int account = Store.id(r.st.need("bankaccounts", r.pathInt("id"), "Bank account"), "id");
            return Store.list(r.st.where("banklines", "fk_account", account), r, null, null);
        });
        s.route("POST", "bankaccounts/transfer", Money::transfer);
        s.route("GET", "accountingaccounts", r -> Store.list(r.st.all("accountingaccounts"), r, null, null));
        s.route("GET", "variouspayments", r -> Store.list(r.st.all("variouspayments"), r, Map.of("datev", "datep"), null));
        s.route("POST", "variouspayments", Money::postExpense);
        s.route("DELETE", "variouspayments/{id}", r -> {
            JsonObject p = r.st.need("variouspayments", r.pathInt("id"), "Various payment");
            r.st.remove("banklines", Store.id(p, "fk_bank"));
            r.st.remove("variouspayments", Store.id(p, "id"));
            return ErpServer.success("Various payment deleted");
        });
    }

    /** Adds a line to a bank/cash account (dates as "yyyy-MM-dd HH:mm:ss", as the app reads them); returns its id. */
    static int bankLine(Store st, int account, double amount, String label, long date, int paymentType) {
        st.need("bankaccounts", account, "Bank account");
        JsonObject l = new JsonObject();
        l.addProperty("fk_account", account);
        l.add("amount", Store.n(Store.round(amount)));
        l.addProperty("label", label);
        l.addProperty("datec", Store.dateStr(Store.now()));
        l.addProperty("dateo", Store.dateStr(date));
        l.addProperty("datev", Store.dateStr(date));
        JsonObject type = st.get("payment_types", paymentType);
        l.addProperty("fk_type", type == null ? "" : Store.str(type, "code"));
        l.addProperty("rappro", 0);
        int id = st.insert("banklines", l);
        l.addProperty("ref", String.valueOf(id));
        return id;
    }

    private static JsonElement transfer(ErpServer.Req r) {
        int from = Store.id(r.body, "bankaccount_from_id"), to = Store.id(r.body, "bankaccount_to_id");
        double amount = Store.num(r.body, "amount", 0);
        r.st.need("bankaccounts", from, "Bank account");
        r.st.need("bankaccounts", to, "Bank account");
        if (from == to) throw new ErpServer.ApiError(400, "Bad Request: the two accounts must differ");
        if (amount <= 0) throw new ErpServer.ApiError(400, "Bad Request: amount must be more than 0");
        String label = Store.str(r.body, "description") == null ? "Transfer" : Store.str(r.body, "description");
        long date = Store.secs(Store.str(r.body, "date"), Store.now());
        int lineFrom = bankLine(r.st, from, -amount, label, date, 2);
        int lineTo = bankLine(r.st, to, amount, label, date, 2);
        JsonObject o = new JsonObject();
        o.addProperty("bank_line_id_from", lineFrom);
        o.addProperty("bank_line_id_to", lineTo);
        return o;
    }

    /** POST variouspayments: sens 0 = money out of the account (an expense), 1 = money in. */
    private static JsonElement postExpense(ErpServer.Req r) {
        JsonObject b = r.body;
        int account = Store.id(r.st.need("bankaccounts", Store.id(b, "fk_account"), "Bank account"), "id");
        double amount = Store.num(b, "amount", 0);
        if (amount <= 0) throw new ErpServer.ApiError(400, "Bad Request: amount must be more than 0");
        String label = Store.str(b, "label");
        if (label == null || label.isEmpty()) throw new ErpServer.ApiError(400, "Bad Request: label is required");
        int sens = Store.id(b, "sens");
        long date = Store.secs(Store.str(b, "datep"), Store.now());
        JsonObject p = new JsonObject();
        p.addProperty("label", label);
        p.add("amount", Store.n(amount));
        p.addProperty("datep", date);
        p.addProperty("datev", date);
        p.addProperty("sens", sens);
        p.addProperty("fk_account", account);
        p.addProperty("accountancy_code", Store.str(b, "accountancy_code"));
        p.addProperty("type_payment", Store.id(b, "type_payment"));
        p.add("fk_project", Store.intOrNull(b, "fk_project"));
        p.addProperty("fk_bank", bankLine(r.st, account, sens == 0 ? -amount : amount, label, date, Store.id(b, "type_payment")));
        int id = r.st.insert("variouspayments", p);
        p.addProperty("ref", String.valueOf(id));
        return new JsonPrimitive(id);
    }
}
