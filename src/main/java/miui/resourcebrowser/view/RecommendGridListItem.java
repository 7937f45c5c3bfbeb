/*
 * A RecommendGridItem for XML layouts; it passes the context and attributes straight to its
 * parent.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

public class RecommendGridListItem extends RecommendGridItem {

    public RecommendGridListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
