/*
 * Holds the views of the pinv_line_list layout: colorStrip, divider3, lin1, lin2, and TextViews
 * for tvAmount, tvDesc, tvQty and tvRef. It also provides static factories to get that binding.
 * The inflate overloads forward to inflateInternal with R.layout.pinv_line_list, and the bind
 * overloads forward to the base bind with the same id. Forms without a component use
 * DataBindingUtil.getDefaultComponent(). The fields are set once in the protected constructor and
 * never reassigned.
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

public abstract class PinvLineListBinding extends ViewDataBinding {
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvRef;

  /**
   * Stores the views in the order given; the subclass must keep this order, since four parameters
   * share the TextView type and a mix-up would not be caught at compile time.
   */
  protected PinvLineListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, TextView tvAmount,
      TextView tvDesc, TextView tvQty, TextView tvRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.tvAmount = tvAmount;
    this.tvDesc = tvDesc;
    this.tvQty = tvQty;
    this.tvRef = tvRef;
  }

  /**
   * root supplies layout parameters, and attachToRoot decides whether the new view is added to
   * root immediately.
   */
  @NonNull
  public static PinvLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PinvLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PinvLineListBinding>inflateInternal(inflater, R.layout.pinv_line_list, root, attachToRoot, component);
  }

  /**
   * Equivalent to inflating with a null parent and attachToRoot false, using the default
   * component.
   */
  @NonNull
  public static PinvLineListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PinvLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PinvLineListBinding>inflateInternal(inflater, R.layout.pinv_line_list, null, false, component);
  }

  /**
   * Returns a binding for a view already inflated from pinv_line_list, such as a reused row.
   */
  public static PinvLineListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PinvLineListBinding bind(@NonNull View view, @Nullable Object component) {
    return (PinvLineListBinding)bind(component, view, R.layout.pinv_line_list);
  }
}
