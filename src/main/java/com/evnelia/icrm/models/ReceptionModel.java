/*
 * Models a goods reception: a header with supplier, warehouse, origin and status, plus its lines.
 * Data arrives two ways: fill copies a JSON reception object into the fields and rebuilds lines,
 * while getLinesFromCartModel turns receptionCartModels into new ReceptionLine objects stamped
 * with this reception's warehouse. The static helpers map statut codes to a display colour and a
 * label.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ReceptionModel implements Serializable {
    public int id;
    public int socid;
    public int entrepot_id;
    public Date date_reception;
    public ArrayList<ReceptionLine> lines;
    public int contactid;
    public String origin;
    public int origin_id;
    public int fk_project;

    /**
     * Grand total as read from JSON; it is 0 when the JSON value is null.
     */
    public double total_ttc;
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_CLOSED = 2;
    /**
     * Maps a status code to an Android colour: draft is green, validated blue and closed red, and
     * any other code is gray. The switch unboxes the Integer, so null throws.
     */
    public static int getColorCodeFromOrderStatus(Integer statut) {
        int colorCode = Color.GRAY;
        switch (statut) {
            case STATUS_DRAFT:
                colorCode = Color.GREEN;
                break;
            case STATUS_VALIDATED:
                colorCode = Color.BLUE;
                break;
            case STATUS_CLOSED:
                colorCode = Color.RED;
                break;
        }
        return colorCode;
    }

    /**
     * Same shape as the colour helper. It returns DRAFT, VALIDATED or CLOSED, and Unknown for any
     * other code such as 5.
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
            case STATUS_CLOSED:
                stringOrderStatus = "CLOSED";
                break;
        }

        return stringOrderStatus;
    }
    /**
     * Cart items used only by getLinesFromCartModel; fill does not touch them.
     */
    public  ArrayList<ProductReceptionCartModel> receptionCartModels;

    public String ref;
    /**
     * Status code read from JSON and matched against the STATUS_ constants above.
     */
    public int statut;
    public int billed;
    public String ref_supplier;
    public int shipping_method_id;
    public String note_private;

    /**
     * Each cart item becomes one line carrying this model's entrepot_id, the item's supplier order
     * line id and its quantity, so entrepot_id must be set beforehand. The result is a new list,
     * and receptionCartModels must be non-null.
     */
    public ArrayList<ReceptionLine> getLinesFromCartModel() {
        ArrayList<ReceptionLine> lines = new ArrayList<>();
        for(ProductReceptionCartModel prod:this.receptionCartModels){
            ReceptionLine oline = new ReceptionLine(entrepot_id, prod.getFk_commandefourndet(),prod.getId(), prod.getProductQuantity());
            lines.add(oline);
        }
        return lines;
    }

    /**
     * Every key read here must exist in obj, because get returns null for a missing key and the
     * next call then throws. Keys guarded by isJsonNull may hold JSON null, while the others must
     * carry a value. A guarded field is left unchanged when its value is null, so an object that
     * is filled again can keep old values.
     */
    public void fill(JsonObject obj) {
        total_ttc = obj.get("total_ttc").isJsonNull()?0: obj.get("total_ttc").getAsDouble();
        id = obj.get("id").getAsInt();
        ref = obj.get("ref").getAsString();
        statut = obj.get("statut").getAsInt();
        socid = obj.get("socid").getAsInt();
        note_private = obj.get("note_private").getAsString();
        if(! obj.get("ref_supplier").isJsonNull())
            ref_supplier = obj.get("ref_supplier").getAsString();
        shipping_method_id = obj.get("shipping_method_id").getAsInt();
        // Skipped when the value is JSON null or an empty string. Otherwise it is read as seconds
        // and multiplied by 1000 because Date takes milliseconds, so 1500 becomes 1500000.
        if (!obj.get("date_reception").isJsonNull() && !obj.get("date_reception").getAsString().isEmpty()) {
            long timeSeconds = obj.get("date_reception").getAsLong();
            date_reception = new Date(timeSeconds * 1000);
        }
        if(! obj.get("entrepot_id").isJsonNull())
            entrepot_id = obj.get("entrepot_id").getAsInt();
        origin = obj.get("origin").getAsString();
        origin_id = obj.get("origin_id").getAsInt();
        if(! obj.get("fk_project").isJsonNull())
            fk_project = obj.get("fk_project").getAsInt();

        total_ttc = obj.get("total_ttc").isJsonNull()?0: obj.get("total_ttc").getAsDouble();

        // lines is replaced with a new list, so earlier lines are dropped. Each entry's ref comes
        // from that line's ref_supplier key.
        JsonArray arrayLines = obj.get("lines").getAsJsonArray();
        lines = new ArrayList<>();
        for (int i = 0; i < arrayLines.size(); i++) {
            JsonObject objLine = arrayLines.get(i).getAsJsonObject();
            ReceptionLine line = new ReceptionLine();
            line.fk_entrepot = objLine.get("fk_entrepot").getAsInt();
            line.fk_commandefourndet = objLine.get("fk_commandefourndet").getAsInt();
            line.qty = objLine.get("qty").getAsDouble();
            line.id = objLine.get("id").getAsInt();
            line.setRef(objLine.get("ref_supplier").getAsString());
            line.qty_asked = objLine.get("qty_asked").getAsInt();
            line.subprice = objLine.get("subprice").getAsDouble();
            line.label = objLine.get("label").getAsString();

            lines.add(line);
        }
    }

    @Override
    public String toString() {
        return "ReceptionModel{" +
                "id=" + id +
                ", socid=" + socid +
                ", entrepot_id=" + entrepot_id +
                ", date_reception=" + date_reception +
                ", lines=" + lines +
                ", receptionCartModels=" + receptionCartModels +
                ", contactid=" + contactid +
                ", origin='" + origin + '\'' +
                ", origin_id=" + origin_id +
                ", fk_project=" + fk_project +
                ", total_ttc=" + total_ttc +
                ", ref='" + ref + '\'' +
                ", statut=" + statut +
                ", billed=" + billed +
                ", ref_supplier='" + ref_supplier + '\'' +
                ", shipping_method_id=" + shipping_method_id +
                ", note_private='" + note_private + '\'' +
                '}';
    }
}
