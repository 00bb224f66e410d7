// Stands in for Xamarin.Forms' ViewRenderer (a host library, not served here).
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewRenderer extends FrameLayout {
	public ViewRenderer(Context context) { super(context); }
	public ViewRenderer(Context context, AttributeSet attrs) { super(context, attrs); }
	public ViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
