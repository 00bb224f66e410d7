// Stands in for Xamarin.Forms' FlyoutPageRenderer (a host library, not served here).
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FlyoutPageRenderer extends FrameLayout {
	public FlyoutPageRenderer(Context context) { super(context); }
	public FlyoutPageRenderer(Context context, AttributeSet attrs) { super(context, attrs); }
	public FlyoutPageRenderer(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
