/*
 * A LinearLayout for recommendation grid cells, inflated from XML through the two-argument
 * constructor, that adds no behavior of its own.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A cell of a recommendation grid.
 */
public class RecommendGridItem extends LinearLayout {
    public RecommendGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
