/*
 * Exposes the views of the pos_list layout and static factories that return the binding for it.
 * The fields are colorStrip, divider3, lin1, lin2, an optionsMenu ImageView and six TextViews:
 * tvAmount, tvContacts, tvDeliveryDate, tvOrderDate, tvRef and tvStatus. Each inflate overload
 * ends in inflateInternal with R.layout.pos_list, and each bind overload ends in the base bind
 * with the same id. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). A subclass provides the actual views through the
 * protected constructor.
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

public abstract class PosListBinding extends ViewDataBinding {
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
   * Eleven views arrive in alphabetical field order; six share the TextView type, so the subclass
   * must keep this exact sequence or text would land in the wrong view without any compile error.
   */
  protected PosListBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  /**
   * root gives layout parameters to the inflated view, and attachToRoot controls whether it is
   * added to root immediately.
   */
  @NonNull
  public static PosListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the component from the caller instead of the default; the layout id passed here matches
   * the one used by bind.
   */
  @NonNull
  @Deprecated
  public static PosListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PosListBinding>inflateInternal(inflater, R.layout.pos_list, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with a null parent and attachToRoot false.
   */
  @NonNull
  public static PosListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PosListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PosListBinding>inflateInternal(inflater, R.layout.pos_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from pos_list, for example a recycled list row, with the default
   * component.
   */
  public static PosListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PosListBinding bind(@NonNull View view, @Nullable Object component) {
    return (PosListBinding)bind(component, view, R.layout.pos_list);
  }
}
