/*
 * A RelativeLayout tab whose title and icon children are looked up once inflation ends.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * A tab view with a title and an icon.
 */
public class TabViewWithIcon extends RelativeLayout {
    private TextView titleView;
    private TextView iconView;

    public TabViewWithIcon(Context context) {
        super(context);
    }

    public TabViewWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabViewWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both children are cast to TextView, so the layout's text and icon ids must name TextViews. A
     * missing id leaves its field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.text);
        iconView = (TextView) findViewById(R.id.icon);

    }

}
