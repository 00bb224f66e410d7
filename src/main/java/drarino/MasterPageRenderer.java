/*
 * Connects an Android flyout-page view to a managed .NET renderer. Loading the class registers it
 * with the Mono runtime. Each constructor builds the matching managed object, and addView is
 * passed on to managed code through the registered method table. The reference list keeps Java
 * objects reachable for as long as the managed side needs them.
 */
package drarino;

public class MasterPageRenderer
	extends crc643f46942d9dd1fff9.FlyoutPageRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature and the managed handler name,
		// and ends in a newline. addView is the only method routed this way.
		__md_methods = 
			"n_addView:(Landroid/view/View;)V:GetAddView_Landroid_view_View_Handler\n" +
			"";
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.MasterPageRenderer, TXU.Mobile.Android", MasterPageRenderer.class, __md_methods);
	}


	public MasterPageRenderer (android.content.Context context)
	{
		super (context);
		// Only an instance of exactly this class activates its managed peer here. A subclass skips
		// this step so that its own constructor can activate the right managed type.
		if (getClass () == MasterPageRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MasterPageRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public MasterPageRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == MasterPageRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MasterPageRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public MasterPageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == MasterPageRenderer.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.MasterPageRenderer, TXU.Mobile.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public void addView (android.view.View view)
	{
		// There is no Java body: the call goes straight to the managed override that was bound at
		// registration.
		n_addView (view);
	}

	private native void n_addView (android.view.View view);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first reference, so a peer that never holds one allocates
		// nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing releases the held objects but keeps the list for later use.
		if (refList != null)
			refList.clear ();
	}
}
