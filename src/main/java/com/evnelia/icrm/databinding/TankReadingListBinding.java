/*
 * Gives typed access to the views of the tank_reading_list layout, one final field per view,
 * together with static factories that build the binding. The inflate overloads either create the
 * layout from a LayoutInflater or, through bind, wrap a view tree that already exists. Each
 * overload without a component argument forwards to its deprecated twin and passes
 * DataBindingUtil's default component.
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

public abstract class TankReadingListBinding extends ViewDataBinding {
  @NonNull
  public final View colorStrip;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout lin1;

  @NonNull
  public final LinearLayout lin2;

  @NonNull
  public final LinearLayout lin3;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvReadingDate;

  @NonNull
  public final TextView tvReadingType;

  @NonNull
  public final TextView tvRef;

  @NonNull
  public final TextView tvVolume;

  /**
   * The first three arguments go unchanged to ViewDataBinding. The remaining ten are stored in the
   * same order as the field list, so reordering the parameters would silently swap views.
   */
  protected TankReadingListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View colorStrip, View divider3, LinearLayout lin1, LinearLayout lin2, LinearLayout lin3,
      TextView tvHeight, TextView tvReadingDate, TextView tvReadingType, TextView tvRef,
      TextView tvVolume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorStrip = colorStrip;
    this.divider3 = divider3;
    this.lin1 = lin1;
    this.lin2 = lin2;
    this.lin3 = lin3;
    this.tvHeight = tvHeight;
    this.tvReadingDate = tvReadingDate;
    this.tvReadingType = tvReadingType;
    this.tvRef = tvRef;
    this.tvVolume = tvVolume;
  }

  @NonNull
  public static TankReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TankReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true.
    // It returns the binding for the inflated tree.
    return ViewDataBinding.<TankReadingListBinding>inflateInternal(inflater, R.layout.tank_reading_list, root, attachToRoot, component);
  }

  @NonNull
  public static TankReadingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TankReadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root with attachToRoot false, so the returned root view is detached and the
    // caller must add it to a parent.
    return ViewDataBinding.<TankReadingListBinding>inflateInternal(inflater, R.layout.tank_reading_list, null, false, component);
  }

  public static TankReadingListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TankReadingListBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the existing binding for view against the tank_reading_list layout id and casts it.
    // A view from a different layout does not match this type.
    return (TankReadingListBinding)bind(component, view, R.layout.tank_reading_list);
  }
}
