/*
 * Keeps final, typed references to the thirteen id'd views of the sos_list layout and offers
 * static factories that inflate the layout or bind to a view already inflated from it. Inflation
 * goes through ViewDataBinding.inflateInternal and binding through ViewDataBinding.bind, both with
 * R.layout.sos_list, which lets the data binding runtime pick the concrete class that locates the
 * views. Factories that take no component fall back to DataBindingUtil.getDefaultComponent(). The
 * deprecated factories accept the component as a plain Object and pass it through unchanged.
 */
package com.evnelia.icrm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evnelia.icrm.R;

public abstract class SosListBinding extends ViewDataBinding {

  /**
   * View fields are assigned only in the constructor; code that reads them after inflate or bind
   * gets the same view objects for the life of the binding.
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
  public final LinearLayout ln3;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDeliveryDate;

  @NonNull
  public final TextView tvDriverAddress;

  @NonNull
  public final TextView tvOrderDate;

  @NonNull
  public final TextView tvRef;

  @NonNull
  public final TextView tvShippingAddress;

  @NonNull
  public final TextView tvStatus;

  /**
   * The thirteen views come in alphabetical field order, so ln3 sits between lin2 and optionsMenu.
   * A subclass that passes them in layout order would put views in the wrong fields without any
   * compile error when their types match.
   */
  protected SosListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, LinearLayout ln3,
      ImageView optionsMenu, TextView tvAmount, TextView tvDeliveryDate, TextView tvDriverAddress,
      TextView tvOrderDate, TextView tvRef, TextView tvShippingAddress, TextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.ln3 = ln3;
    this.optionsMenu = optionsMenu;
    this.tvAmount = tvAmount;
    this.tvDeliveryDate = tvDeliveryDate;
    this.tvDriverAddress = tvDriverAddress;
    this.tvOrderDate = tvOrderDate;
    this.tvRef = tvRef;
    this.tvShippingAddress = tvShippingAddress;
    this.tvStatus = tvStatus;
  }

  @NonNull
  public static SosListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fetches the default component on each call and delegates to the four-argument version.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.sos_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static SosListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated tree to root; false only uses root to build layout
    // parameters for the top view.
    return ViewDataBinding.<SosListBinding>inflateInternal(inflater, R.layout.sos_list, root, attachToRoot, component);
  }

  @NonNull
  public static SosListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and the component overload, so both no-parent paths inflate the
    // same way.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.sos_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static SosListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent the top view gets no layout parameters from its layout_ attributes until
    // a parent is provided.
    return ViewDataBinding.<SosListBinding>inflateInternal(inflater, R.layout.sos_list, null, false, component);
  }

  public static SosListBinding bind(@NonNull View view) {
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
  public static SosListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id key means the view is expected to be the top view of an sos_list inflation,
    // and the base-typed result is cast to this type.
    return (SosListBinding)bind(component, view, R.layout.sos_list);
  }
}
