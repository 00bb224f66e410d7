// Stands in for the Xamarin.Android runtime's mono.android.IGCUserPeer (the runtime is a host program, not served here).
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);
	void monodroidClearReferences();
}
