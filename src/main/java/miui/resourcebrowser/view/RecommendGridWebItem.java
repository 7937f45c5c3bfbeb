/*
 * A RecommendGridItem subclass that only forwards the XML inflation constructor to its parent.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

public class RecommendGridWebItem extends RecommendGridItem {

    public RecommendGridWebItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
