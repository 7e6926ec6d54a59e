/*
 * Stand-in for androidx.databinding:databinding-runtime, which no registry here serves: the members that
 * the app's generated binding classes call, doing the same work as the library.
 */
package androidx.databinding;

import android.view.View;

/** Finds the binding of a layout through the app's mapper and the mappers it depends on. */
public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new com.evnelia.icrm.DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding binding = sMapper.getDataBinder(bindingComponent, root, layoutId);
        for (DataBinderMapper dependency : sMapper.collectDependencies()) {
            if (binding != null) {
                break;
            }
            binding = dependency.getDataBinder(bindingComponent, root, layoutId);
        }
        return binding;
    }
}
