/*
 * Implements AdapterView.OnItemClickListener for a .NET peer through the Mono runtime. The class
 * is registered in the static block and the peer is activated in the constructor. Each item click
 * is forwarded to native code with its parent, view, position and id.
 */
package drarino;

public class OnItemClickListenerDecorator
	implements
		mono.android.IGCUserPeer,
		android.widget.AdapterView.OnItemClickListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Lists the native method to bind as name, JNI signature, handler and invoker, one entry
		// per newline.
		__md_methods = 
			"n_onItemClick:(Landroid/widget/AdapterView;Landroid/view/View;IJ)V:GetOnItemClick_Landroid_widget_AdapterView_Landroid_view_View_IJHandler:Android.Widget.AdapterView/IOnItemClickListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("TXU.Mobile.Droid.Renderers.OnItemClickListenerDecorator, TXU.Mobile.Android", OnItemClickListenerDecorator.class, __md_methods);
	}


	public OnItemClickListenerDecorator ()
	{
		super ();
		// Exact-class check: a subclass is left to activate itself.
		if (getClass () == OnItemClickListenerDecorator.class)
			mono.android.TypeManager.Activate ("TXU.Mobile.Droid.Renderers.OnItemClickListenerDecorator, TXU.Mobile.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// Position and row id arrive unchanged from the AdapterView.
		n_onItemClick (parent, view, position, id);
	}

	private native void n_onItemClick (android.widget.AdapterView parent, android.view.View view, int position, long id);

	/**
	 * Lazily made list of objects kept reachable for the managed side; monodroidClearReferences
	 * empties it but keeps the list.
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
