package miuix.animation.property;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for the miuix animation library (not served): view values beyond the plain ones. */
public class ViewPropertyExt {
    /** The colour drawn over the view, as its foreground. */
    public static final ForegroundProperty FOREGROUND = new ForegroundProperty();

    /** An ARGB colour property: the engine blends it per channel. */
    public static class ForegroundProperty extends ViewProperty implements IIntValueProperty<View> {
        ForegroundProperty() {
            super("foreground");
        }

        @Override
        public int getIntValue(View view) {
            Drawable fg = view.getForeground();
            return fg instanceof ColorDrawable ? ((ColorDrawable) fg).getColor() : 0;
        }

        @Override
        public void setIntValue(View view, int value) {
            Drawable fg = view.getForeground();
            if (fg instanceof ColorDrawable) {
                ((ColorDrawable) fg).setColor(value);
                view.invalidate();
            } else {
                view.setForeground(new ColorDrawable(value));
            }
        }

        @Override
        public float getValue(View view) {
            return getIntValue(view);
        }

        @Override
        public void setValue(View view, float value) {
            setIntValue(view, (int) value);
        }
    }
}
