/*
 * Java side of a managed OK-button listener that inherits all of its behaviour from the cancel
 * listener. Its method table is empty, so it routes no Java methods of its own, and its
 * constructor activates the managed peer only for exact instances.
 */
package drarino;

public class MonthAndYearPickerOkListener
	extends drarino.MonthAndYearPickerCancelListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerOkListener, TXU.Mobile.Android", MonthAndYearPickerOkListener.class, __md_methods);
	}


	public MonthAndYearPickerOkListener ()
	{
		super ();
		// Activation passes an empty signature and no arguments, which matches the no-argument
		// managed constructor.
		if (getClass () == MonthAndYearPickerOkListener.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerOkListener, TXU.Mobile.Android", "", this, new java.lang.Object[] {  });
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
