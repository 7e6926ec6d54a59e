/*
 * Holds typed references to the views of the bank_lines_list layout and offers static factories
 * that either inflate that layout or wrap a view already inflated from it. Every inflate overload
 * ends in inflateInternal with R.layout.bank_lines_list, and both bind overloads end in the base
 * bind with the same id. A subclass chosen for that layout supplies the actual view instances. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent(), while the
 * deprecated ones take the component from the caller.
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

public abstract class BankLinesListBinding extends ViewDataBinding {
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final TextView tvCrAmount;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDrAmount;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvRef;

  /**
   * Only stores what it is handed, so the subclass decides which inflated view fills each slot;
   * _localFieldCount tells the base class how many observable fields it tracks.
   */
  protected BankLinesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, TextView tvCrAmount,
      TextView tvDate, TextView tvDrAmount, TextView tvLabel, TextView tvRef) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.tvCrAmount = tvCrAmount;
    this.tvDate = tvDate;
    this.tvDrAmount = tvDrAmount;
    this.tvLabel = tvLabel;
    this.tvRef = tvRef;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new view is not yet
   * added to it, which suits rows that a list adds itself.
   */
  @NonNull
  public static BankLinesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BankLinesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BankLinesListBinding>inflateInternal(inflater, R.layout.bank_lines_list, root, attachToRoot, component);
  }

  /**
   * Same as inflating with a null parent and attachToRoot false, so the root view gets no layout
   * parameters from a container.
   */
  @NonNull
  public static BankLinesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BankLinesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BankLinesListBinding>inflateInternal(inflater, R.layout.bank_lines_list, null, false, component);
  }

  /**
   * Wraps a view that already holds bank_lines_list content instead of inflating a new one, using
   * the default component.
   */
  public static BankLinesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BankLinesListBinding bind(@NonNull View view, @Nullable Object component) {
    return (BankLinesListBinding)bind(component, view, R.layout.bank_lines_list);
  }
}
