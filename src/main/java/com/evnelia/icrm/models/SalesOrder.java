/*
 * Customer order model filled from a JSON order object. fill copies the header totals, dates and
 * status, then rebuilds lines as SalesOrderLine objects. The static helpers turn statut into a
 * display colour and a label.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalesOrder {
    public Double total_ttc;
    public int id;
    public String ref;
    public int statut;
    public int billed;
    public int socid;
    public String ref_client;
    public Date date;
    public Date delivery_date;
    public Date date_commande;
    public Date date_creation;
    public Double total_ht;
    public Double total_tva;
    public Double total_localtax1;
    public Double total_localtax2;
    public Date date_validation;
    public Date date_modification;
    public String mode_reglement_code;
    public String cond_reglement_code;
    public int mode_reglement_id;
    public Date date_livraison;
    public String shippingAddress;
    public String driverAddress;
    public int status;
    public int entity;
    public List<SalesOrderLine> lines;
    /**
     * STATUS_ACCEPTED and STATUS_SHIPMENTONPROCESS share the value 2, so the colour switch uses
     * one name and the label switch the other. Putting both names in one switch would not compile.
     */
    public static final int STATUS_CANCELED = -1;
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int STATUS_SHIPMENTONPROCESS = 2;
    public static final int STATUS_CLOSED = 3;

    /**
     * Validated is magenta, 2 is blue and closed is green; draft, canceled and any other code are
     * gray. The switch unboxes the Integer, so null throws.
     */
    public static int getColorCodeFromOrderStatus(Integer statut) {
        int colorCode = Color.GRAY;
        switch (statut) {
            case STATUS_VALIDATED:
                colorCode = Color.MAGENTA;
                break;
            case STATUS_ACCEPTED:
                colorCode = Color.BLUE;
                break;
            case STATUS_CLOSED:
                colorCode = Color.GREEN;
                break;
        }
        return colorCode;
    }

    /**
     * Code 2 reads SHIPPING and 3 reads DELIVERED. Canceled (-1) has no case and reads Unknown.
     */
    public static String getStringFromOrderStatus(Integer statut) {
        String stringOrderStatus = "Unknown";
        switch (statut) {
            case STATUS_DRAFT:
                stringOrderStatus = "DRAFT";
                break;
            case STATUS_VALIDATED:
                stringOrderStatus = "VALIDATED";
                break;
            case STATUS_SHIPMENTONPROCESS:
                stringOrderStatus = "SHIPPING";
                break;
            case STATUS_CLOSED:
                stringOrderStatus = "DELIVERED";
                break;
        }

        return stringOrderStatus;
    }

    /**
     * Every key read here must be present. date and delivery_date may be JSON null or empty and
     * are then left unchanged. Numbers in the date fields are seconds, so 60 becomes Date(60000).
     */
    public void fill(JsonObject jsonOrder) {
        total_ttc = jsonOrder.get("total_ttc").isJsonNull()?0: jsonOrder.get("total_ttc").getAsDouble();
        id = jsonOrder.get("id").getAsInt();
        ref = jsonOrder.get("ref").getAsString();
        statut = jsonOrder.get("statut").getAsInt();
        socid = jsonOrder.get("socid").getAsInt();
        // getAsString on a numeric value returns its text, so the empty check skips only empty
        // strings.
        if (!jsonOrder.get("date").isJsonNull() && !jsonOrder.get("date").getAsString().isEmpty()) {
            long timeSeconds = jsonOrder.get("date").getAsLong();
            date = new Date(timeSeconds * 1000);
        }
        if (!jsonOrder.get("delivery_date").isJsonNull() && !jsonOrder.get("delivery_date").getAsString().isEmpty()) {
            long timeSeconds = jsonOrder.get("delivery_date").getAsLong();
            delivery_date = new Date(timeSeconds * 1000);
        }
        total_ht = jsonOrder.get("total_ht").getAsDouble();
        total_tva = jsonOrder.get("total_tva").getAsDouble();
        total_localtax1 = jsonOrder.get("total_localtax1").getAsDouble();
        total_localtax2 = jsonOrder.get("total_localtax2").getAsDouble();
        total_ttc = jsonOrder.get("total_ttc").isJsonNull()?0: jsonOrder.get("total_ttc").getAsDouble();
        this.status = jsonOrder.get("status").getAsInt();
        billed = jsonOrder.get("billed").getAsInt();
        this.entity = jsonOrder.get("entity").getAsInt();

        // lines is replaced, which drops earlier entries. Each JSON line must have id, ref, qty,
        // price and fk_product, and price goes into the line's price field, not subprice.
        JsonArray jsonArray = jsonOrder.get("lines").getAsJsonArray();
        lines = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject line = jsonArray.get(i).getAsJsonObject();
            lines.add(new SalesOrderLine(line.get("id").getAsInt(), line.get("ref").getAsString(), line.get("qty").getAsDouble(), line.get("price").getAsDouble(), line.get("fk_product").getAsInt() ));
        }
    }
}
