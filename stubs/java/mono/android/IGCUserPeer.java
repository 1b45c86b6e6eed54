// Stand-in for the Xamarin.Android runtime's Java side (mono.android.IGCUserPeer), implemented by the
// generated Java peers so the runtime can keep Java objects alive for managed code.
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
