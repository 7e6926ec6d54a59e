/*
 * Models a supplier purchase invoice. It can be filled from a JSON object or built up from cart
 * items. fill reads the header fields and replaces lines with one PurchaseInvoiceLine per JSON
 * line. getLinesFromProductCartModels turns productCartModels into separate line objects without
 * touching lines. Two static helpers map a status code to a display colour and a label.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseInvoice implements Serializable {
    public int id;
    public String ref, ref_supplier;
    public int socid;
    public String socnom;
    public String mode_reglement_code;
    public int cond_reglement_id;
    public int mode_reglement_id;
    public int fk_project, fk_account;

    public Date date;
    public Date date_creation;
    public Date date_validation;
    public Date date_modification;
    public Date date_livraison;//delivery date

    /**
     * Only DRAFT, VALIDATED and CLOSED have their own cases in the status helpers. ABANDONED falls
     * through to their default branches.
     */
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_CLOSED = 2;
    public static final int STATUS_ABANDONED = 3;

    /**
     * These are boxed, so total_localtax1 and total_localtax2 remain null after fill when the JSON
     * holds null for them.
     */
    public Double total_ht, total_tva, total_localtax1, total_localtax2, total_ttc;
    /**
     * A primitive that fill overwrites only when the remaintopay key is present.
     */
    public double remaintopay;

    public String last_main_doc;

    public int paye;//payment Status
    public int statut;
    public int status;
    public int entity;

    /**
     * Input to getLinesFromProductCartModels. fill never reads or clears it.
     */
    public ArrayList<ProductCartModel> productCartModels = new ArrayList<>();

    public ArrayList<PurchaseInvoiceLine> lines = new ArrayList<>();//item entity

    /**
     * Returns a new list on each call and leaves this.lines as it is. Each cart item's getId value
     * becomes fk_product, its price becomes subprice and its quantity becomes qty. id, ref, label
     * and total_ttc stay unset. An empty cart yields an empty list.
     */
    public ArrayList<PurchaseInvoiceLine> getLinesFromProductCartModels() {
        ArrayList<PurchaseInvoiceLine> lines = new ArrayList<>();
        for (ProductCartModel prod : this.productCartModels) {
            PurchaseInvoiceLine oline = new PurchaseInvoiceLine(prod.getId(), prod.getProductPrice(),
                    prod.getProductQuantity());
            lines.add(oline);
        }

        return lines;
    }

    public void fill(JsonObject jsonInvoice) {
        //populate the invoice
        this.total_ttc = 0.0;
        if (!jsonInvoice.get("total_ttc").isJsonNull()) {
            this.total_ttc = jsonInvoice.get("total_ttc").getAsDouble();
        }

        //if the remaintopay is set, override this value
        JsonElement remain = jsonInvoice.get("remaintopay");
        if (remain != null) {
            this.remaintopay = 0.0;
            if (!jsonInvoice.get("remaintopay").isJsonNull()) {
                this.remaintopay = jsonInvoice.get("remaintopay").getAsDouble();
            }
        }

        // id, ref, socnom, socid, total_ht, total_tva, paye, statut, entity and lines are read
        // without null checks. A missing key throws NullPointerException, and a JSON null throws
        // when read as a number or string.
        this.id = jsonInvoice.get("id").getAsInt();
        this.ref = jsonInvoice.get("ref").getAsString();
        this.socnom = jsonInvoice.get("socnom").getAsString();

        //modes

        if (!jsonInvoice.get("mode_reglement_code").isJsonNull()) {
            // The code "LIQ" gives mode_reglement_id 4 and any other code gives 54. When the code
            // is JSON null, both fields keep their previous values.
            this.mode_reglement_id = jsonInvoice.get("mode_reglement_code").getAsString().equals("LIQ") ? 4 : 54;
            this.mode_reglement_code = jsonInvoice.get("mode_reglement_code").getAsString();
        }

        if (!jsonInvoice.get("fk_account").isJsonNull()) {
            this.fk_account = jsonInvoice.get("fk_account").getAsInt();
        }

        //reference
        if (!jsonInvoice.get("ref_supplier").isJsonNull()) {
            this.ref_supplier = jsonInvoice.get("ref_supplier").getAsString();
        }

        if (!jsonInvoice.get("last_main_doc").isJsonNull()) {
            this.last_main_doc = jsonInvoice.get("last_main_doc").getAsString();
        }

        //date
        this.socid = jsonInvoice.get("socid").getAsInt();
        // Epoch seconds are scaled to milliseconds only when positive, so 2 becomes new
        // Date(2000). Zero or a negative value leaves date unchanged.
        if (jsonInvoice.get("date").getAsLong() > 0) {
            this.date = new Date(1000 * jsonInvoice.get("date").getAsLong());
        }

        this.total_ht = jsonInvoice.get("total_ht").getAsDouble();
        this.total_tva = jsonInvoice.get("total_tva").getAsDouble();

        if (!jsonInvoice.get("total_localtax1").isJsonNull()) {
            this.total_localtax1 = jsonInvoice.get("total_localtax1").getAsDouble();
        }
        if (!jsonInvoice.get("total_localtax2").isJsonNull()) {
            this.total_localtax2 = jsonInvoice.get("total_localtax2").getAsDouble();
        }

        if (!jsonInvoice.get("total_ttc").isJsonNull()) {
            this.total_ttc = jsonInvoice.get("total_ttc").getAsDouble();
        }

        this.paye = jsonInvoice.get("paye").getAsInt();
        this.statut = jsonInvoice.get("statut").getAsInt();

        if (!jsonInvoice.get("status").isJsonNull()) {
            this.status = jsonInvoice.get("status").getAsInt();
        }

        this.entity = jsonInvoice.get("entity").getAsInt();

        //then lets parse all the invoice lines...
        this.lines = new ArrayList<PurchaseInvoiceLine>();
        JsonArray arrayLines = jsonInvoice.get("lines").getAsJsonArray();

        for (int i = 0; i < arrayLines.size(); i++) {
            JsonObject objLine = arrayLines.get(i).getAsJsonObject();
            PurchaseInvoiceLine line = new PurchaseInvoiceLine();
            line.setId(objLine.get("id").getAsInt());
            line.setQty(objLine.get("qty").getAsDouble());
            line.setSubprice(objLine.get("subprice").getAsDouble());
            line.setFk_product(objLine.get("fk_product").getAsInt());
            line.setLabel(objLine.get("label").getAsString());
            line.setRef(objLine.get("ref").getAsString());
            line.setTotal_ttc(objLine.get("total_ttc").getAsDouble());
            this.lines.add(line);
        }
    }

    /**
     * Unboxes statut, so a null argument throws NullPointerException. CLOSED maps to green,
     * VALIDATED to blue, and DRAFT or any other code to gray.
     */
    public static int getColorCodeFromStatus(Integer statut) {
        switch (statut) {
            case STATUS_CLOSED:
                return Color.GREEN;
            case STATUS_VALIDATED:
                return Color.BLUE;
            case STATUS_DRAFT:
                return Color.GRAY;
            default:
                return Color.GRAY;
        }
    }

    /**
     * A validated invoice is labelled "NOT PAID". ABANDONED and any unlisted code return
     * "Unknown". A null argument throws when it is unboxed.
     */
    public static String getStringFromStatus(Integer statut) {
        switch (statut) {
            case STATUS_DRAFT:
                return "DRAFT";
            case STATUS_VALIDATED:
                return "NOT PAID";
            case STATUS_CLOSED:
                return "CLOSED";

            default:
                return "Unknown";
        }
    }

    /**
     * Nested productCartModels and lines are printed through their own toString.
     */
    @Override
    public String toString() {
        return "PurchaseInvoice{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", ref_supplier='" + ref_supplier + '\'' +
                ", socid=" + socid +
                ", socnom='" + socnom + '\'' +
                ", mode_reglement_code='" + mode_reglement_code + '\'' +
                ", cond_reglement_id=" + cond_reglement_id +
                ", mode_reglement_id=" + mode_reglement_id +
                ", fk_project=" + fk_project +
                ", fk_account=" + fk_account +
                ", date=" + date +
                ", date_creation=" + date_creation +
                ", date_validation=" + date_validation +
                ", date_modification=" + date_modification +
                ", date_livraison=" + date_livraison +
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
                ", productCartModels=" + productCartModels +
                ", lines=" + lines +
                '}';
    }
}
