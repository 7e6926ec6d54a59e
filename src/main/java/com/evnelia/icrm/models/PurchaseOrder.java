/*
 * Models a supplier purchase order. It has a status scheme with nine codes, ordering-channel
 * constants, tax totals and a list of PurchaseOrderLine items. fill copies an order from a JSON
 * object, converting epoch-second dates, and rebuilds lines from the JSON line array. The static
 * helpers turn a status code into a display colour or an upper-case label.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseOrder implements Serializable {
    public int id;
    public String ref, ref_client;
    public int socid;
    public String cond_reglement_code, mode_reglement_code;
    public int mode_reglement_id;

    /**
     * Of these dates, fill sets only date and delivery_date. The others stay null unless assigned
     * directly.
     */
    public Date date, date_creation, date_commande, date_validation, date_modification,
            date_livraison;
    public Date delivery_date;

    /**
     * The status codes run from 0 to 7 and then 9. No constant has the value 8, so 8 reaches the
     * default branch in both helpers.
     */
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_ACCEPTED = 2;

    public static final int STATUS_ORDERSENT = 3;
    public static final int STATUS_RECEIVED_PARTIALLY = 4;
    public static final int STATUS_RECEIVED_COMPLETELY = 5;
    public static final int STATUS_CANCELED = 6;
    public static final int STATUS_CANCELED_AFTER_ORDER = 7;
    public static final int STATUS_REFUSED = 9;

    /**
     * Public int constants numbered 1 to 5. No code in this class refers to them.
     */
    public final static int ORDER_BY_MAIL = 1;
    public final static int ORDER_BY_FAX = 2;
    public final static int ORDER_BY_EMAIL = 3;
    public final static int ORDER_BY_PHONE = 4;
    public final static int ORDER_BY_WWW = 5;

    /**
     * Boxed totals. Unlike PurchaseInvoice, fill requires all four of total_ht, total_tva and both
     * local taxes to be non-null.
     */
    public Double total_ht, total_tva, total_localtax1, total_localtax2, total_ttc;

    public int status;
    public int statut;
    public int entity;
    public String shippingAddress, driverAddress;

    /**
     * Stays null until fill runs, so reading it on a fresh object gives null rather than an empty
     * list.
     */
    public List<PurchaseOrderLine> lines;//item entity

    /**
     * Unboxes statut, so null throws NullPointerException. Each named status has its own colour,
     * and 8 or any other unlisted code maps to gray.
     */
    public static int getColorCodeFromOrderStatus(Integer statut) {
        switch (statut) {
            case STATUS_CANCELED:
                return Color.RED;
            case STATUS_RECEIVED_COMPLETELY:
                return Color.GREEN;
            case STATUS_RECEIVED_PARTIALLY:
                return Color.DKGRAY;
            case STATUS_ACCEPTED:
                return Color.CYAN;
            case STATUS_ORDERSENT:
                return Color.MAGENTA;
            case STATUS_REFUSED:
                return Color.BLACK;
            case STATUS_VALIDATED:
                return Color.BLUE;
            case STATUS_DRAFT:
                return Color.GRAY;
            case STATUS_CANCELED_AFTER_ORDER:
                return Color.LTGRAY;
            default:
                return Color.GRAY;
        }
    }

    /**
     * Returns an upper-case label per status, and "Unknown" for any code without a case.
     */
    public static String getStringFromOrderStatus(Integer statut) {
        switch (statut) {
            case STATUS_DRAFT:
                return "DRAFT";
            case STATUS_VALIDATED:
                return "VALIDATED";
            case STATUS_ACCEPTED:
                return "ACCEPTED";

            case STATUS_RECEIVED_COMPLETELY:
                return "COMPLETELY RECEIVED";
            case STATUS_RECEIVED_PARTIALLY:
                return "PARTIALLY RECEIVED";

            case STATUS_CANCELED:
                return "CANCELLED";

            case STATUS_CANCELED_AFTER_ORDER:
                return "CANCELLED AFTER ORDER";

            case STATUS_REFUSED:
                return "REFUSED";

            case STATUS_ORDERSENT:
                return "ORDER SENT";

            default:
                return "Unknown";
        }
    }

    public void fill(JsonObject obj) {
        //populate the order
        this.total_ttc = 0.0;
        if (!obj.get("total_ttc").isJsonNull()) {
            this.total_ttc = obj.get("total_ttc").getAsDouble();
        }

        // id, ref, statut, socid, the four totals read later, status, entity and lines are
        // required. A missing key throws NullPointerException and a JSON null throws on
        // conversion.
        this.id = obj.get("id").getAsInt();
        this.ref = obj.get("ref").getAsString();
        this.statut = obj.get("statut").getAsInt();

        this.socid = obj.get("socid").getAsInt();

        //date
        if (!obj.get("date").isJsonNull() && !obj.get("date").getAsString().isEmpty()) {
            long timeSeconds = obj.get("date").getAsLong();
            this.date = new Date(timeSeconds * 1000);
        }

        // A JSON null or an empty delivery_date leaves the previous value.
        if (!obj.get("delivery_date").isJsonNull() && !obj.get("delivery_date").getAsString().isEmpty()) {
            // Scaled the same way as date, with no check for zero or negative values.
            long timeSeconds = obj.get("delivery_date").getAsLong();
            this.delivery_date = new Date(1000 * timeSeconds);
        }

        this.total_ht = obj.get("total_ht").getAsDouble();
        this.total_tva = obj.get("total_tva").getAsDouble();
        this.total_localtax1 = obj.get("total_localtax1").getAsDouble();
        this.total_localtax2 = obj.get("total_localtax2").getAsDouble();
        if (!obj.get("total_ttc").isJsonNull()) {
            this.total_ttc = obj.get("total_ttc").getAsDouble();
        }

        this.status = obj.get("status").getAsInt();
        this.entity = obj.get("entity").getAsInt();

        //then lets parse all the order lines...
        JsonArray arrayLines = obj.get("lines").getAsJsonArray();
        this.lines = new ArrayList<PurchaseOrderLine>();

        for (int i = 0; i < arrayLines.size(); i++) {
            JsonObject objLine = arrayLines.get(i).getAsJsonObject();
            PurchaseOrderLine line = new PurchaseOrderLine();
            // Each JSON line must carry id, ref_supplier, qty, subprice, fk_product,
            // product_label, ref and total_ht. The product_label value is stored as desc, and the
            // line keeps total_ht rather than a tax-inclusive total.
            line.setId(objLine.get("id").getAsInt());
            line.setRef_supplier(objLine.get("ref_supplier").getAsString());
            line.setQty(objLine.get("qty").getAsDouble());
            line.setSubprice(objLine.get("subprice").getAsDouble());
            line.setFk_product(objLine.get("fk_product").getAsInt());
            line.setDesc(objLine.get("product_label").getAsString());
            line.setRef(objLine.get("ref").getAsString());
            line.setTotal_ht(objLine.get("total_ht").getAsDouble());
            this.lines.add(line);
        }
    }
}
