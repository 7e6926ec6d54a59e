/*
 * Stand-in for androidx.databinding:databinding-runtime, which no registry here serves: the members that
 * the app's generated binding classes call, doing the same work as the library.
 */
package androidx.databinding;

/** Holder of binding adapters; the app's layouts use none. */
public interface DataBindingComponent {
}
