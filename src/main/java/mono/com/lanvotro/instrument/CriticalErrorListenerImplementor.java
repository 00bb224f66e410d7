/*
 * Implements the critical-error listener interface by passing each error message to a managed
 * handler. Registration binds onError's native method to the handler named in the table. The
 * constructor creates the managed implementor, and the reference list keeps objects alive for it.
 */
package mono.com.lanvotro.instrument;

public class CriticalErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.lanvotro.instrument.CriticalErrorListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The fifth field names the managed invoker type whose handler method supplies the onError
		// implementation.
		__md_methods = 
			"n_onError:(Ljava/lang/String;)V:GetOnError_Ljava_lang_String_Handler:Com.Lanvotro.Instrument.ICriticalErrorListenerInvoker, QMBindingAndroid\n" +
			"";
		mono.android.Runtime.register ("Com.Lanvotro.Instrument.ICriticalErrorListenerImplementor, QMBindingAndroid", CriticalErrorListenerImplementor.class, __md_methods);
	}


	public CriticalErrorListenerImplementor ()
	{
		super ();
		if (getClass () == CriticalErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Lanvotro.Instrument.ICriticalErrorListenerImplementor, QMBindingAndroid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onError (java.lang.String message)
	{
		// The message, which may be null, goes to managed code unchanged; this method does no
		// checking of its own.
		n_onError (message);
	}

	private native void n_onError (java.lang.String message);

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
