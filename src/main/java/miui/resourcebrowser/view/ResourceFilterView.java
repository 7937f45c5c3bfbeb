package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout container for filters; it adds no behavior of its own.
 */
public class ResourceFilterView extends LinearLayout {

    public ResourceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
