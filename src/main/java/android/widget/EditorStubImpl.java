/*
 * Reports the text cursor handle and the two selection handles of a TextView to the input method.
 * Editor callbacks pass a type (show, move or hide) and a rectangle. The listener keeps each
 * handle's last rectangle and shown state. When a change is worth reporting, it sends a private
 * command through InputMethodManager with a status code and the handles' rectangles in a Bundle.
 * init must run before the position callbacks, which call through the listener it creates.
 * getHandleRectF separately builds a rectangle from a location and size.
 */
package android.widget;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class EditorStubImpl implements EditorStub {
    private static final String TAG = EditorStubImpl.class.getSimpleName();
    /**
     * Logs every handle callback and every sent command at debug level.
     */
    private static final boolean DEBUG = true;
    private MiuiHandWritingHandlePositionListener mMiuiHandWritingHandlePositionListener;
    private RectF mHandleRectF;

    public void init(TextView mTextView) {
        mMiuiHandWritingHandlePositionListener = new MiuiHandWritingHandlePositionListener(mTextView);
    }

    public boolean needSendHandlePosition() {
        return true;
    }

    public void insertionHandlePositionChanged(int type, RectF rectF) {
        mMiuiHandWritingHandlePositionListener.insertionHandlePositionChanged(type, rectF);
    }

    public void selectionHandlePositionChanged(boolean isStartHandle, int type, RectF rectF) {
        mMiuiHandWritingHandlePositionListener.selectionHandlePositionChanged(isStartHandle, type, rectF);
    }

    /**
     * Returns one reused RectF, so a caller holding it sees later updates. With location {10, 20},
     * width 30 and height 40, it becomes left 10, top 20, right 40, bottom 60. A null location
     * returns the previous rectangle, or an empty one on the first call.
     */
    public RectF getHandleRectF(int[] location, int width, int height) {
        if (!needSendHandlePosition()) {
            return null;
        }

        if (mHandleRectF == null) {
            mHandleRectF = new RectF();
        }

        if (location == null) {
            return mHandleRectF;
        }

        mHandleRectF.left = location[0];
        mHandleRectF.top = location[1];
        mHandleRectF.right = mHandleRectF.left + width;
        mHandleRectF.bottom = mHandleRectF.top + height;

        return mHandleRectF;
    }

    private static class MiuiHandWritingHandlePositionListener {
        public static final int TYPE_SHOW = 0;
        public static final int TYPE_MOVE = 1;
        public static final int TYPE_HIDE = 2;

        /**
         * Status codes sent to the input method: 1 to 3 for the cursor handle and 4 to 6 for the
         * selection handles, in show, move, hide order.
         */
        public static final int INSERT_HANDLE_VIEW_SHOW = 1;
        public static final int INSERT_HANDLE_VIEW_MOVE = 2;
        public static final int INSERT_HANDLE_VIEW_HIDE = 3;
        public static final int SELECT_HANDLE_VIEW_SHOW = 4;
        public static final int SELECT_HANDLE_VIEW_MOVE = 5;
        public static final int SELECT_HANDLE_VIEW_HIDE = 6;

        // Used in AppPrivateCommand
        private static final String ACTION_HANDLE_VIEW_APP = "ACTION_HANDLE_VIEW_APP";
        private static final String HANDLE_KEY_VIEW_STATUS = "HANDLE_KEY_VIEW_STATUS";
        private static final String HANDLE_KEY_VIEW_RECT = "HANDLE_KEY_VIEW_RECT";

        private final TextView mTextView;
        private final InputMethodManager mInputMethodManager;

        /**
         * These lists go into the Bundle. They start with the handles' own RectF objects plus
         * extra empty ones, so their sizes (2 and 4) differ from the handle lists. The first send
         * therefore rebuilds them as separate copies sized 1 and 2.
         */
        private final ArrayList<RectF> mInsertionSendData = new ArrayList<>(1);
        private final ArrayList<RectF> mSelectionSendData = new ArrayList<>(2);

        // Used to record handle data
        private final ArrayList<HandleData> mInsertionHandleData = new ArrayList<>(1);
        private final ArrayList<HandleData> mSelectionHandleData = new ArrayList<>(2);

        public MiuiHandWritingHandlePositionListener(TextView mTextView){
            this.mTextView = mTextView;
            mInputMethodManager = (InputMethodManager) mTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // init data structure
            mInsertionHandleData.add(new HandleData());

            mSelectionHandleData.add(new HandleData());
            mSelectionHandleData.add(new HandleData());

            mInsertionSendData.add(mInsertionHandleData.get(0).mPosition);

            mSelectionSendData.add(mSelectionHandleData.get(0).mPosition);
            mSelectionSendData.add(mSelectionHandleData.get(1).mPosition);

            mInsertionSendData.add(new RectF());

            mSelectionSendData.add(new RectF());
            mSelectionSendData.add(new RectF());
        }

        /**
         * Show and move both count as shown, and any other type counts as hide. Example: for a
         * hidden handle, a show at (0, 0, 10, 10) sends status 1; a move to a new rect sends 2; a
         * repeated show with the same state only stores the rect.
         */
        public void insertionHandlePositionChanged(int type, RectF rectF){
            if (DEBUG) Log.d(TAG, "Type = " + type + ", RectF = " + rectF + ", mInsertionHandleData = " +
                    mInsertionHandleData);

            final HandleData handleData = mInsertionHandleData.get(0);
            final boolean isShow = type == TYPE_MOVE || type == TYPE_SHOW;

            if (type == TYPE_MOVE){
                // Only report a move of a handle that is already shown
                if (!handleData.mPosition.equals(rectF) && handleData.mIsShow){
                    copyRect(rectF, handleData.mPosition);
                    notifyInputMethodService(false, type);
                }

                return; // Show state is not changed by a move
            } else {
                copyRect(rectF, handleData.mPosition);

                // Judge and notify
                if (isShow != handleData.mIsShow) {
                    notifyInputMethodService(false, type);
                }
            }

            handleData.mIsShow = isShow;
        }

        /**
         * Only a show counts as shown. Example starting with both hidden: the start handle shows,
         * but the two states match, so nothing is sent. Then the end handle shows; start is shown
         * and end is not, so status 4 goes out once with both rects. Hiding works the same way,
         * sending 6 when the second handle hides.
         */
        public void selectionHandlePositionChanged(boolean isStartHandle, int type, RectF rectF){
            if (DEBUG) Log.d(TAG, "isStartHandle = " + isStartHandle + ", Type = " + type + ", RectF = " + rectF +
                    ", mSelectionHandleData = " + mSelectionHandleData);

            final HandleData startHandleData = mSelectionHandleData.get(0);
            final HandleData endHandleData = mSelectionHandleData.get(1);
            final HandleData curHandleData = isStartHandle ? startHandleData : endHandleData;
            final boolean isShow = type == TYPE_SHOW;

            boolean shouldNotify = false;

            if (type == TYPE_MOVE){
                // Only report a move while both handles are shown
                if (!curHandleData.mPosition.equals(rectF) && startHandleData.mIsShow && endHandleData.mIsShow) {
                    copyRect(rectF, curHandleData.mPosition);
                    notifyInputMethodService(true, type);
                }

                return; // Show state is not changed by a move
            } else {
                copyRect(rectF, curHandleData.mPosition);

                // Notify once the other handle already has the new state
                if (isShow != curHandleData.mIsShow){
                    if (startHandleData.mIsShow != endHandleData.mIsShow)
                        shouldNotify = true;
                }

                if (shouldNotify)
                    notifyInputMethodService(true, type);
            }

            curHandleData.mIsShow = isShow;
        }

        /**
         * Copies the current handle rectangles into the send list before putting it in the Bundle,
         * so the list carries copies rather than the handles' own RectF objects.
         */
        private void notifyInputMethodService(boolean isMultiHandle, int type){
            final Bundle bundle = new Bundle();
            final int status = getStatus(isMultiHandle, type);
            final ArrayList<HandleData> HandleData = isMultiHandle ? mSelectionHandleData : mInsertionHandleData;
            final ArrayList<RectF> sendData =  isMultiHandle ? mSelectionSendData : mInsertionSendData;

            copyRectFListFromHandleData(HandleData, sendData);

            bundle.putInt(HANDLE_KEY_VIEW_STATUS, status);
            bundle.putParcelableArrayList(HANDLE_KEY_VIEW_RECT, sendData);

            if (DEBUG) Log.d(TAG, "isMultiHandle = " + isMultiHandle + ", status = " + status +
                    ", sendData = " + sendData);

            mInputMethodManager.sendAppPrivateCommand(mTextView, ACTION_HANDLE_VIEW_APP, bundle);
        }

        /**
         * On a size mismatch, dst is refilled with fresh RectFs matching src's size. Each
         * rectangle is then copied by value.
         */
        private static void copyRectFListFromHandleData(List<HandleData> src, List<RectF> dst){
            if (src.size() != dst.size()){
                Log.w(TAG, "Two list size not equals,try recover it");

                dst.clear();
                for (int i = 0; i < src.size(); i++) {
                    dst.add(new RectF());
                }
            }

            for (int i = 0; i < src.size(); i++) {
                RectF srcRectF = src.get(i).mPosition;
                RectF dstRectF = dst.get(i);
                copyRect(srcRectF, dstRectF);
            }
        }

        /**
         * Unknown types map to -1, which is then sent as the status.
         */
        private static int getStatus(boolean isMultiHandle, int type){
            int status = -1; // default value -> invalid

            if (isMultiHandle) {
                switch (type) {
                    case TYPE_SHOW:
                        status = SELECT_HANDLE_VIEW_SHOW;
                        break;
                    case TYPE_MOVE:
                        status = SELECT_HANDLE_VIEW_MOVE;
                        break;
                    case TYPE_HIDE:
                        status = SELECT_HANDLE_VIEW_HIDE;
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_SHOW:
                        status = INSERT_HANDLE_VIEW_SHOW;
                        break;
                    case TYPE_MOVE:
                        status = INSERT_HANDLE_VIEW_MOVE;
                        break;
                    case TYPE_HIDE:
                        status = INSERT_HANDLE_VIEW_HIDE;
                        break;
                }
            }

            return status;
        }

        /**
         * A null argument leaves the target unchanged.
         */
        private static <T extends RectF> void copyRect(T copyFrom,T copyTo){
            // Parameter check
            if (copyFrom == null || copyTo == null)
                return;

            copyTo.top = copyFrom.top;
            copyTo.bottom = copyFrom.bottom;
            copyTo.left = copyFrom.left;
            copyTo.right = copyFrom.right;
        }
    }

    /**
     * A handle starts hidden with an empty rectangle. mPosition is updated in place and never
     * replaced.
     */
    private static class HandleData {
        boolean mIsShow;
        RectF mPosition = new RectF();

        @Override
        public String toString() {
            return "HandleData{" +
                    "mIsShow=" + mIsShow +
                    ", mPosition=" + mPosition +
                    '}';
        }
    }
}
