/*
 * Gives typed access to the views of the invoices_list layout and static ways to obtain that
 * binding. The views are lin1 and lin2, two ImageViews (imagePaymentType and optionsMenu), five
 * TextViews and divider3. The inflate overloads pass R.layout.invoices_list to inflateInternal,
 * and the bind overloads pass it to the base bind. The forms without a component argument supply
 * DataBindingUtil.getDefaultComponent(). InvoicesListBindingImpl in this package extends the class
 * and decides which inflated view lands in each field.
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

public abstract class InvoicesListBinding extends ViewDataBinding {
  @NonNull
  public final View divider3;

  @NonNull
  public final ImageView imagePaymentType;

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

  /**
   * Parameters follow alphabetical field order, not layout order; InvoicesListBindingImpl passes
   * bindings[10] first as divider3, so a new view must be added here and in that call at the same
   * position.
   */
  protected InvoicesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider3, ImageView imagePaymentType, LinearLayout lin1, LinearLayout lin2,
      ImageView optionsMenu, TextView tvAmount, TextView tvAmountRemaining, TextView tvInvoiceDate,
      TextView tvRef, TextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider3 = divider3;
    this.imagePaymentType = imagePaymentType;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.optionsMenu = optionsMenu;
    this.tvAmount = tvAmount;
    this.tvAmountRemaining = tvAmountRemaining;
    this.tvInvoiceDate = tvInvoiceDate;
    this.tvRef = tvRef;
    this.tvStatus = tvStatus;
  }

  /**
   * root gives the new view its layout parameters, and attachToRoot decides whether it is added to
   * root right away.
   */
  @NonNull
  public static InvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id here and in the bind overloads must name the same layout, or inflated and
    // bound views would not match this class's fields.
    return ViewDataBinding.<InvoicesListBinding>inflateInternal(inflater, R.layout.invoices_list, root, attachToRoot, component);
  }

  @NonNull
  public static InvoicesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InvoicesListBinding>inflateInternal(inflater, R.layout.invoices_list, null, false, component);
  }

  /**
   * Uses the default component to wrap an existing invoices_list view; the cast in the
   * two-argument form relies on the base bind returning this type for that layout id.
   */
  public static InvoicesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InvoicesListBinding bind(@NonNull View view, @Nullable Object component) {
    return (InvoicesListBinding)bind(component, view, R.layout.invoices_list);
  }
}
