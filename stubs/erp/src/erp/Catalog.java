// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// Products, purchase prices, documents and downloads, warehouses, stock, stock movements and
// the payment-type / shipping-method dictionaries.
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Serves product, document, warehouse, stock and dictionary reads and stock movements from
 * in-memory Store rows rather than from Dolibarr's database. A product's stock_reel is summed from
 * that product's stock rows at each read. move keeps the stock rows and the stockmovements log in
 * step. Document lists and downloads read base64 content kept in the files rows, and their sizes
 * are the decoded byte counts.
 */
final class Catalog {

    private static final Map<String, String> MOVEMENT_FIELDS = Map.of("fk_entrepot", "warehouse_id", "fk_product", "product_id");

    static void register(ErpServer s) {
        s.route("GET", "products", Catalog::products);
        s.route("GET", "products/ref/{ref}", r -> {
            JsonObject p = r.st.first("products", "ref", r.path.get("ref"));
            if (p == null) throw new ErpServer.ApiError(404, "Not Found: product with ref " + r.path.get("ref") + " not found");
            return product(r.st, p);
        });
        s.route("GET", "products/{id}/purchase_prices", Catalog::purchasePrices);
        s.route("GET", "documents", Catalog::documents);
        s.route("GET", "documents/download", Catalog::download);
        s.route("GET", "warehouses", r -> Store.list(r.st.all("warehouses"), r, null, null));
        s.route("GET", "warehouses/{id}/stocks", Catalog::stocks);
        s.route("GET", "stockmovements", r -> Store.list(r.st.all("stockmovements"), r, MOVEMENT_FIELDS, null));
        s.route("POST", "stockmovements", Catalog::postMovement);
        s.route("GET", "setup/dictionary/payment_types", r -> Store.list(active(r.st.all("payment_types"), r), r, null, null));
        s.route("GET", "setup/dictionary/shipping_methods", r -> Store.list(active(r.st.all("shipping_methods"), r), r, null, null));
    }

    private static List<JsonObject> active(List<JsonObject> rows, ErpServer.Req r) {
        List<JsonObject> out = new ArrayList<>(rows);
        int active = r.qInt("active", 1);
        if (active >= 0) out.removeIf(o -> Store.id(o, "active") != active);
        return out;
    }

    static JsonObject product(Store st, JsonObject p) {
        JsonObject o = Store.copyWithout(p, "categories");
        double stock = 0;
        for (JsonObject s : st.where("stock", "fk_product", Store.id(p, "id"))) stock += Store.num(s, "reel", 0);
        o.add("stock_reel", Store.n(stock));
        return o;
    }

    /** GET products?category=...: a category id, or (as the app sends) a category label. */
    private static JsonElement products(ErpServer.Req r) {
        List<JsonObject> rows = new ArrayList<>(r.st.all("products"));
        String cat = r.q("category");
        if (cat != null && !cat.isEmpty()) {
            List<Integer> cats = new ArrayList<>();
            if (Store.parseNum(cat) != null) cats.add(Store.parseNum(cat).intValue());
            for (JsonObject c : r.st.all("categories")) if (cat.equalsIgnoreCase(Store.str(c, "label"))) cats.add(Store.id(c, "id"));
            rows.removeIf(p -> {
                for (JsonElement c : p.getAsJsonArray("categories")) if (cats.contains(c.getAsInt())) return false;
                return true;
            });
        }
        return Store.list(rows, r, null, p -> product(r.st, p));
    }

