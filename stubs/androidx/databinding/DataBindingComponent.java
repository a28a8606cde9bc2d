// Stand-in for the interface that the data-binding compiler generates in each app that uses data
// binding; with no binding adapters to hand over, it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
