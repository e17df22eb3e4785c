package androidx.databinding;

/**
 * Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding, not served
 * here): the binding adapters' component, an empty interface.
 */
public interface DataBindingComponent {
}
