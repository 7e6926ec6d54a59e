package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SalesInvoiceTest {

    /**
     * An invoice reply with the payment mode as a code, dates in epoch seconds, a null delivery
     * date and a null client ref. The replace calls below rely on "1250" and "\"LIQ\"" each
     * appearing once.
     */
    private static final String INVOICE = "{\"id\":7,\"ref\":\"FA2506-0007\",\"socid\":2,\"statut\":1,\"status\":1,\"paye\":0,"
            + "\"date\":1748779200,\"delivery_date\":null,\"mode_reglement_code\":\"LIQ\",\"fk_account\":4,\"ref_client\":null,"
            + "\"last_main_doc\":\"facture/FA2506-0007/FA2506-0007.pdf\",\"total_ht\":3250,\"total_tva\":0,\"total_localtax1\":0,"
            + "\"total_localtax2\":0,\"total_ttc\":3250,\"remaintopay\":1250,\"entity\":1}";

    /** fill reads an invoice reply: dates in seconds, the payment mode from its code, optional fields. */
    @Test
    public void fillReadsAnInvoiceReply() {
        // The date 1748779200 seconds becomes 1748779200000 ms; the payment code "LIQ" gives mode
        // 4.
        SalesInvoice cash = fill(INVOICE);
        assertEquals(7, cash.id);
        assertEquals(new Date(1748779200000L), cash.date);
        assertNull(cash.delivery_date);
        assertEquals(4, cash.mode_reglement_id);
        assertEquals(4, cash.fk_account);
        assertEquals(3250.0, cash.total_ttc, 0);
        assertEquals(1250.0, cash.remaintopay, 0);
        assertEquals("facture/FA2506-0007/FA2506-0007.pdf", cash.last_main_doc);
        assertNull(cash.ref_client);

        // The code "MPE" gives mode 54. A JSON null for remaintopay reads as 0.0, and a null
        // last_main_doc stays null.
        SalesInvoice mpesa = fill(INVOICE.replace("\"LIQ\"", "\"MPE\"").replace("1250", "null")
                .replace("\"facture/FA2506-0007/FA2506-0007.pdf\"", "null"));
        assertEquals(54, mpesa.mode_reglement_id);
        assertEquals(0.0, mpesa.remaintopay, 0);
        assertNull(mpesa.last_main_doc);

        // A missing remaintopay key leaves the field null, unlike a JSON null, which reads as 0.0;
        // a null total_ttc reads as 0.0.
        assertNull(fill(INVOICE.replace(",\"remaintopay\":1250", "")).remaintopay);
        assertEquals(0.0, fill(INVOICE.replace("\"total_ttc\":3250", "\"total_ttc\":null")).total_ttc, 0);
    }

    /** The invoice's lines go out as product, unit price and quantity, one per cart line. */
    @Test
    public void linesAreSentAsProductPriceAndQuantity() {
        SalesInvoice invoice = new SalesInvoice();
        // Price strings become numbers: "850" is posted as 850.0, and a quantity of 2 as 2.0.
        invoice.lines = new ArrayList<>(Arrays.asList(new ProductCartModel(1, "1200.0", 2), new ProductCartModel(3, "850", 1)));
        // Both sides are parsed JSON trees, so the check does not depend on spacing or on how the
        // expected text was written.
        assertEquals(JsonParser.parseString("[{\"fk_product\":1,\"subprice\":1200.0,\"qty\":2.0},{\"fk_product\":3,\"subprice\":850.0,\"qty\":1.0}]"),
                new Gson().toJsonTree(invoice.getLines()));
    }

    private static SalesInvoice fill(String json) {
        SalesInvoice invoice = new SalesInvoice();
        invoice.fill(JsonParser.parseString(json).getAsJsonObject());
        return invoice;
    }
}
