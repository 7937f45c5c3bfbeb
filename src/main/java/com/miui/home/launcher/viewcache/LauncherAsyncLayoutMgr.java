/*
 * Preloads layouts in the background for each context and hands them out on demand. getInstance
 * keeps one Instance per context. inflate queues preload requests; each adds a CountDownLatch to a
 * per-layout list, and when done adds its view to a matching list. waitInflate takes the head
 * view, waiting on the head latch up to a timeout, and falls back to normal inflation when nothing
 * is ready. Taking a view may drop the lists or queue a replacement.
 */
package com.miui.home.launcher.viewcache;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.miui.home.launcher.Application;
import com.miui.home.recents.TouchInteractionService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherAsyncLayoutMgr {
    private static Map<String, Instance> mInstances = new HashMap<>();

    public static void destroy(Context context) {
        String tag = token(context);
        Instance old = mInstances.remove(tag);
        Log.d(tag, "launcher async mgr destroy:" + old);
        if (old != null) {
            old.destroy();
        }
    }

    public static class Instance {
        private static boolean sLog;
        /**
         * Volatile because inflate and waitInflate read it without holding mLock.
         */
        private volatile boolean mDestroy = false;
        private LauncherAsyncLayoutInflator mInflater;
        /**
         * Per layout id, a FIFO of latches for requests not yet consumed; a failed request removes
         * its own latch. Guarded by mLock, like mRootViews.
         */
        private SparseArray<LinkedList<CountDownLatch>> mLatches = new SparseArray<>();
        /**
         * Per layout id, a FIFO of finished views not yet handed out. Having an entry here also
         * makes inflate() skip that id.
         */
        private SparseArray<LinkedList<View>> mRootViews = new SparseArray<>();
        private final Object mLock = new Object();
        /**
         * Ids for which each consumed view triggers one new background inflation; ids are only
         * ever added.
         */
        private Set<Integer> mResNeedReplenish = new HashSet<>();

        private Instance() {
        }

        // fill in missing layout params and attach to parent if requested
        private View checkParentAttach(View view, int resId, ViewGroup parent, boolean attachToRoot) {
            // With a null parent the view is returned unchanged, even if it has no layout params.
            if (parent != null) {
                if (view == null) {
                    return view;
                }
                ViewGroup.LayoutParams params;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Params are missing when, for example, the view was preloaded with no parent.
                // They are then rebuilt for this parent from the root tag's attributes in the
                // layout XML, such as layout_width and layout_height.
                if (lp == null) {
                    XmlResourceParser parser = parent.getResources().getLayout(resId);
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    params = null;
                    if (attrs != null) {
                        try {
                            // The parser starts before the document, so it must reach the root
                            // start tag before its attributes mean anything; any failure leaves
                            // params null.
                            advanceToRootNode(parser);
                            params = parent.generateLayoutParams(attrs);
                        } catch (Exception ex) {
                            Log.e("AsyncLayMgr", "generateLayoutParams error", ex);
                        } finally {
                            if (parser != null) {
                                parser.close();
                            }
                        }
                    }
                } else {
                    params = lp;
                }

                if (attachToRoot) {
                    if (params != null) {
                        // An AbsListView child needs AbsListView's own params type, so the
                        // generated params are wrapped.
                        if (parent instanceof AbsListView) {
                            parent.addView(view, new AbsListView.LayoutParams(params));
                        } else {
                            parent.addView(view, params);
                        }
                    } else {
                        parent.addView(view);
                    }
                } else {
                    if (params != null) {
                        view.setLayoutParams(params);
                    }
                }
            }
            return view;
        }

        /**
         * Skips parser events up to the first start tag; an XML resource without one raises
         * InflateException.
         */
        private void advanceToRootNode(XmlPullParser parser)
                throws InflateException, IOException, XmlPullParserException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
            }

            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
            }
        }

        private void destroy() {
            // Held under mLock, so any inflate callback that runs later sees mDestroy and stores
            // nothing. Requests already queued still run and count down their latches.
            synchronized (mLock) {
                mDestroy = true;
                if (mInflater != null) {
                    mInflater.destory();
                }
                mRootViews.clear();
                mLatches.clear();
            }
        }

        private LauncherAsyncLayoutInflator getInflater(Context context) {
            if (mInflater == null) {
                mInflater = new LauncherAsyncLayoutInflator(context);
            }
            return mInflater;
        }

        private CountDownLatch getPeekLatch(int resid) {
            synchronized (mLock) {
                LinkedList<CountDownLatch> list = mLatches.get(resid);
                return list != null ? list.peek() : null;
            }
        }

        private View getPeekView(int resid) {
            synchronized (mLock) {
                LinkedList<View> list = mRootViews.get(resid);
                return list != null ? list.peek() : null;
            }
        }

        /**
         * Consumes the head latch and head view for resId. Callers pass that same head view, taken
         * from getPeekView.
         */
        private View handleAsyncView(View view, int resId, ViewGroup parent, boolean attachToRoot) {
            log(resId, "handle async infalte");
            synchronized (mLock) {
                pollLatchAndView(resId);
                // The queues for this id are dropped once its latch list has no pending latch.
                LinkedList<CountDownLatch> pending = mLatches.get(resId);
                // Dropping the view list also lets a later inflate() preload this id again.
                if (!mResNeedReplenish.contains(resId) && (pending == null || pending.isEmpty())) {
                    mRootViews.remove(resId);
                    mLatches.remove(resId);
                }
                if (mResNeedReplenish.contains(resId)) {
                    log(resId, "need replenish");
                    // Posted to the main-thread handler, using the view's context.
                    // Auto-replenished ids keep their lists, so each consumed view is followed by
                    // one new request.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(() -> {
                        inflateInner(view.getContext(), resId, parent);
                    }, 0);
                }
                return checkParentAttach(view, resId, parent, attachToRoot);
            }
        }

        private void inflateInner(Context context, int resid, ViewGroup parent) {
            // The latch is listed before the request is queued, so a waitInflate right after
            // inflate() already finds it.
            CountDownLatch latch = new CountDownLatch(1);
            synchronized (mLock) {
                LinkedList<CountDownLatch> list = mLatches.get(resid);
                if (list == null) {
                    list = new LinkedList<>();
                    mLatches.put(resid, list);
                }
                list.add(latch);
            }
            getInflater(context).inflate(resid, parent, (view, inflatedResid, inflatedParent) -> {
                synchronized (mLock) {
                    // A null view means inflation failed, so its latch is removed and later
                    // callers do not wait on it. It is still counted down, so a caller already
                    // waiting wakes and, if no view is listed, inflates directly.
                    if (!mDestroy && view == null) {
                        LinkedList<CountDownLatch> latches = mLatches.get(inflatedResid);
                        if (latches != null) {
                            latches.remove(latch);
                        }
                    } else if (!mDestroy) {
                        LinkedList<View> rootViews = mRootViews.get(inflatedResid);
                        if (rootViews == null) {
                            rootViews = new LinkedList<>();
                            mRootViews.put(inflatedResid, rootViews);
                        }
                        rootViews.add(view);
                    }
                }
                // Counted down only after the view is stored, so a woken waiter can read it; this
                // also happens after destroy.
                latch.countDown();
            });
        }

        private static void log(int resId, String msg) {
            if (sLog) {
                Log.i("AsyncLayMgr", "layout:" + Application.getInstance().getResources().getResourceName(resId) + " " + msg);
            }
        }

        /**
         * Removes one head from each list if present; emptied lists stay in the arrays.
         */
        private void pollLatchAndView(int resid) {
            LinkedList<CountDownLatch> list = mLatches.get(resid);
            if (list != null) {
                list.poll();
            }

            LinkedList<View> rootViews = mRootViews.get(resid);
            if (rootViews != null) {
                rootViews.poll();
            }
        }

        public void inflate(Context context, int res, ViewGroup parent, int preLoadNum, boolean autoReplenish) {
            if (context == null) {
                return;
            }
            if (mDestroy) {
                return;
            }
            synchronized (mLock) {
                // Returns once the id has a view list, even an empty one. That list only appears
                // after a request finishes, so two calls with preLoadNum 2 made before then queue
                // 4 requests.
                if (mRootViews.get(res) != null) {
                    return;
                }
            }
            if (autoReplenish) {
                mResNeedReplenish.add(res);
            }
            for (int i = 0; i < preLoadNum; i++) {
                inflateInner(context, res, parent);
            }
        }

        public View waitInflate(Context context, int res, ViewGroup parent, boolean attachToRoot, long waitTimeout) {
            return waitInflate(context, res, parent, attachToRoot, waitTimeout, -1);
        }

        public View waitInflate(Context context, int res, ViewGroup parent, boolean attachToRoot, long waitTimeout, int containIdRes) {
            CountDownLatch peekLatch = getPeekLatch(res);
            log(res, "start wait latch:" + peekLatch + " destory:" + mDestroy);
            if (peekLatch != null && !mDestroy) {
                try {
                    View peekView = getPeekView(res);
                    // Fast path: the head request is done and its view is present.
                    if (peekLatch.getCount() == 0 && peekView != null) {
                        if (containIdRes == -1) {
                            return handleAsyncView(peekView, res, parent, attachToRoot);
                        }
                        if (peekView.findViewById(containIdRes) != null) {
                            log(res, "find view");
                            return handleAsyncView(peekView, res, parent, attachToRoot);
                        } else {
                            // When the view lacks the child id, the same latch is awaited. It is
                            // already at zero, so await returns true at once; the re-peeked head
                            // view fails the check again, and the call ends in direct inflation
                            // with the queued view left in place.
                            log(res, "check child id,find none!!!");
                        }
                    }
                    // Returns false if waitTimeout milliseconds pass without a countdown.
                    boolean result = peekLatch.await(waitTimeout, TimeUnit.MILLISECONDS);
                    peekView = getPeekView(res);
                    if (result && peekView != null) {
                        if (containIdRes == -1) {
                            return handleAsyncView(peekView, res, parent, attachToRoot);
                        }
                        if (peekView.findViewById(containIdRes) != null) {
                            return handleAsyncView(peekView, res, parent, attachToRoot);
                        } else {
                            log(res, "check child id,find none!!!");
                        }
                    } else {
                        // On timeout, or when no view is listed, the latch and any later view stay
                        // queued for the next call, and this call inflates synchronously.
                        log(res, "async inflate timeout");
                        return LayoutInflater.from(context).inflate(res, parent, attachToRoot);
                    }
                } catch (InterruptedException ex) {
                    Log.w("AsyncLayMgr", "wait inflate exception", ex);
                }
            }
            // Reached when no latch is listed, after destroy, after an interrupt, or after a
            // failed child-id check.
            log(res, "async inflate wait ,but lock is null");
            return LayoutInflater.from(context).inflate(res, parent, attachToRoot);
        }
    }

    private static String token(Context context) {
        // Class name plus the hex hashCode, so two context objects of the same class are told
        // apart by hashCode.
        return context.getClass().getName() + "@" + Integer.toHexString(context.hashCode());
    }

    public static Instance getInstance(Context context) {
        String key = token(context);
        Instance ins = mInstances.get(key);
        // A destroyed instance is replaced by a fresh one under the same key.
        if (ins == null || ins.mDestroy) {
            ins = new Instance();
            Log.d(key, "launcher async mgr create:" + ins);
            mInstances.put(key, ins);
        }
        return ins;
    }
}
