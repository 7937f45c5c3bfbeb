package android.graphics.drawable;

import android.util.PathParser;

import com.xiaomi.reflect.RefMethod;

import java.lang.reflect.Constructor;

/** Stand-in for the OS's reflective access to the framework's hidden path data evaluator. */
final class PathDataEvaluatorProxy {
    private static final String CLASS_NAME = "android.animation.AnimatorInflater$PathDataEvaluator";

    /** Makes new evaluators. */
    static final Creator pathDataEvaluator = new Creator();
    /** {@code PathData evaluate(float fraction, PathData start, PathData end)}. */
    static final RefMethod evaluate = new RefMethod(CLASS_NAME, "evaluate",
            float.class, PathParser.PathData.class, PathParser.PathData.class);

    private PathDataEvaluatorProxy() {
    }

    /** Calls the evaluator's private no-argument constructor. */
    static final class Creator {
        Object newInstance() {
            try {
                Constructor<?> constructor = Class.forName(CLASS_NAME).getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
