/*
 * Exposes the eight id'd views of the reception_line_list layout as final fields and provides
 * static factories that inflate the layout or bind to an existing instance of it. Every factory
 * passes R.layout.reception_line_list to ViewDataBinding.inflateInternal or ViewDataBinding.bind.
 * The data binding runtime then chooses the concrete class that looks up the views and calls the
 * protected constructor. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(), while the deprecated ones take the component typed as
 * Object.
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

public abstract class ReceptionLineListBinding extends ViewDataBinding {

  /**
   * The fields are final and assigned only in the constructor, so a holder can keep the binding
   * and reach colorStrip or tvQty without searching the tree again.
   */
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
   * Arguments follow the alphabetical order of the fields, so a subclass must pass each view in
   * that order. Swapping two TextViews would compile but put, for example, the quantity text into
   * the description field.
   */
  protected ReceptionLineListBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  @NonNull
  public static ReceptionLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fetches the default component at call time and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.reception_line_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ReceptionLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only contributes layout parameters to the top view; when it
    // is true, the row is added to root right away.
    return ViewDataBinding.<ReceptionLineListBinding>inflateInternal(inflater, R.layout.reception_line_list, root, attachToRoot, component);
  }

  @NonNull
  public static ReceptionLineListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component so both no-parent overloads share one code path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.reception_line_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ReceptionLineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the top view's layout_ attributes yield no layout parameters until
    // the view is placed in a parent.
    return ViewDataBinding.<ReceptionLineListBinding>inflateInternal(inflater, R.layout.reception_line_list, null, false, component);
  }

  public static ReceptionLineListBinding bind(@NonNull View view) {
    // Uses the same default component as inflation, so bound and inflated rows behave alike.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ReceptionLineListBinding bind(@NonNull View view, @Nullable Object component) {
    // Keyed on R.layout.reception_line_list, so the view is expected to be the top view of that
    // layout; the generic result is cast to this type.
    return (ReceptionLineListBinding)bind(component, view, R.layout.reception_line_list);
  }
}
