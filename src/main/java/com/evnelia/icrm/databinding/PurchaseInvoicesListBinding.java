/*
 * Holds direct references to the thirteen id'd views of the purchase_invoices_list layout and
 * offers static factories that either inflate that layout or attach to a view already inflated
 * from it. Each inflate overload ends in ViewDataBinding.inflateInternal and each bind overload
 * ends in ViewDataBinding.bind, both keyed on R.layout.purchase_invoices_list. From that key, the
 * data binding runtime picks the concrete subclass that finds the views and fills the fields. The
 * overloads that take no component pass DataBindingUtil.getDefaultComponent(), so they follow
 * whatever default the app has registered.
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

public abstract class PurchaseInvoicesListBinding extends ViewDataBinding {

  @NonNull
  public final View divider3;

  @NonNull
  public final ImageView imagePaymentType;

  @NonNull
  public final LinearLayout lin0;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvAmountRemaining;

  @NonNull
  public final TextView tvInvoiceDate;

  @NonNull
  public final TextView tvRef;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSupplier;

  @NonNull
  public final TextView tvSupplierRef;

  /**
   * Views arrive in alphabetical order of field name, not in layout order, so a subclass must line
   * each argument up with its field by position. _localFieldCount tells the base class how many
   * observable fields it must track.
   */
  protected PurchaseInvoicesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider3, ImageView imagePaymentType, LinearLayout lin0, LinearLayout lin1,
      LinearLayout lin2, ImageView optionsMenu, TextView tvAmount, TextView tvAmountRemaining,
      TextView tvInvoiceDate, TextView tvRef, TextView tvStatus, TextView tvSupplier,
      TextView tvSupplierRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider3 = divider3;
    this.imagePaymentType = imagePaymentType;
    this.lin0 = lin0;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.optionsMenu = optionsMenu;
    this.tvAmount = tvAmount;
    this.tvAmountRemaining = tvAmountRemaining;
    this.tvInvoiceDate = tvInvoiceDate;
    this.tvRef = tvRef;
    this.tvStatus = tvStatus;
    this.tvSupplier = tvSupplier;
    this.tvSupplierRef = tvSupplierRef;
  }

  @NonNull
  public static PurchaseInvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Looks up the default component on every call instead of caching it, so a component
    // registered later is still picked up.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.purchase_invoices_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static PurchaseInvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root and root is what the inflater
    // returns. With false, root only supplies layout parameters for the layout's top view.
    return ViewDataBinding.<PurchaseInvoicesListBinding>inflateInternal(inflater, R.layout.purchase_invoices_list, root, attachToRoot, component);
  }

  @NonNull
  public static PurchaseInvoicesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the component overload so that both no-parent entry points share one
    // inflation path.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.purchase_invoices_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static PurchaseInvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false means the top view's layout_ attributes produce no layout
    // parameters, so the caller must set them or add the view to a parent that supplies defaults.
    return ViewDataBinding.<PurchaseInvoicesListBinding>inflateInternal(inflater, R.layout.purchase_invoices_list, null, false, component);
  }

  public static PurchaseInvoicesListBinding bind(@NonNull View view) {
    // Same default-component lookup as the inflate overloads, so binding an existing view and
    // inflating a new one use the same component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static PurchaseInvoicesListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The lookup is keyed on this layout id, so the view is expected to be the top view of a
    // purchase_invoices_list inflation. The generic ViewDataBinding result is cast to this type.
    return (PurchaseInvoicesListBinding)bind(component, view, R.layout.purchase_invoices_list);
  }
}
