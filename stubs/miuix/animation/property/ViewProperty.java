package miuix.animation.property;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the miuix animation library (not served): the animatable values of a view. A
 * property that a subclass does not map onto the view keeps its value per view.
 */
public class ViewProperty extends FloatProperty<View> {
    private static final float PIXEL_CHANGE = 1f;
    private static final float RATIO_CHANGE = 1f / 256;

    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX", PIXEL_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };

    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY", PIXEL_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX", RATIO_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY", RATIO_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }
    };

    public static final ViewProperty X = new ViewProperty("x", PIXEL_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setX(value);
        }
    };

    public static final ViewProperty Y = new ViewProperty("y", PIXEL_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setY(value);
        }
    };

    public static final ViewProperty ALPHA = new ViewProperty("alpha", RATIO_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    /** Alpha that also hides the view at 0 and shows it above 0. */
    public static final ViewProperty AUTO_ALPHA = new ViewProperty("autoAlpha", RATIO_CHANGE) {
        @Override
        public float getValue(View view) {
            return view.getVisibility() == View.VISIBLE ? view.getAlpha() : 0f;
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
            int visibility = value <= 0f ? View.INVISIBLE : View.VISIBLE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    };

    /** The layout height; setting it changes the layout params. */
    public static final ViewProperty HEIGHT = new ViewProperty("height", PIXEL_CHANGE) {
        @Override
        public float getValue(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            return lp != null && lp.height >= 0 ? lp.height : view.getHeight();
        }

        @Override
        public void setValue(View view, float value) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = Math.round(value);
                view.setLayoutParams(lp);
            }
        }
    };

    private final float mMinVisibleChange;
    private final Map<View, Float> mValues = new WeakHashMap<>();

    public ViewProperty(String name) {
        this(name, MIN_VISIBLE_CHANGE);
    }

    /** A change of at most 0 counts as the default smallest visible change. */
    public ViewProperty(String name, float minVisibleChange) {
        super(name);
        mMinVisibleChange = minVisibleChange > 0 ? minVisibleChange : MIN_VISIBLE_CHANGE;
    }

    @Override
    public float getValue(View view) {
        synchronized (mValues) {
            Float v = mValues.get(view);
            return v != null ? v : 0f;
        }
    }

    @Override
    public void setValue(View view, float value) {
        synchronized (mValues) {
            mValues.put(view, value);
        }
    }

    @Override
    public float getMinVisibleChange() {
        return mMinVisibleChange;
    }
}
