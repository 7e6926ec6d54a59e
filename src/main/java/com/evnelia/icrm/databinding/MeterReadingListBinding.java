/*
 * Binds the views of the meter_reading_list layout to public final fields and offers static
 * methods that inflate that layout or wrap an existing view. It holds three LinearLayouts and two
 * plain Views, colorStrip and divider3. It also holds ten TextViews: tvReading1 to tvReading3,
 * tvQty and its three tvQty variants, tvReadingDate, tvRef and tvAmountVariation. Each inflate
 * overload reaches inflateInternal with R.layout.meter_reading_list, and both bind overloads reach
 * the base bind with the same id. The shorter forms add DataBindingUtil.getDefaultComponent(), and
 * a subclass supplies the actual views through the protected constructor.
 */
package com.evnelia.icrm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evnelia.icrm.R;

public abstract class MeterReadingListBinding extends ViewDataBinding {
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final LinearLayout lin3;

  @NonNull
  public final TextView tvAmountVariation;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvQtyCash;

  @NonNull
  public final TextView tvQtyMpesa;

  @NonNull
  public final TextView tvQtyWaste;

  @NonNull
  public final TextView tvReading1;

  @NonNull
  public final TextView tvReading2;

  @NonNull
  public final TextView tvReading3;

  @NonNull
  public final TextView tvReadingDate;

  @NonNull
  public final TextView tvRef;

  /**
   * Fifteen views arrive in alphabetical field order; because ten of them are TextViews, a swapped
   * argument in the subclass would compile and show a value in the wrong place.
   */
  protected MeterReadingListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, LinearLayout lin3,
      TextView tvAmountVariation, TextView tvQty, TextView tvQtyCash, TextView tvQtyMpesa,
      TextView tvQtyWaste, TextView tvReading1, TextView tvReading2, TextView tvReading3,
      TextView tvReadingDate, TextView tvRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.lin3 = lin3;
    this.tvAmountVariation = tvAmountVariation;
    this.tvQty = tvQty;
    this.tvQtyCash = tvQtyCash;
    this.tvQtyMpesa = tvQtyMpesa;
    this.tvQtyWaste = tvQtyWaste;
    this.tvReading1 = tvReading1;
    this.tvReading2 = tvReading2;
    this.tvReading3 = tvReading3;
    this.tvReadingDate = tvReadingDate;
    this.tvRef = tvRef;
  }

  /**
   * Adds the default component and forwards; root may be null, in which case the view is created
   * without parent layout parameters.
   */
  @NonNull
  public static MeterReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets the caller pass its own binding component; the non-deprecated overloads pass
   * DataBindingUtil.getDefaultComponent() instead.
   */
  @NonNull
  @Deprecated
  public static MeterReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MeterReadingListBinding>inflateInternal(inflater, R.layout.meter_reading_list, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, the same as the four-argument form called with
   * null and false.
   */
  @NonNull
  public static MeterReadingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeterReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MeterReadingListBinding>inflateInternal(inflater, R.layout.meter_reading_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from meter_reading_list instead of creating a new one.
   */
  public static MeterReadingListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MeterReadingListBinding bind(@NonNull View view, @Nullable Object component) {
    return (MeterReadingListBinding)bind(component, view, R.layout.meter_reading_list);
  }
}
