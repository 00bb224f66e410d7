/*
 * Implements Android's dialog click listener for a .NET peer through the Mono runtime. The static
 * block registers the class with its list of native methods, the constructor activates the managed
 * peer, and onClick passes each click to the native n_onClick.
 */
package drarino;

public class MonthAndYearPickerCancelListener
	implements
		mono.android.IGCUserPeer,
		android.content.DialogInterface.OnClickListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is a newline-ended line naming the Java method, its JNI signature, the
		// handler and the invoker type.
		__md_methods = 
			"n_onClick:(Landroid/content/DialogInterface;I)V:GetOnClick_Landroid_content_DialogInterface_IHandler:Android.Content.IDialogInterfaceOnClickListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerCancelListener, TXU.Mobile.Android", MonthAndYearPickerCancelListener.class, __md_methods);
	}


	public MonthAndYearPickerCancelListener ()
	{
		super ();
		// Only an instance of exactly this class is activated here, so a subclass skips this
		// activation.
		if (getClass () == MonthAndYearPickerCancelListener.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerCancelListener, TXU.Mobile.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onClick (android.content.DialogInterface dialog, int which)
	{
		n_onClick (dialog, which);
	}

	private native void n_onClick (android.content.DialogInterface dialog, int which);

	/**
	 * Created on first use; objects added here stay strongly reachable from Java until
	 * monodroidClearReferences runs.
	 */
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
