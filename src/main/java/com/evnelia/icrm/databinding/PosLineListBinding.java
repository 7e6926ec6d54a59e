/*
 * Wraps the views of the pos_line_list layout in public final fields and offers static methods to
 * create the binding by inflating or by binding an existing view. It has the same view set as
 * PinvLineListBinding: colorStrip, divider3, lin1, lin2 and four TextViews. Its layout id is
 * R.layout.pos_line_list. Every inflate path ends in inflateInternal and every bind path ends in
 * the base bind with that id, and the overloads without a component argument pass the default
 * component.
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

public abstract class PosLineListBinding extends ViewDataBinding {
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
   * The parameter order mirrors the field order and is what the subclass relies on; because
   * tvAmount, tvDesc, tvQty and tvRef are all TextViews, a wrong order would still compile.
   */
  protected PosLineListBinding(Object _bindingComponent, View _root, int _localFieldCount,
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
   * Forwards with the default component; when attachToRoot is true the inflated view is added to
   * root straight away.
   */
  @NonNull
  public static PosLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PosLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PosLineListBinding>inflateInternal(inflater, R.layout.pos_line_list, root, attachToRoot, component);
  }

  /**
   * No parent is supplied, so the root view is created without container layout parameters.
   */
  @NonNull
  public static PosLineListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PosLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PosLineListBinding>inflateInternal(inflater, R.layout.pos_line_list, null, false, component);
  }

  /**
   * Binds an existing pos_line_list view rather than inflating one, using the default component.
   */
  public static PosLineListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PosLineListBinding bind(@NonNull View view, @Nullable Object component) {
    return (PosLineListBinding)bind(component, view, R.layout.pos_line_list);
  }
}
