/*
 * Customer invoice model. fill copies a JSON invoice into the header fields, getLines converts the
 * cart items in lines into SalesInvoiceLine objects, and the static helpers turn a status code
 * into a colour and a label for display. fill and getLines work on separate data: fill never sets
 * lines.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

public class SalesInvoice {
    public int id;
    public String ref;
    public String ref_client;
    public int socid;
    public Date date;
    public Date date_creation;
    public Date date_validation;
    public Date date_modification;
    public Date date_livraison;
    public Date delivery_date;
    public Double total_ht;
    public Double total_tva;
    public Double total_localtax1;
    public Double total_localtax2;
    public Double total_ttc;
    /**
     * Amount still owed. It stays null when the JSON has no remaintopay key and becomes 0 when the
     * key holds JSON null.
     */
    public Double remaintopay;
    public String last_main_doc;
    public int fk_account;
    /**
     * Paid flag, read from JSON as an int.
     */
    public int paye;
    public int statut;
    public int cond_reglement_id;
    /**
     * Set by fill from mode_reglement_code rather than read from JSON directly; it stays 0 when
     * the code is JSON null.
     */
    public int mode_reglement_id;
    public String mode_reglement_code;
    public int status;
    public int entity;
    public int fk_project;
    public ArrayList<ProductCartModel> lines;
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_CLOSED = 2;
    /**
     * Has no case in either helper below, so it shows as gray and Unknown.
     */
    public static final int STATUS_ABANDONED = 3;

    /**
     * Makes a new list with one SalesInvoiceLine per cart item, carrying the product id, the price
     * converted by Double.valueOf and the quantity. lines must be set first.
     */
    public ArrayList<SalesInvoiceLine> getLines() {
        ArrayList<SalesInvoiceLine> lines = new ArrayList<>();
        for(ProductCartModel prod:this.lines){
            SalesInvoiceLine oline = new SalesInvoiceLine(prod.getId(), Double.valueOf(prod.getProductPrice()), prod.getProductQuantity());
            lines.add(oline);
        }
        return lines;
    }

    /**
     * Every key read here must be present, because Gson returns null for a missing key; only
     * remaintopay is checked for absence. date, total_ht, the tax totals, paye, statut, status and
     * entity must hold non-null values. Fields guarded by isJsonNull keep their previous value
     * when the JSON holds null.
     */
    public void fill(JsonObject jsonInvoice){
        total_ttc = jsonInvoice.get("total_ttc").isJsonNull()?0: jsonInvoice.get("total_ttc").getAsDouble();
        // An absent key leaves remaintopay untouched, while a key holding JSON null sets it to 0.
        if(jsonInvoice.get("remaintopay") != null)
            remaintopay = jsonInvoice.get("remaintopay").isJsonNull()?0: jsonInvoice.get("remaintopay").getAsDouble();
        id = jsonInvoice.get("id").getAsInt();
        ref = jsonInvoice.get("ref").getAsString();
        if(!jsonInvoice.get("mode_reglement_code").isJsonNull()){
            // cash ("LIQ") maps to payment mode 4, anything else to 54
            mode_reglement_id = jsonInvoice.get("mode_reglement_code").getAsString().equals("LIQ")?4:54;
            mode_reglement_code = jsonInvoice.get("mode_reglement_code").getAsString();
        }
        if(!jsonInvoice.get("fk_account").isJsonNull())
            fk_account = jsonInvoice.get("fk_account").getAsInt();

        if(!jsonInvoice.get("ref_client").isJsonNull())
            ref_client = jsonInvoice.get("ref_client").getAsString();
        if(!jsonInvoice.get("last_main_doc").isJsonNull())
            last_main_doc = jsonInvoice.get("last_main_doc").getAsString();

        this.statut = jsonInvoice.get("statut").getAsInt();
        socid = jsonInvoice.get("socid").getAsInt();
        // date is in seconds and is used only when positive; for example, 3600 becomes
        // Date(3600000). A value of 0 or less leaves date as it was.
        if (jsonInvoice.get("date").getAsLong() > 0) {
            long timeSeconds = jsonInvoice.get("date").getAsLong();
            date = new Date(timeSeconds * 1000);
        }
        // delivery_date may be JSON null. A null or non-positive value leaves the field unchanged.
        if (!jsonInvoice.get("delivery_date").isJsonNull() && jsonInvoice.get("delivery_date").getAsLong() > 0) {
            long timeSeconds = jsonInvoice.get("delivery_date").getAsLong();
            delivery_date = new Date(timeSeconds * 1000);
        }
        total_ht = jsonInvoice.get("total_ht").getAsDouble();
        total_tva = jsonInvoice.get("total_tva").getAsDouble();
        total_localtax1 = jsonInvoice.get("total_localtax1").getAsDouble();
        total_localtax2 = jsonInvoice.get("total_localtax2").getAsDouble();
        total_ttc = jsonInvoice.get("total_ttc").isJsonNull()?0: jsonInvoice.get("total_ttc").getAsDouble();
        this.paye = jsonInvoice.get("paye").getAsInt();
        this.statut = jsonInvoice.get("statut").getAsInt();
        this.status = jsonInvoice.get("status").getAsInt();
        this.entity = jsonInvoice.get("entity").getAsInt();
    }
    /**
     * Draft has no case here, so it falls to gray along with abandoned and any unknown code. The
     * switch unboxes the Integer, so null throws.
     */
    public static int getColorCodeFromStatus(Integer statut) {
        return switch (statut) {
            case STATUS_VALIDATED -> Color.BLUE;
            case STATUS_CLOSED -> Color.GREEN;
            default -> Color.GRAY;

        };
    }

    public static String getStringFromStatus(Integer statut) {
        return switch (statut) {
            case STATUS_DRAFT -> "DRAFT";
            // A validated invoice is labelled NOT PAID, while a closed one is labelled CLOSED.
            case STATUS_VALIDATED -> "NOT PAID";
            case STATUS_CLOSED -> "CLOSED";
            default -> "Unknown";

        };
    }

    @Override
    public String toString() {
        return "SalesInvoice{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", ref_client='" + ref_client + '\'' +
                ", socid=" + socid +
                ", date=" + date +
                ", date_creation=" + date_creation +
                ", date_validation=" + date_validation +
                ", date_modification=" + date_modification +
                ", date_livraison=" + date_livraison +
                ", delivery_date=" + delivery_date +
                ", total_ht=" + total_ht +
                ", total_tva=" + total_tva +
                ", total_localtax1=" + total_localtax1 +
                ", total_localtax2=" + total_localtax2 +
                ", total_ttc=" + total_ttc +
                ", remaintopay=" + remaintopay +
                ", last_main_doc='" + last_main_doc + '\'' +
                ", paye=" + paye +
                ", statut=" + statut +
                ", status=" + status +
                ", entity=" + entity +
                '}';
    }
}
