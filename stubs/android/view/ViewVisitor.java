package android.view;

import android.graphics.Point;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the OS accessor of a view hierarchy's attach info for mirror drags: reads the
 * window from the attach info and keeps each attach info's mirror-drag token, local state and
 * shadow position.
 */
public final class ViewVisitor {
    private static final Map<Object, MirrorDrag> sDrags = new WeakHashMap<>();

    private static final class MirrorDrag {
        IBinder mToken;
        Object mLocalState;
        float mShadowX;
        float mShadowY;
    }

    private ViewVisitor() {
    }

    /** The window of the attach info, or null when it has none. */
    public static IWindow getWindow(Object info) {
        try {
            Field f = info.getClass().getDeclaredField("mWindow");
            f.setAccessible(true);
            return (IWindow) f.get(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Records the mirror drag that started from this attach info; its shadow starts at the anchor. */
    public static synchronized void setMirrorDragState(Object info, IBinder token, Object localState, Point anchor) {
        MirrorDrag drag = new MirrorDrag();
        drag.mToken = token;
        drag.mLocalState = localState;
        if (anchor != null) {
            drag.mShadowX = anchor.x;
            drag.mShadowY = anchor.y;
        }
        sDrags.put(info, drag);
    }

    public static synchronized IBinder getDragToken(Object info) {
        MirrorDrag drag = sDrags.get(info);
        return drag != null ? drag.mToken : null;
    }

    public static synchronized void cleanDragToken(Object info) {
        sDrags.remove(info);
    }

    public static synchronized float getLastMirrorShadowX(Object info) {
        MirrorDrag drag = sDrags.get(info);
        return drag != null ? drag.mShadowX : 0f;
    }

    public static synchronized float getLastMirrorShadowY(Object info) {
        MirrorDrag drag = sDrags.get(info);
        return drag != null ? drag.mShadowY : 0f;
    }
}
