/*
 * Offers typed, final access to the six id'd views of the stock_movement_list layout, plus static
 * factories that inflate that layout or bind to a view already inflated from it. Every factory
 * ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.stock_movement_list. The data binding runtime answers with the concrete subclass that
 * looks up the views and calls the protected constructor. Factories without a component argument
 * supply DataBindingUtil.getDefaultComponent().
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

public abstract class StockMovementListBinding extends ViewDataBinding {

  /**
   * Each view field is final and filled once from the constructor argument, so the same view
   * object is returned for the whole life of the binding.
   */
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvMovementDate;

  @NonNull
  public final TextView tvQty;

  /**
   * The views are ordered alphabetically by field name, so tvLabel, tvMovementDate and tvQty must
   * arrive in that order. All three are TextViews, so a mix-up would compile and show text in the
   * wrong place.
   */
  protected StockMovementListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin2, TextView tvLabel, TextView tvMovementDate,
      TextView tvQty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin2 = lin2;
    this.tvLabel = tvLabel;
    this.tvMovementDate = tvMovementDate;
    this.tvQty = tvQty;
  }

  @NonNull
  public static StockMovementListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component at call time and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.stock_movement_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static StockMovementListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only provides layout parameters for the top view; when it
    // is true, the tree is added to root.
    return ViewDataBinding.<StockMovementListBinding>inflateInternal(inflater, R.layout.stock_movement_list, root, attachToRoot, component);
  }

  @NonNull
  public static StockMovementListBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component to keep one parentless inflation path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.stock_movement_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static StockMovementListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating without a parent leaves the top view with no layout parameters from its layout_
    // attributes until it is attached.
    return ViewDataBinding.<StockMovementListBinding>inflateInternal(inflater, R.layout.stock_movement_list, null, false, component);
  }

  public static StockMovementListBinding bind(@NonNull View view) {
    // Uses the same default component as the inflate factories.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static StockMovementListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id key expects the top view of a stock_movement_list inflation; the cast narrows
    // the base binding type.
    return (StockMovementListBinding)bind(component, view, R.layout.stock_movement_list);
  }
}
