/*
 * Provides final references to the six id'd views of the stock_list layout and static factories
 * that inflate that layout or bind to an existing instance of it. Inflate calls reach
 * ViewDataBinding.inflateInternal and bind calls reach ViewDataBinding.bind, always with
 * R.layout.stock_list. The data binding runtime uses that id to create the concrete class that
 * finds the views. Calls without a component use DataBindingUtil.getDefaultComponent().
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

public abstract class StockListBinding extends ViewDataBinding {

  /**
   * The fields are set once by the constructor and never reassigned, so callers can read them from
   * the binding after inflate or bind.
   */
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvRef;

  /**
   * The views come in alphabetical field order, colorStrip through tvRef. A subclass must pass
   * them in exactly this sequence, since the three TextViews share a type and a swap would not be
   * caught.
   */
  protected StockListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, TextView tvLabel, TextView tvQty,
      TextView tvRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.tvLabel = tvLabel;
    this.tvQty = tvQty;
    this.tvRef = tvRef;
  }

  @NonNull
  public static StockListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Looks up the default component and delegates to the component overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.stock_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static StockListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot chooses between adding the tree to root now and only taking root's layout
    // parameters.
    return ViewDataBinding.<StockListBinding>inflateInternal(inflater, R.layout.stock_list, root, attachToRoot, component);
  }

  @NonNull
  public static StockListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates so that both parentless overloads share one path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.stock_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static StockListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is supplied, so the top view's layout_ attributes do not take effect until it is
    // added to one.
    return ViewDataBinding.<StockListBinding>inflateInternal(inflater, R.layout.stock_list, null, false, component);
  }

  public static StockListBinding bind(@NonNull View view) {
    // Binding uses the same default component as inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static StockListBinding bind(@NonNull View view, @Nullable Object component) {
    // Keyed on R.layout.stock_list, so the view should be the top view of that layout; the result
    // is cast from the base type.
    return (StockListBinding)bind(component, view, R.layout.stock_list);
  }
}
