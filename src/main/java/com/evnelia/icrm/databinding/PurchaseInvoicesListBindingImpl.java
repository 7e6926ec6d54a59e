/*
 * Supplies the concrete binding for purchase_invoices_list. It resolves every id'd view in one
 * walk of the view tree, hands the views to the parent constructor, and keeps a dirty-flag word
 * that the data binding runtime checks to decide when a rebind is due. No variables or observed
 * fields are handled, so a rebind only clears the flag and sets no views. Construction ends with
 * invalidateAll, which marks the binding dirty and schedules the first pass.
 */
package com.evnelia.icrm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evnelia.icrm.R;

public class PurchaseInvoicesListBindingImpl extends PurchaseInvoicesListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Gives each view id its slot in the array that mapBindings fills. Slot 0 is the root, so
        // the ids take slots 1 to 13. For example, R.id.tvRef goes to slot 6, and bindings[6]
        // becomes the tvRef field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lin0, 1);
        sViewsWithIds.put(R.id.tvSupplier, 2);
        sViewsWithIds.put(R.id.tvSupplierRef, 3);
        sViewsWithIds.put(R.id.options_menu, 4);
        sViewsWithIds.put(R.id.lin1, 5);
        sViewsWithIds.put(R.id.tvRef, 6);
        sViewsWithIds.put(R.id.tvInvoiceDate, 7);
        sViewsWithIds.put(R.id.lin2, 8);
        sViewsWithIds.put(R.id.imagePaymentType, 9);
        sViewsWithIds.put(R.id.tvAmount, 10);
        sViewsWithIds.put(R.id.tvAmountRemaining, 11);
        sViewsWithIds.put(R.id.tvStatus, 12);
        sViewsWithIds.put(R.id.divider3, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public PurchaseInvoicesListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 14 sizes the array as the root plus the 13 mapped ids. sIncludes is null
        // because no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private PurchaseInvoicesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument reads the slot the static map gave its id: divider3 comes from
        // bindings[13] and tvSupplier from bindings[2]. Renumbering a slot in the static block
        // means changing the matching index here too. The 0 matches onFieldChange never reacting
        // to a field.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that marked the root during mapping. setRootTag then stores this binding
        // on the root view so it can be found from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting this single bit marks the whole binding dirty. requestRebind is called
                // outside the lock and schedules executeBindings instead of running it at once.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no child bindings, the dirty word alone decides the answer. It stays nonzero from
        // construction until the first executeBindings clears it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports any variable id as set while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the same lock that invalidateAll uses means a
        // concurrent invalidation is either taken by this pass or leaves a fresh bit for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
