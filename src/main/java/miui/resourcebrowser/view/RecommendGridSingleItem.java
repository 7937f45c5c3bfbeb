/*
 * A RecommendGridItem subclass that adds nothing beyond the constructor layouts inflate with.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

public class RecommendGridSingleItem extends RecommendGridItem {

    public RecommendGridSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