    private static JsonElement purchasePrices(ErpServer.Req r) {
        int pid = Store.id(r.st.need("products", r.pathInt("id"), "Product"), "id");
        List<JsonObject> rows = r.st.where("purchase_prices", "fk_product", pid);
        rows.sort((a, b) -> Double.compare(Store.num(a, "fourn_unitprice", 0), Store.num(b, "fourn_unitprice", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject pp : rows) {
            JsonObject o = pp.deepCopy();
            o.addProperty("product_fourn_price_id", Store.id(pp, "id"));
            o.addProperty("fourn_id", Store.id(pp, "fk_soc"));
            o.addProperty("fourn_name", Users.name(r.st, Store.id(pp, "fk_soc")));
            out.add(o);
        }
        return out;
    }

    /** The supplier reference of a product for a supplier, "" when none. */
    static String supplierRef(Store st, int product, int supplier) {
        for (JsonObject pp : st.where("purchase_prices", "fk_product", product)) {
            if (Store.id(pp, "fk_soc") == supplier) return Store.str(pp, "fourn_ref");
        }
        return "";
    }

    /** GET documents?modulepart=..&id=..: Dolibarr's object {"0":{file},...,"ecmfiles_infos":[...]}; 404 when none. */
    private static JsonElement documents(ErpServer.Req r) {
        String mod = r.q("modulepart");
        int id = r.qInt("id", 0);
        JsonObject out = new JsonObject();
        JsonArray infos = new JsonArray();
        int n = 0;
        for (JsonObject f : r.st.all("files")) {
            if (!String.valueOf(mod).equals(Store.str(f, "modulepart")) || Store.id(f, "src_object_id") != id) continue;
            String path = Store.str(f, "path");
            int slash = path.lastIndexOf('/');
            JsonObject e = new JsonObject();
            e.addProperty("name", path.substring(slash + 1));
            e.addProperty("path", "/documents/" + mod + (slash < 0 ? "" : "/" + path.substring(0, slash)));
            e.addProperty("level1name", slash < 0 ? "" : path.substring(0, slash));
            e.addProperty("relativename", path);
            e.addProperty("fullname", "/documents/" + mod + "/" + path);
            e.addProperty("date", Store.num(f, "date", 0).longValue());
            e.addProperty("size", Base64.getDecoder().decode(Store.str(f, "content")).length);
            e.addProperty("type", "file");
            out.add(String.valueOf(n++), e);
            JsonObject info = new JsonObject();
            info.addProperty("id", Store.id(f, "id"));
            info.addProperty("filename", path.substring(slash + 1));
            info.addProperty("filepath", mod + (slash < 0 ? "" : "/" + path.substring(0, slash)));
            info.addProperty("src_object_type", Store.str(f, "src_object_type"));
            info.addProperty("src_object_id", id);
            infos.add(info);
        }
        if (n == 0) throw new ErpServer.ApiError(404, "Not Found: no " + mod + " document is stored for id " + id);
        out.add("ecmfiles_infos", infos);
        return out;
    }

    private static JsonElement download(ErpServer.Req r) {
        String mod = r.q("modulepart"), file = r.q("original_file");
        for (JsonObject f : r.st.all("files")) {
            if (String.valueOf(mod).equals(Store.str(f, "modulepart")) && String.valueOf(file).equals(Store.str(f, "path"))) {
                String path = Store.str(f, "path");
                JsonObject o = new JsonObject();
                o.addProperty("filename", path.substring(path.lastIndexOf('/') + 1));
                o.addProperty("content-type", Store.str(f, "content_type"));
                o.addProperty("filesize", Base64.getDecoder().decode(Store.str(f, "content")).length);
                o.addProperty("content", Store.str(f, "content"));
                o.addProperty("encoding", "base64");
                return o;
            }
        }
        throw new ErpServer.ApiError(404, "Not Found: file " + file + " not found in " + mod);
    }

    private static JsonElement stocks(ErpServer.Req r) {
        int wid = Store.id(r.st.need("warehouses", r.pathInt("id"), "Warehouse"), "id");
        JsonArray out = new JsonArray();
        for (JsonObject s : r.st.where("stock", "fk_entrepot", wid)) {
            JsonObject p = r.st.get("products", Store.id(s, "fk_product"));
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.id(s, "id"));
            o.addProperty("product_id", Store.id(s, "fk_product"));
            o.addProperty("fk_entrepot", wid);
            o.addProperty("ref", Store.str(p, "ref"));
            o.addProperty("label", Store.str(p, "label"));
            o.add("qty", Store.n(Store.num(s, "reel", 0)));
            out.add(o);
        }
        return out;
    }

    /** Changes the stock of a product in a warehouse and records the movement; returns its id. */
    static int move(Store st, int product, int warehouse, double qty, String label, String code, String origintype, int originId, double price) {
        st.need("products", product, "Product");
        st.need("warehouses", warehouse, "Warehouse");
        JsonObject row = null;
        for (JsonObject s : st.where("stock", "fk_product", product)) if (Store.id(s, "fk_entrepot") == warehouse) row = s;
        if (row == null) {
            row = new JsonObject();
            row.addProperty("fk_product", product);
            row.addProperty("fk_entrepot", warehouse);
            row.addProperty("reel", 0);
            st.insert("stock", row);
        }
        row.add("reel", Store.n(Store.num(row, "reel", 0) + qty));
        JsonObject m = new JsonObject();
        m.addProperty("product_id", product);
        m.addProperty("warehouse_id", warehouse);
        m.add("qty", Store.n(qty));
        m.addProperty("type", qty > 0 ? 0 : 1);
        m.addProperty("label", label == null ? "" : label);
        m.addProperty("inventorycode", code);
        m.addProperty("origintype", origintype);
        m.addProperty("fk_origin", originId);
        m.add("price", Store.n(price));
        m.addProperty("datem", Store.now());
        return st.insert("stockmovements", m);
    }

    private static JsonElement postMovement(ErpServer.Req r) {
        int product = Store.id(r.body, "product_id"), warehouse = Store.id(r.body, "warehouse_id");
        double qty = Store.num(r.body, "qty", 0);
        if (qty == 0) throw new ErpServer.ApiError(400, "Bad Request: qty must not be 0");
        return new com.google.gson.JsonPrimitive(move(r.st, product, warehouse, qty, Store.str(r.body, "movementlabel"),
                Store.str(r.body, "movementcode"), null, 0, Store.num(r.body, "price", 0)));
    }
}
