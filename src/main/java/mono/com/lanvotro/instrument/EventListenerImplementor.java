/*
 * Implements the event listener interface by forwarding each event object to managed code.
 * Registration binds the native onEvent method to the handler that the table names. The
 * constructor creates the managed implementor, and the reference list holds Java objects it
 * depends on.
 */
package mono.com.lanvotro.instrument;

public class EventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.lanvotro.instrument.EventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onEvent:(Ljava/lang/Object;)V:GetOnEvent_Ljava_lang_Object_Handler:Com.Lanvotro.Instrument.IEventListenerInvoker, QMBindingAndroid\n" +
			"";
		mono.android.Runtime.register ("Com.Lanvotro.Instrument.IEventListenerImplementor, QMBindingAndroid", EventListenerImplementor.class, __md_methods);
	}


	public EventListenerImplementor ()
	{
		super ();
		if (getClass () == EventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Lanvotro.Instrument.IEventListenerImplementor, QMBindingAndroid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onEvent (java.lang.Object event)
	{
		// Any object type is accepted and passed along as is, so the managed handler has to
		// interpret it.
		n_onEvent (event);
	}

	private native void n_onEvent (java.lang.Object event);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated on the first call only.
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
