// Stand-in for a Dolibarr-style ERP REST server, for tests and the local start command.
// In-memory tables of JsonObjects loaded from /seed.json, plus shared helpers (values, dates,
// sqlfilters, sorting, document lines and totals, stored files).
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Pending password resets: hash -> {login, code, pass}. */
    final Map<String, JsonObject> resets = new HashMap<>();

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("/seed.json is not on the class path");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Store s = new Store();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject row = el.getAsJsonObject();
                s.all(e.getKey()).add(row);
                s.seen(e.getKey(), num(row, "id", 0).intValue());
            }
        }
        Sales.complete(s);
        Purchases.complete(s);
        Sites.complete(s);
        return s;
    }

    // ---- tables -------------------------------------------------------------------------------

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject get(String table, int id) {
        return first(table, "id", String.valueOf(id));
    }

    JsonObject need(String table, int id, String what) {
        JsonObject o = get(table, id);
        if (o == null) throw new ErpServer.ApiError(404, "Not Found: " + what + " " + id + " not found");
        return o;
    }

    /** First row whose field, as a string, equals value (numbers compared by value). */
    JsonObject first(String table, String field, String value) {
        for (JsonObject o : all(table)) {
            if (same(o.get(field), value)) return o;
        }
        return null;
    }

    List<JsonObject> where(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(table)) {
            if (same(o.get(field), String.valueOf(value))) out.add(o);
        }
        return out;
    }

    int nextId(String counter) {
        return lastIds.merge(counter, 1, Integer::sum);
    }

    void seen(String counter, int id) {
        lastIds.merge(counter, id, Math::max);
    }

    int insert(String table, JsonObject o) {
        int id = nextId(table);
        o.addProperty("id", id);
        all(table).add(o);
        return id;
    }

    boolean remove(String table, int id) {
        return all(table).removeIf(o -> num(o, "id", 0).intValue() == id);
    }

    // ---- values -------------------------------------------------------------------------------

    private static boolean same(JsonElement e, String value) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || value == null) return false;
        String s = e.getAsString();
        if (s.equals(value)) return true;
        Double a = parseNum(s), b = parseNum(value);
        return a != null && b != null && a.doubleValue() == b.doubleValue();
    }

    /** A string value, null when absent or JSON null. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double parseNum(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.matches("-?\\d+,\\d+")) t = t.replace(',', '.');   // decimal comma
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A number from a number or numeric string; def when absent, null, empty or not a number. */
    static Double num(JsonObject o, String k, double def) {
        Double d = parseNum(str(o, k));
        return d == null ? def : d;
    }

    static int id(JsonObject o, String k) {
        return num(o, k, 0).intValue();
    }

    /** A JSON number for an int-valued double (5 not 5.0), else the double. */
    static JsonPrimitive n(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }

    /** An int field, or JSON null when 0 / absent. */
    static JsonElement intOrNull(JsonObject o, String k) {
        int v = id(o, k);
        return v > 0 ? new JsonPrimitive(v) : JsonNull.INSTANCE;
    }

    /** Sets a default when the key is absent (null gives JSON null). */
    static void def(JsonObject o, String k, Object v) {
        if (o.has(k)) return;
        if (v == null) o.add(k, JsonNull.INSTANCE);
        else if (v instanceof Number) o.add(k, n(((Number) v).doubleValue()));
        else o.addProperty(k, v.toString());
    }

    static void status(JsonObject o, int s) {
        o.addProperty("statut", s);
        o.addProperty("status", s);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Epoch seconds from epoch seconds (number or string) or a date string; def when absent. */
    static long secs(String v, long def) {
        if (v == null || v.isBlank()) return def;
        Double d = parseNum(v);
        if (d != null) return d.longValue();
        for (String f : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(v.trim()).getTime() / 1000L;
            } catch (ParseException ignored) {
                // next format
            }
        }
        throw new ErpServer.ApiError(400, "Bad Request: not a date: " + v);
    }

    /** "yyyy-MM-dd HH:mm:ss", the app's DateHelper format. */
    static String dateStr(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(secs * 1000L));
    }

    /** Dolibarr-like final reference: PREFIX + yyMM + "-" + 4-digit number. */
    static String ref(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyMM", Locale.US).format(new Date()) + "-" + String.format(Locale.US, "%04d", id);
    }

    static JsonObject copyWithout(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) return out;
        for (String p : csv.split(",")) {
            Double d = parseNum(p);
            if (d != null) out.add(d.intValue());
        }
        return out;
    }

    // ---- sqlfilters, sorting, limits ----------------------------------------------------------

    private static final Pattern COND = Pattern.compile(
            "^\\s*\\(?\\s*([A-Za-z_][A-Za-z0-9_.]*)\\s*(?:(<=|>=|<>|!=|=|<|>)\\s*(.*?)|\\s+(?i:IN)\\s*\\((.*)\\)|\\s+(?i:LIKE)\\s+(.*?))\\s*$");

    private static String field(String f, Map<String, String> alias) {
        String k = f.contains(".") ? f.substring(f.lastIndexOf('.') + 1) : f;
        if (alias != null && alias.containsKey(k)) return alias.get(k);
        if (k.equals("rowid")) return "id";
        if (k.equals("fk_projet")) return "fk_project";
        return k;
    }

    private static String unquote(String v) {
        String t = v.trim();
        if (t.length() >= 2 && (t.startsWith("'") && t.endsWith("'") || t.startsWith("\"") && t.endsWith("\""))) {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }

    /** Compares a stored value with a filter value: numbers by value, a date string against epoch seconds. */
    private static int cmp(JsonElement e, String v) {
        String s = e.getAsString();
        Double a = parseNum(s), b = parseNum(v);
        if (a != null && b == null && v.matches("\\d{4}-\\d{2}-\\d{2}.*")) b = (double) secs(v, 0);
        if (a != null && b != null) return Double.compare(a, b);
        return s.compareTo(v);
    }

    /** Keeps the rows that satisfy the app's raw SQL filter (conditions joined by AND). */
    static List<JsonObject> filter(List<JsonObject> rows, String sql, Map<String, String> alias) {
        if (sql == null || sql.isBlank()) return new ArrayList<>(rows);
        List<JsonObject> out = new ArrayList<>(rows);
        for (String c : sql.split("(?i)\\s+AND\\s+")) {
            Matcher m = COND.matcher(c);
            if (!m.matches()) throw new ErpServer.ApiError(400, "Bad Request: cannot read sqlfilters: " + c);
            String f = field(m.group(1), alias);
            if (m.group(4) != null) {
                List<String> vals = new ArrayList<>();
                for (String v : m.group(4).split(",")) if (!v.isBlank()) vals.add(unquote(v));
                out.removeIf(o -> {
                    JsonElement e = o.get(f);
                    if (e == null || e.isJsonNull()) return true;
                    for (String v : vals) if (cmp(e, v) == 0) return false;
                    return true;
                });
            } else if (m.group(5) != null) {
                String rx = Pattern.quote(unquote(m.group(5))).replace("%", "\\E.*\\Q");
                out.removeIf(o -> str(o, f) == null || !str(o, f).matches("(?is)" + rx));
            } else {
                String op = m.group(2);
                String v = unquote(m.group(3));
                out.removeIf(o -> {
                    JsonElement e = o.get(f);
                    if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return !op.equals("!=") && !op.equals("<>");
                    int r = cmp(e, v);
                    switch (op) {
                        case "=": return r != 0;
                        case "<": return r >= 0;
                        case ">": return r <= 0;
                        case "<=": return r > 0;
                        case ">=": return r < 0;
                        default: return r == 0;
                    }
                });
            }
        }
        return out;
    }

    private static int cmpValues(JsonElement a, JsonElement b) {
        boolean an = a == null || a.isJsonNull(), bn = b == null || b.isJsonNull();
        if (an || bn) return an == bn ? 0 : an ? -1 : 1;
        String sa = a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String sb = b.isJsonPrimitive() ? b.getAsString() : b.toString();
        Double da = parseNum(sa), db = parseNum(sb);
        if (da != null && db != null) return Double.compare(da, db);
        return sa.compareTo(sb);
    }

    /** Applies sqlfilters, sortfield/sortorder (comma lists), limit and page, then maps rows to replies. */
    static JsonArray list(List<JsonObject> rows, ErpServer.Req r, Map<String, String> alias, Function<JsonObject, JsonObject> out) {
        List<JsonObject> sel = filter(rows, r.q("sqlfilters"), alias);
        String sf = r.q("sortfield");
        if (sf != null && !sf.isBlank()) {
            String[] fields = sf.split(",");
            String[] orders = r.q("sortorder") == null ? new String[0] : r.q("sortorder").split(",");
            Comparator<JsonObject> c = null;
            for (int i = 0; i < fields.length; i++) {
                String f = field(fields[i].trim(), alias);
                boolean desc = i < orders.length ? orders[i].trim().equalsIgnoreCase("DESC")
                        : orders.length > 0 && orders[orders.length - 1].trim().equalsIgnoreCase("DESC");
                Comparator<JsonObject> ci = (x, y) -> cmpValues(x.get(f), y.get(f));
                if (desc) ci = ci.reversed();
                c = c == null ? ci : c.thenComparing(ci);
            }
            sel.sort(c);
        }
        int limit = parseNum(r.q("limit")) == null ? 0 : parseNum(r.q("limit")).intValue();
        int page = parseNum(r.q("page")) == null ? 0 : parseNum(r.q("page")).intValue();
        JsonArray arr = new JsonArray();
        int from = limit > 0 ? limit * page : 0;
        for (int i = from; i < sel.size() && (limit <= 0 || i < from + limit); i++) {
            arr.add(out == null ? sel.get(i).deepCopy() : out.apply(sel.get(i)));
        }
        return arr;
    }

    // ---- document lines and totals ------------------------------------------------------------

    /**
     * Completes a document line from fk_product, qty and subprice (product ref/label, VAT, totals).
     * A line without an id gets one from the counter.
     */
    JsonObject line(JsonObject src, String counter) {
        JsonObject l = src.deepCopy();
        int pid = id(src, "fk_product");
        JsonObject p = get("products", pid);
        if (p == null) throw new ErpServer.ApiError(400, "Bad Request: product " + pid + " not found");
        if (id(l, "id") > 0) seen(counter, id(l, "id"));
        else l.addProperty("id", nextId(counter));
        double qty = num(src, "qty", 0);
        double price = src.has("subprice") ? num(src, "subprice", 0) : num(p, "price", 0);
        double tva = src.has("tva_tx") ? num(src, "tva_tx", 0) : num(p, "tva_tx", 0);
        double ht = round(qty * price), vat = round(ht * tva / 100.0);
        l.addProperty("fk_product", pid);
        l.add("qty", n(qty));
        l.add("subprice", n(price));
        l.add("price", n(price));
        l.add("tva_tx", n(tva));
        l.addProperty("ref", str(p, "ref"));
        l.addProperty("product_ref", str(p, "ref"));
        l.addProperty("product_label", str(p, "label"));
        l.addProperty("label", str(p, "label"));
        l.addProperty("product_type", id(p, "type"));
        l.add("total_ht", n(ht));
        l.add("total_tva", n(vat));
        l.add("total_ttc", n(round(ht + vat)));
        return l;
    }

    /** Rebuilds the lines of a document and its totals. */
    void lines(JsonObject doc, JsonArray src, String counter) {
        JsonArray lines = new JsonArray();
        double ht = 0, vat = 0;
        if (src != null) {
            for (JsonElement e : src) {
                if (!e.isJsonObject()) throw new ErpServer.ApiError(400, "Bad Request: a line must be an object");
                JsonObject l = line(e.getAsJsonObject(), counter);
                ht += num(l, "total_ht", 0);
                vat += num(l, "total_tva", 0);
                lines.add(l);
            }
        }
        doc.add("lines", lines);
        doc.add("total_ht", n(round(ht)));
        doc.add("total_tva", n(round(vat)));
        // Both local tax totals are fixed at 0 in this stub, whereas Dolibarr computes
        // total_localtax1 and total_localtax2 from each line's local tax rates.
        doc.add("total_localtax1", n(0));
        doc.add("total_localtax2", n(0));
        doc.add("total_ttc", n(round(ht + vat)));
    }

    static double round(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    // ---- stored files (ECM) -------------------------------------------------------------------

    /** Stores a file under modulepart/path (e.g. "facture", "FA2401-0001/FA2401-0001.pdf"). */
    void addFile(String modulepart, String path, String contentType, byte[] content, String srcType, int srcId) {
        all("files").removeIf(f -> modulepart.equals(str(f, "modulepart")) && path.equals(str(f, "path")));
        JsonObject f = new JsonObject();
        f.addProperty("modulepart", modulepart);
        f.addProperty("path", path);
        f.addProperty("content_type", contentType);
        // The file is held as Base64 text in the in-memory "files" table and is lost on restart,
        // whereas Dolibarr writes documents as files under its documents directory.
        f.addProperty("content", Base64.getEncoder().encodeToString(content));
        f.addProperty("date", now());
        f.addProperty("src_object_type", srcType);
        f.addProperty("src_object_id", srcId);
        insert("files", f);
    }

    /** A one-page PDF showing the given text lines. */
    static byte[] pdf(List<String> text) {
        // Renders only the given text lines as a bare Helvetica page, whereas Dolibarr builds
        // invoice PDFs through its configured document templates.
        StringBuilder stream = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL\n");
        for (String t : text) {
            stream.append('(').append(t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        stream.append("ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.US, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Generates the PDF of an invoice, stores it under modulepart "facture" and sets last_main_doc. */
    void invoicePdf(JsonObject inv, String srcType, String partyName) {
        String ref = str(inv, "ref");
        List<String> text = new ArrayList<>();
        text.add((srcType.equals("invoice_supplier") ? "Supplier invoice " : "Invoice ") + ref);
        text.add("Date: " + dateStr(num(inv, "date", 0).longValue()));
        text.add("Third party: " + partyName);
        for (JsonElement e : inv.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            text.add(str(l, "ref") + "  " + str(l, "label") + "  " + str(l, "qty") + " x " + str(l, "subprice") + " = " + str(l, "total_ttc"));
        }
        text.add("Total: " + str(inv, "total_ttc"));
        addFile("facture", ref + "/" + ref + ".pdf", "application/pdf", pdf(text), srcType, id(inv, "id"));
        inv.addProperty("last_main_doc", "facture/" + ref + "/" + ref + ".pdf");
    }
}
