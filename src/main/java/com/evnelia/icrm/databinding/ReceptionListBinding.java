/*
 * Gives typed access to the eleven id'd views of the reception_list layout and creates that
 * binding either by inflating the layout or by attaching to a view already inflated from it. The
 * six static factories collapse into two calls, ViewDataBinding.inflateInternal and
 * ViewDataBinding.bind, each with R.layout.reception_list. The data binding runtime answers those
 * calls with the concrete subclass that fills the fields. Where no component is passed,
 * DataBindingUtil.getDefaultComponent() is used, so every overload follows the app-wide default.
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

public abstract class ReceptionListBinding extends ViewDataBinding {

  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvContacts;

  @NonNull
  public final TextView tvDeliveryDate;

  @NonNull
  public final TextView tvOrderDate;

  @NonNull
  public final TextView tvRef;

  @NonNull
  public final TextView tvStatus;

  /**
   * The eleven views are taken in alphabetical field order. _localFieldCount is forwarded to the
   * base class, which sizes its tracking of observable fields by it.
   */
  protected ReceptionListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, ImageView optionsMenu,
      TextView tvAmount, TextView tvContacts, TextView tvDeliveryDate, TextView tvOrderDate,
      TextView tvRef, TextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.optionsMenu = optionsMenu;
    this.tvAmount = tvAmount;
    this.tvContacts = tvContacts;
    this.tvDeliveryDate = tvDeliveryDate;
    this.tvOrderDate = tvOrderDate;
    this.tvRef = tvRef;
    this.tvStatus = tvStatus;
  }

  @NonNull
  public static ReceptionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component now, then hands off to the overload that accepts it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.reception_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ReceptionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The flag decides whether the inflated tree is added to root at once or only borrows root's
    // layout parameters.
    return ViewDataBinding.<ReceptionListBinding>inflateInternal(inflater, R.layout.reception_list, root, attachToRoot, component);
  }

  @NonNull
  public static ReceptionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component so there is a single no-parent path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.reception_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ReceptionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so layout_ attributes on the top view are not applied until the
    // caller adds the view to a parent.
    return ViewDataBinding.<ReceptionListBinding>inflateInternal(inflater, R.layout.reception_list, null, false, component);
  }

  public static ReceptionListBinding bind(@NonNull View view) {
    // Binding an existing view uses the same default component as inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ReceptionListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the base type. The layout id key
    // means the view should be the top view of a reception_list inflation.
    return (ReceptionListBinding)bind(component, view, R.layout.reception_list);
  }
}
