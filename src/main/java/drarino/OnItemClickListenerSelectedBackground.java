/*
 * Java peer for a managed item-click listener that paints a selected background. It adds nothing
 * in Java to the decorator it extends, registers an empty method table and activates its managed
 * object on construction.
 */
package drarino;

public class OnItemClickListenerSelectedBackground
	extends drarino.OnItemClickListenerDecorator
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.OnItemClickListenerSelectedBackground, TXU.Mobile.Android", OnItemClickListenerSelectedBackground.class, __md_methods);
	}


	public OnItemClickListenerSelectedBackground ()
	{
		super ();
		// Subclasses skip activation here so that they can activate their own managed type instead
		// of this one.
		if (getClass () == OnItemClickListenerSelectedBackground.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.OnItemClickListenerSelectedBackground, TXU.Mobile.Android", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
