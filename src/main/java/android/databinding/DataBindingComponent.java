package android.databinding;

/**
 * Holder of the binding adapters that bindings call through an instance. A build generates it
 * with one getter per adapter class; this app's layouts use no such adapter, so it is empty.
 */
public interface DataBindingComponent {
}
