/*
 * Implements the asynchronous-result listener by handing each result object to a managed handler.
 * Loading the class registers the native onResult method through the method table. Constructing an
 * exact instance activates the managed implementor, and the reference list keeps objects reachable
 * until it is cleared.
 */
package mono.com.lanvotro.instrument;

public class LanvoTroAsyncListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.lanvotro.instrument.LanvoTroAsyncListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One entry binds onResult, which takes an Object and returns void, to the handler
		// supplied by the named managed invoker type.
		__md_methods = 
			"n_onResult:(Ljava/lang/Object;)V:GetOnResult_Ljava_lang_Object_Handler:Com.Lanvotro.Instrument.ILanvoTroAsyncListenerInvoker, QMBindingAndroid\n" +
			"";
		mono.android.Runtime.register ("Com.Lanvotro.Instrument.ILanvoTroAsyncListenerImplementor, QMBindingAndroid", LanvoTroAsyncListenerImplementor.class, __md_methods);
	}


	public LanvoTroAsyncListenerImplementor ()
	{
		super ();
		if (getClass () == LanvoTroAsyncListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Lanvotro.Instrument.ILanvoTroAsyncListenerImplementor, QMBindingAndroid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onResult (java.lang.Object result)
	{
		// The result goes across without any conversion, and whatever the handler does happens on
		// the calling thread.
		n_onResult (result);
	}

	private native void n_onResult (java.lang.Object result);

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
		// The list itself is kept after clearing, so later references reuse it.
		if (refList != null)
			refList.clear ();
	}
}
