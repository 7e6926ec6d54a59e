/*
 * Checks ReceptionModel both ways: fill reads a server reception with its lines, and
 * getLinesFromCartModel builds the lines a reception is posted with. The fixture holds one line
 * and JSON nulls for the project, supplier ref and warehouse, to show those keep their defaults.
 */
package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/** A reception as the server lists it (fill), and the lines it is posted with (ActionHandler.postReception). */
public class ReceptionModelTest {

    /**
     * "4200.5" appears only as total_ttc, so the null-total case can swap it by plain text
     * replacement; the line's own price is 2100.25.
     */
    private static final String RECEPTION = "{\"id\":7,\"ref\":\"(PROV7)\",\"socid\":3,\"statut\":0,\"billed\":0,"
            + "\"origin\":\"order_supplier\",\"origin_id\":2,\"fk_project\":null,\"ref_supplier\":null,"
            + "\"shipping_method_id\":3,\"note_private\":\"Driver: Peter\",\"date_reception\":1748689200,"
            + "\"entrepot_id\":null,\"total_ttc\":4200.5,"
            + "\"lines\":[{\"id\":9,\"fk_product\":2,\"qty\":2,\"subprice\":2100.25,\"fk_entrepot\":1,"
            + "\"fk_commandefourndet\":3,\"qty_asked\":10,\"ref_supplier\":\"GAS13KG\",\"label\":\"LPG 13 kg refill\"}]}";

    @Test
    public void fillReadsTheReceptionItsDateInSecondsAndItsLines() {
        ReceptionModel reception = new ReceptionModel();
        reception.fill(JsonParser.parseString(RECEPTION).getAsJsonObject());

        assertEquals(7, reception.id);
        assertEquals("(PROV7)", reception.ref);
        // statut 0 in the fixture is the draft status.
        assertEquals(ReceptionModel.STATUS_DRAFT, reception.statut);
        assertEquals(2, reception.origin_id);
        assertEquals(3, reception.shipping_method_id);
        // date_reception 1748689200 seconds times 1000 gives 1748689200000 milliseconds.
        assertEquals(1748689200000L, reception.date_reception.getTime());
        assertEquals(4200.5, reception.total_ttc, 0);
        // JSON nulls leave the defaults.
        assertNull(reception.ref_supplier);
        assertEquals(0, reception.fk_project);
        assertEquals(0, reception.entrepot_id);

        ReceptionLine line = reception.lines.get(0);
        assertEquals(3, line.fk_commandefourndet);
        // The line's ref is read from ref_supplier in the JSON.
        assertEquals("GAS13KG", line.ref);
        assertEquals("LPG 13 kg refill", line.label);
        assertEquals(10, line.qty_asked, 0);
        // The line total is qty times subprice: 2 × 2100.25 = 4200.5.
        assertEquals(4200.5, line.getTotal(), 0);
    }

    @Test
    public void fillReadsANullTotalAsZero() {
        ReceptionModel reception = new ReceptionModel();
        // A null total reads as 0 while the lines are still read.
        reception.fill(JsonParser.parseString(RECEPTION.replace("4200.5", "null")).getAsJsonObject());

        assertEquals(0, reception.total_ttc, 0);
        assertEquals(1, reception.lines.size());
    }

    @Test
    public void postedLinesNameTheOrderLineTheReceptionsWarehouseAndTheQuantity() {
        ProductReceptionCartModel received = new ProductReceptionCartModel();
        received.setId(1);
        received.setFk_commandefourndet(2);
        received.setProductQuantity(10);
        received.setProductPrice("950.0");
        ReceptionModel reception = new ReceptionModel();
        reception.entrepot_id = 1;
        reception.receptionCartModels = new ArrayList<>(Collections.singletonList(received));

        JsonObject line = new Gson().toJsonTree(reception.getLinesFromCartModel()).getAsJsonArray().get(0).getAsJsonObject();

        assertEquals(1, line.get("fk_entrepot").getAsInt());
        assertEquals(2, line.get("fk_commandefourndet").getAsInt());
        assertEquals(10, line.get("qty").getAsDouble(), 0);
        // The product is known to the server through the order line only.
        assertNull(line.get("fk_product"));
    }
}
