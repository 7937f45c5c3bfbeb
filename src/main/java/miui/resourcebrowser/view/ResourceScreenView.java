/*
 * A ScreenView that reports each snap target to its SnapListener, when one is set, before the base
 * class snaps with the same index, velocity and settle flag.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

import miui.widget.ScreenView;

public class ResourceScreenView extends ScreenView {
	private SnapListener snapListener;

	public ResourceScreenView(Context context) {
		super(context);
	}
	
	public ResourceScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResourceScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void snapToScreen(int whichScreen, int velocity, boolean settle) {
		if(snapListener != null) {
			snapListener.snapToScreen(whichScreen);
		}
		super.snapToScreen(whichScreen, velocity, settle);
	}
}
