/*
 * Android view that stands in for a managed month-and-year picker renderer. Class loading
 * registers it with the Mono runtime under the managed type name. Each of the three constructors
 * forwards its arguments to the parent view and then activates the managed object. No methods are
 * overridden, so drawing and events come from the parent renderer. The reference list pins Java
 * objects for the managed peer.
 */
package drarino;

public class MonthAndYearPickerRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// The method table is empty, so registration only links the two types and binds no native
		// methods.
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerRenderer, TXU.Mobile.Android", MonthAndYearPickerRenderer.class, __md_methods);
	}


	public MonthAndYearPickerRenderer (android.content.Context context)
	{
		super (context);
		// The signature string lists the managed parameter types in order. It has to match the
		// argument array, here a single context.
		if (getClass () == MonthAndYearPickerRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public MonthAndYearPickerRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == MonthAndYearPickerRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public MonthAndYearPickerRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Three parameter types are separated by colons, the last being a 32-bit integer for
		// defStyleAttr.
		if (getClass () == MonthAndYearPickerRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MonthAndYearPickerRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Held objects stay strongly reachable from Java until monodroidClearReferences runs.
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
