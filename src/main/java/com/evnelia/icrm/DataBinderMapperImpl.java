/*
 * Maps Android layout resource ids and root-view tags to the binding classes of fourteen list
 * layouts. getDataBinder turns a resource id into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks that the view's tag names that same layout, and builds the
 * matching BindingImpl. getLayoutId goes the other way, from a tag string to a resource id,
 * through InnerLayoutIdLookup. The two tables and the switch must list the same layouts with the
 * same tag strings, or a layout could resolve one way and not the other. collectDependencies
 * returns the library's base-adapters mapper as this mapper's only dependency.
 */
package com.evnelia.icrm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evnelia.icrm.databinding.BankLinesListBindingImpl;
import com.evnelia.icrm.databinding.ExpensesListBindingImpl;
import com.evnelia.icrm.databinding.InvoicesListBindingImpl;
import com.evnelia.icrm.databinding.MeterReadingListBindingImpl;
import com.evnelia.icrm.databinding.PinvLineListBindingImpl;
import com.evnelia.icrm.databinding.PosLineListBindingImpl;
import com.evnelia.icrm.databinding.PosListBindingImpl;
import com.evnelia.icrm.databinding.PurchaseInvoicesListBindingImpl;
import com.evnelia.icrm.databinding.ReceptionLineListBindingImpl;
import com.evnelia.icrm.databinding.ReceptionListBindingImpl;
import com.evnelia.icrm.databinding.SosListBindingImpl;
import com.evnelia.icrm.databinding.StockListBindingImpl;
import com.evnelia.icrm.databinding.StockMovementListBindingImpl;
import com.evnelia.icrm.databinding.TankReadingListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is kept to
   * mean a layout this mapper does not know.
   */
  private static final int LAYOUT_BANKLINESLIST = 1;

  private static final int LAYOUT_EXPENSESLIST = 2;

  private static final int LAYOUT_INVOICESLIST = 3;

  private static final int LAYOUT_METERREADINGLIST = 4;

  private static final int LAYOUT_PINVLINELIST = 5;

  private static final int LAYOUT_POSLINELIST = 6;

  private static final int LAYOUT_POSLIST = 7;

  private static final int LAYOUT_PURCHASEINVOICESLIST = 8;

  private static final int LAYOUT_RECEPTIONLINELIST = 9;

  private static final int LAYOUT_RECEPTIONLIST = 10;

  private static final int LAYOUT_SOSLIST = 11;

  private static final int LAYOUT_STOCKLIST = 12;

  private static final int LAYOUT_STOCKMOVEMENTLIST = 13;

  private static final int LAYOUT_TANKREADINGLIST = 14;

  /**
   * Holds one entry per layout, keyed by R.layout id with the local code as value; the initial
   * capacity of 14 matches the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bank_lines_list, LAYOUT_BANKLINESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expenses_list, LAYOUT_EXPENSESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.invoices_list, LAYOUT_INVOICESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meter_reading_list, LAYOUT_METERREADINGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pinv_line_list, LAYOUT_PINVLINELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pos_line_list, LAYOUT_POSLINELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pos_list, LAYOUT_POSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.purchase_invoices_list, LAYOUT_PURCHASEINVOICESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reception_line_list, LAYOUT_RECEPTIONLINELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reception_list, LAYOUT_RECEPTIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sos_list, LAYOUT_SOSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stock_list, LAYOUT_STOCKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stock_movement_list, LAYOUT_STOCKMOVEMENTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tank_reading_list, LAYOUT_TANKREADINGLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.pos_list gives 7 and picks the pos_list case, while an id not in the
    // table gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose view has no tag is treated as an error and throws, rather than
      // returning null as for an unknown layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BANKLINESLIST: {
          // The tag must equal this exact string; a view inflated from another layout, or carrying
          // any other tag, makes this case throw IllegalArgumentException instead of returning
          // null.
          if ("layout/bank_lines_list_0".equals(tag)) {
            return new BankLinesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bank_lines_list is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPENSESLIST: {
          if ("layout/expenses_list_0".equals(tag)) {
            return new ExpensesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for expenses_list is invalid. Received: " + tag);
        }
        case  LAYOUT_INVOICESLIST: {
          if ("layout/invoices_list_0".equals(tag)) {
            return new InvoicesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for invoices_list is invalid. Received: " + tag);
        }
        case  LAYOUT_METERREADINGLIST: {
          if ("layout/meter_reading_list_0".equals(tag)) {
            return new MeterReadingListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meter_reading_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PINVLINELIST: {
          if ("layout/pinv_line_list_0".equals(tag)) {
            return new PinvLineListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pinv_line_list is invalid. Received: " + tag);
        }
        case  LAYOUT_POSLINELIST: {
          if ("layout/pos_line_list_0".equals(tag)) {
            return new PosLineListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pos_line_list is invalid. Received: " + tag);
        }
        case  LAYOUT_POSLIST: {
          if ("layout/pos_list_0".equals(tag)) {
            return new PosListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pos_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PURCHASEINVOICESLIST: {
          if ("layout/purchase_invoices_list_0".equals(tag)) {
            return new PurchaseInvoicesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for purchase_invoices_list is invalid. Received: " + tag);
        }
        case  LAYOUT_RECEPTIONLINELIST: {
          if ("layout/reception_line_list_0".equals(tag)) {
            return new ReceptionLineListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reception_line_list is invalid. Received: " + tag);
        }
        case  LAYOUT_RECEPTIONLIST: {
          if ("layout/reception_list_0".equals(tag)) {
            return new ReceptionListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reception_list is invalid. Received: " + tag);
        }
        case  LAYOUT_SOSLIST: {
          if ("layout/sos_list_0".equals(tag)) {
            return new SosListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sos_list is invalid. Received: " + tag);
        }
        case  LAYOUT_STOCKLIST: {
          if ("layout/stock_list_0".equals(tag)) {
            return new StockListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stock_list is invalid. Received: " + tag);
        }
        case  LAYOUT_STOCKMOVEMENTLIST: {
          if ("layout/stock_movement_list_0".equals(tag)) {
            return new StockMovementListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stock_movement_list is invalid. Received: " + tag);
        }
        case  LAYOUT_TANKREADINGLIST: {
          if ("layout/tank_reading_list_0".equals(tag)) {
            return new TankReadingListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tank_reading_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not one of the fourteen layouts in the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this only checks that the first view has a tag and then returns null,
    // because no case here builds a binding from several root views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup.sKeys here first loads that holder class, so its map is filled
    // on the first call rather than when this mapper is loaded.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for an unknown tag, and that null is turned into 0 before unboxing
    // so the method never throws on a missing key.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has an entry, so it gives "_all" and every other id gives null from
    // SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because this class has the same simple name as the
    // library mapper it returns.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder whose table is built when the class is first used, which happens on the first
   * call to convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Keys are the same tag strings that getDataBinder compares against, each mapped to its R.layout
   * id, so getLayoutId and getDataBinder agree on every layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/bank_lines_list_0", R.layout.bank_lines_list);
      sKeys.put("layout/expenses_list_0", R.layout.expenses_list);
      sKeys.put("layout/invoices_list_0", R.layout.invoices_list);
      sKeys.put("layout/meter_reading_list_0", R.layout.meter_reading_list);
      sKeys.put("layout/pinv_line_list_0", R.layout.pinv_line_list);
      sKeys.put("layout/pos_line_list_0", R.layout.pos_line_list);
      sKeys.put("layout/pos_list_0", R.layout.pos_list);
      sKeys.put("layout/purchase_invoices_list_0", R.layout.purchase_invoices_list);
      sKeys.put("layout/reception_line_list_0", R.layout.reception_line_list);
      sKeys.put("layout/reception_list_0", R.layout.reception_list);
      sKeys.put("layout/sos_list_0", R.layout.sos_list);
      sKeys.put("layout/stock_list_0", R.layout.stock_list);
      sKeys.put("layout/stock_movement_list_0", R.layout.stock_movement_list);
      sKeys.put("layout/tank_reading_list_0", R.layout.tank_reading_list);
    }
  }
}
