package com.miui.home.recents.views;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

/** Keeps views that left the screen to bind them again to other data instead of creating new ones. */
public class ViewPool<V, T> {
    /** Creates, prepares and resets the pooled views. */
    public interface ViewPoolConsumer<V, T> {
        V createView(Context context);

        void onReturnViewToPool(V v);

        void onPickUpViewFromPool(V v, T prepareData, boolean isNewView);

        boolean hasPreferredData(V v, T preferredData);
    }

    private final Context mContext;
    private final ViewPoolConsumer<V, T> mViewCreator;
    private final LinkedList<V> mPool = new LinkedList<>();

    public ViewPool(Context context, ViewPoolConsumer<V, T> viewCreator) {
        mContext = context;
        mViewCreator = viewCreator;
    }

    void returnViewToPool(V v) {
        mViewCreator.onReturnViewToPool(v);
        mPool.push(v);
    }

    /** A view that last showed preferredData if there is one, else any pooled view, else a new one. */
    V pickUpViewFromPool(T preferredData, T prepareData) {
        V v = null;
        boolean isNewView = false;
        if (mPool.isEmpty()) {
            v = mViewCreator.createView(mContext);
            isNewView = true;
        } else {
            Iterator<V> iter = mPool.iterator();
            while (iter.hasNext()) {
                V vpv = iter.next();
                if (mViewCreator.hasPreferredData(vpv, preferredData)) {
                    v = vpv;
                    iter.remove();
                    break;
                }
            }
            if (v == null) {
                v = mPool.pop();
            }
        }
        mViewCreator.onPickUpViewFromPool(v, prepareData, isNewView);
        return v;
    }

    public int size() {
        return mPool.size();
    }
}
