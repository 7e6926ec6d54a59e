/*
 * Exposes the views of the expenses_list layout as public final fields and provides static entry
 * points that build the binding, either by inflating the layout or by wrapping an existing view.
 * All inflate variants end in inflateInternal with R.layout.expenses_list, and both bind variants
 * end in the base bind with that id. A caller therefore gets the subclass registered for this
 * layout. Overloads without a component argument fill in DataBindingUtil.getDefaultComponent().
 * Besides the text views and containers it holds optionsMenu, an ImageView.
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

public abstract class ExpensesListBinding extends ViewDataBinding {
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
  public final TextView tvDate;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvRef;

  /**
   * Parameter order is the contract with the subclass: four of the views are TextViews, so passing
   * two of them in swapped positions would still compile but put text in the wrong view.
   */
  protected ExpensesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2,
      ImageView optionsMenu, TextView tvAmount, TextView tvDate, TextView tvLabel,
      TextView tvRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.optionsMenu = optionsMenu;
    this.tvAmount = tvAmount;
    this.tvDate = tvDate;
    this.tvLabel = tvLabel;
    this.tvRef = tvRef;
  }

  /**
   * Delegates to the four-argument form with the default component; if root is null, attachToRoot
   * has nothing to attach to.
   */
  @NonNull
  public static ExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ExpensesListBinding>inflateInternal(inflater, R.layout.expenses_list, root, attachToRoot, component);
  }

  /**
   * No parent is given, so this matches calling the four-argument form with null and false.
   */
  @NonNull
  public static ExpensesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ExpensesListBinding>inflateInternal(inflater, R.layout.expenses_list, null, false, component);
  }

  /**
   * Reuses a view already inflated from expenses_list, for example a recycled list row, rather
   * than creating one.
   */
  public static ExpensesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExpensesListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ExpensesListBinding)bind(component, view, R.layout.expenses_list);
  }
}
