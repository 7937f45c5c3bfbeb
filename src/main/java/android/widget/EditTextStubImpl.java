/*
 * Lets an EditText take handwriting gesture commands that the input method sends as private
 * commands. Each gesture event carries a screen point that is mapped into view coordinates. The
 * points build a smoothed path, and the path is clipped against per-line text rectangles to work
 * out a character range. On move events that range is selected or shaded for deletion. On up
 * events the text is deleted, selected or given a new cursor position. Every gesture reply goes
 * back to the input method in the same bundle, with a status, screen rectangles and an optional
 * cursor rectangle. Path, range and gesture type stay in the helper between events that share a
 * gesture id. A separate accessibility click hook places the cursor at a mapped point.
 */
package android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import com.miui.base.annotations.MiuiStubHead;

import java.util.ArrayList;
import java.util.List;
import miui.util.ReflectionUtils;

/**
 * Forwards each hook to one helper instance, so init must run before the other two hooks are
 * called.
 */
@MiuiStubHead(manifestName = "android.widget.EditTextStub$$")
public class EditTextStubImpl extends EditTextStub {
    private static final String TAG = EditTextStubImpl.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Holds all per-gesture state between commands; it is null until init runs.
     */
    private MiuiHandwritingEditTextHelper mMiuiHandwritingEditTextHelper;

    @Override
    public void init(Context context, EditText editText) {
        mMiuiHandwritingEditTextHelper = new MiuiHandwritingEditTextHelper(context, editText);
    }

    /**
     * A true result means the command was consumed here; false leaves the private command to the
     * normal handling.
     */
    @Override
    public boolean needInterceptPrivateCommand(String action, Bundle data) {
        return mMiuiHandwritingEditTextHelper.needInterceptPrivateCommand(action, data);
    }

    /**
     * Runs after an accessibility click to move the cursor to the point carried in the bundle.
     */
    @Override
    public void afterPerformAccessibilityActionClick(Bundle data) {
        mMiuiHandwritingEditTextHelper.afterPerformAccessibilityActionClick(data);
    }

    /**
     * Keeps the state of the gesture in progress across separate private commands, keyed by the
     * gesture id in each bundle.
     */
    private static class MiuiHandwritingEditTextHelper {
        /**
         * Only commands with this action are intercepted; replies are sent under the app action
         * below.
         */
        private static final String ACTION_PRIVATE_COMMAND_IME = "ACTION_PRIVATE_COMMAND_IME";
        private static final String ACTION_PRIVATE_COMMAND_APP = "ACTION_PRIVATE_COMMAND_APP";
        private static final String ACCESSIBILITY_ACTION_CLICK_POINT = "ACCESSIBILITY_ACTION_CLICK_POINT";
        private static final String GESTURE_KEY_EVENT_TYPE = "GESTURE_KEY_EVENT_TYPE";
        /**
         * Gesture type codes read from GESTURE_KEY_GESTURE_TYPE; TYPE_UNKNOWN is also the reset
         * value of mLastGestureType when a new gesture starts.
         */
        private static final int TYPE_UNKNOWN = 0;
        // ERASER ==============================================================
        private static final int TYPE_ERASER_RECT = 1;
        // SELECT ==============================================================
        private static final int TYPE_SELECT_CIRCLE = 2;

        // INSERT ==============================================================
        private static final int TYPE_INSERT_SPACE_LINE_DOWN = 3;
        private static final int TYPE_INSERT_SPACE_LINE_UP = 4;
        private static final int TYPE_INSERT_TEXT_LINE_DOWN = 5;
        private static final int TYPE_INSERT_TEXT_LINE_UP = 6;
        /**
         * Enter counts as an insert type, but its cursor comes from the right edge of the path
         * bounds rather than from a point sent with the event.
         */
        private static final int TYPE_KEY_ENTER = 7;
        /**
         * Tab belongs to none of the type groups, so on up it reaches the final return true of
         * processCustomTypeGestureUp without changing the text, unless an earlier move already
         * fixed an eraser or select type.
         */
        private static final int TYPE_KEY_TAB = 8;
        private static final int TYPE_SELECT_RECT = 9;
        private static final int TYPE_SELECT_CURVE = 10;
        private static final int TYPE_SELECT_LINE = 11;
        /**
         * Chooses between the gesture pipeline and the eraser preview in
         * needInterceptPrivateCommand; getInt yields 0 when the key is absent, and 0 matches
         * neither branch.
         */
        private static final String BUNDLE_CUSTOM_TYPE = "BUNDLE_CUSTOM_TYPE";
        private static final String GESTURE_KEY_ID = "GESTURE_KEY_ID";
        private static final String GESTURE_KEY_RAW_POINT = "GESTURE_KEY_RAW_POINT";
        private static final String GESTURE_KEY_WINDOW_SCALE = "GESTURE_KEY_WINDOW_SCALE";
        private static final String GESTURE_KEY_WINDOW_RECT = "GESTURE_KEY_WINDOW_RECT";
        private static final String GESTURE_KEY_GESTURE_TYPE = "GESTURE_KEY_GESTURE_TYPE";
        private static final String GESTURE_TYPE_ACCESSIBILITY_TYPE = "GESTURE_TYPE_ACCESSIBILITY_TYPE";
        private static final String GESTURE_KEY_POSITIVE_POINT = "GESTURE_KEY_POSITIVE_POINT";
        private static final String GESTURE_KEY_SELECT_START = "GESTURE_KEY_SELECT_START";
        private static final String GESTURE_KEY_SELECT_END = "GESTURE_KEY_SELECT_END";
        private static final String GESTURE_KEY_RESULT_STATUS = "GESTURE_KEY_RESULT_STATUS";
        private static final String GESTURE_KEY_RESULT_CURSOR = "GESTURE_KEY_RESULT_CURSOR";
        /**
         * Line-fit tolerance for isCanSelect: the cut may miss a line edge by height times 0.33,
         * so a 60 px line allows 19.8 px.
         */
        private static final float SELECT_THRESHOLD = 0.67f;
        private static final int BUNDLE_CUSTOM_TYPE_GESTURE = 1;
        private static final int BUNDLE_CUSTOM_TYPE_ERASER = 2;
        /**
         * Background of the span that previews text about to be erased.
         */
        private static final int DELETE_BACKGROUND_COLOR = Color.parseColor("#E6E6E6");
        private final EditText mEditText;
        /**
         * Rebuilt on every gesture command and sent to the input method: entry 0 starts as the
         * gesture path bounds, and the line rectangles follow once getTextRectFOnScreen runs.
         */
        private final ArrayList<RectF> mTextRectFOnScreen;
        private final InputMethodManager mInputMethodManager;
        /**
         * One rectangle per layout line in view coordinates, captured only when a new gesture id
         * arrives.
         */
        private List<RectF> mLineRectFs;
        /**
         * Subset of line rectangles whose box overlaps the gesture bounds, trimmed to at most four
         * in checkIntersect.
         */
        private List<RectF> mCanIntersectRectFs;
        /**
         * Scratch region and rectangle objects; isCanCheckIntersect allocates them together on
         * first use, and they are reused afterwards.
         */
        private Region mCutTempRegion;
        private RectF mCutResultRectF;
        private Region mCutRegion;
        private Rect mCutResultRect;
        /**
         * Gesture stroke in view coordinates, built from quadratic segments in updateGesturePath.
         */
        private Path mGesturePath;
        /**
         * False at gesture start; resetStatus sets it once the path spans more than one line, and
         * from then on a line only counts when isCanSelect accepts the cut.
         */
        private boolean mIsMultiLine = false;
        private RectF mGesturePathBounds;
        /**
         * Character range hit by the gesture, -1 until the first intersection;
         * checkIntersectFinish only widens it until resetStatus clears it.
         */
        private int mGestureSelectionStart;
        private int mGestureSelectionEnd;

        /**
         * Selection captured at gesture start so resetStatus can restore it.
         */
        private int mBeforeGestureSelectionStart;
        private int mBeforeGestureSelectionEnd;
        private TextPaint mTextPaint;
        /**
         * Sticky type recorded on move events, so later events of the same gesture keep the eraser
         * or select handling even when their own type differs.
         */
        private int mLastGestureType;
        /**
         * An incoming id equal to this extends the current path; any other id starts a new
         * gesture.
         */
        private long mLastGestureId;
        /**
         * Previous point in view coordinates, used as the control point of the next quadratic
         * segment.
         */
        private PointF mPrePointF;
        /**
         * A single span instance; setting it again moves it to the new range rather than adding a
         * second copy.
         */
        private BackgroundColorSpan mGraySpan;

        /**
         * Product of the scale factors of the EditText and each View ancestor, filled by
         * getViewScale.
         */
        private float[] mEditTextScale;
        private int[] mLocationInScreen;

        /**
         * The system InputMethodManager is fetched once and used for every reply.
         */
        public MiuiHandwritingEditTextHelper(Context context, EditText editText) {
            mEditText = editText;
            mInputMethodManager = context.getSystemService(InputMethodManager.class);
            mTextRectFOnScreen = new ArrayList<>();
        }

        /**
         * Returns false only for a null bundle or a foreign action. Empty text consumes the
         * command without sending a reply, and an unknown custom type is consumed without any
         * action.
         */
        protected boolean needInterceptPrivateCommand(String action, Bundle data) {
            if (data == null || !MiuiHandwritingEditTextHelper.ACTION_PRIVATE_COMMAND_IME.equals(action)) {
                return false;
            }
            if (mEditText.getText() == null || mEditText.getText().length() == 0) {
                return true;
            }
            int eventType = data.getInt(MiuiHandwritingEditTextHelper.BUNDLE_CUSTOM_TYPE);
            if (eventType == MiuiHandwritingEditTextHelper.BUNDLE_CUSTOM_TYPE_GESTURE) {
                processCustomTypeGesture(data);
            } else if (eventType == MiuiHandwritingEditTextHelper.BUNDLE_CUSTOM_TYPE_ERASER) {
                processCustomTypeEraser(data);
            }
            return true;
        }

        /**
         * Maps the click point from screen to view coordinates and places a visible cursor at the
         * character nearest to it.
         */
        protected void afterPerformAccessibilityActionClick(Bundle data) {
            if (data == null) {
                return;
            }
            PointF point = (PointF) data.get(MiuiHandwritingEditTextHelper.ACCESSIBILITY_ACTION_CLICK_POINT);
            float windowScale = data.getFloat(MiuiHandwritingEditTextHelper.GESTURE_KEY_WINDOW_SCALE);
            RectF windowRect = (RectF) data.get(MiuiHandwritingEditTextHelper.GESTURE_KEY_WINDOW_RECT);
            if (point == null) {
                return;
            }
            // Refreshed here because offsetPointF reads the location and scale arrays and no
            // gesture may have run yet.
            updateLocationAndScale();
            offsetPointF(point, windowScale, windowRect);
            // getOffsetForPosition returns -1 when the view has no layout yet; in that case the
            // selection stays as it is.
            int offset = mEditText.getOffsetForPosition(point.x, point.y);
            if (offset == -1) {
                return;
            }
            mEditText.setSelection(offset);
            mEditText.setCursorVisible(true);
        }

        /**
         * Shows an erase preview for a range that the input method supplies directly. All
         * background spans are cleared first for every event type, so only an ACTION_MOVE with a
         * valid range leaves shading. For length 10, start 3 and end 7 is shaded, end 11 is
         * ignored. No reply is sent on this path.
         */
        private void processCustomTypeEraser(Bundle data) {
            int event = data.getInt(GESTURE_KEY_EVENT_TYPE);
            clearGestureSpan();
            switch (event) {
                case MotionEvent.ACTION_MOVE:
                    int selectionStart = data.getInt(GESTURE_KEY_SELECT_START);
                    int selectionEnd = data.getInt(GESTURE_KEY_SELECT_END);
                    final int textLength = mEditText.length();
                    if (selectionStart >= 0
                            && selectionEnd > selectionStart
                            && selectionStart < textLength
                            && selectionEnd <= textLength) {
                        createGraySpanIfNeeded();
                        mEditText.getEditableText().setSpan(mGraySpan, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs one gesture event through the pipeline. updateGesturePath must run first, because
         * checkIntersect reads the path, its bounds and the line rectangles that it sets up. The
         * move and up handlers then act on the range that checkIntersect just updated. Events
         * other than move and up still reply, with status false.
         */
        private void processCustomTypeGesture(Bundle data) {
            long gestureId = data.getLong(GESTURE_KEY_ID);
            PointF pointF = (PointF) data.getParcelable(GESTURE_KEY_RAW_POINT);
            int eventType = data.getInt(GESTURE_KEY_EVENT_TYPE);
            float windowScale = data.getFloat(GESTURE_KEY_WINDOW_SCALE);
            RectF windowScreenRect = data.getParcelable(GESTURE_KEY_WINDOW_RECT);
            int gestureType = data.getInt(GESTURE_KEY_GESTURE_TYPE);
            updateGesturePath(gestureId, pointF, eventType, windowScale, windowScreenRect);
            // Entry 0 receives the path bounds in view coordinates; getTextRectFOnScreen later
            // appends the line rectangles and converts them.
            mTextRectFOnScreen.clear();
            mTextRectFOnScreen.add(new RectF());
            mGesturePath.computeBounds(mTextRectFOnScreen.get(0), false);
            checkIntersect();
            Log.d(TAG, "eventType: " + eventType + ", gestureType: " + gestureTypeToString(gestureType));
            boolean result = false;
            if (eventType == MotionEvent.ACTION_MOVE) {
                result = processCustomTypeGestureMove(gestureType);
            } else if (eventType == MotionEvent.ACTION_UP) {
                result = processCustomTypeGestureUp(data, windowScale, windowScreenRect, gestureType);
            }
            getTextRectFOnScreen(windowScale, windowScreenRect);
            // The key is written as a literal here instead of a constant.
            data.putParcelableArrayList("GESTURE_KEY_RESULT_TEXT_RECT", mTextRectFOnScreen);
            Log.d(TAG, "Gesture process result " + (result ? "success" : "fail"));
            data.putBoolean(GESTURE_KEY_RESULT_STATUS, result);
            // The reply reuses the incoming bundle, so every key sent by the input method comes
            // back along with the result keys.
            sendBundle(data);
        }

        /**
         * Copies the line rectangles after the path bounds, moves every entry by the view location
         * on screen, and then scales about the window rect origin. With scale 0.5, window left 100
         * and x 300 after the location shift, the result is (300-100)*0.5+100 = 200.
         */
        private void getTextRectFOnScreen(float windowScale, RectF windowScreenRect) {
            if (mLineRectFs == null || mLineRectFs.size() == 0) {
                return;
            }
            mLineRectFs.forEach(r -> mTextRectFOnScreen.add(copyRectF(r)));
            mTextRectFOnScreen.forEach(r -> {
                r.left += mLocationInScreen[0];
                r.right += mLocationInScreen[0];
                r.top += mLocationInScreen[1];
                r.bottom += mLocationInScreen[1];
            });
            // A scale of 1 or a missing window rect leaves the rectangles at the location-shifted
            // values.
            if (windowScale == 1 || windowScreenRect == null) {
                return;
            }
            mTextRectFOnScreen.forEach(r -> {
                r.left = (r.left - windowScreenRect.left) * windowScale + windowScreenRect.left;
                r.right = (r.right - windowScreenRect.left) * windowScale + windowScreenRect.left;
                r.top = (r.top - windowScreenRect.top) * windowScale + windowScreenRect.top;
                r.bottom = (r.bottom - windowScreenRect.top) * windowScale + windowScreenRect.top;
            });
        }

        /**
         * Insert types are handled on their own. Other types need a non-empty range, start less
         * than end. Erasing deletes the range and collapses the cursor to its start; selecting
         * applies the range and asks the view for its selection action mode.
         */
        private boolean processCustomTypeGestureUp(Bundle data, float windowScale, RectF windowScreenRect, int gestureType) {
            if (isInsertType(gestureType)) {
                return processCustomTypeGestureUpInsert(data, windowScale, windowScreenRect, gestureType);
            }
            if (mGestureSelectionStart >= mGestureSelectionEnd || mGestureSelectionStart == -1) {
                return false;
            }
            if (isEraserType(gestureType) || isEraserType(mLastGestureType)) {
                clearGestureSpan();
                // The span is removed before the text is deleted.
                mEditText.getEditableText().delete(mGestureSelectionStart, mGestureSelectionEnd);
                int length = mEditText.getText().length();
                // Keeps setSelection inside the shortened text.
                if (mGestureSelectionStart > length) {
                    mGestureSelectionStart = length;
                }
                mEditText.setSelection(mGestureSelectionStart, mGestureSelectionStart);
            } else if (isSelectType(gestureType) || isSelectType(mLastGestureType)) {
                mEditText.setSelection(mGestureSelectionStart, mGestureSelectionEnd);
                // Invokes a non-public TextView method by name through reflection to show the
                // selection toolbar.
                ReflectionUtils.tryCallMethod(mEditText, "startSelectionActionModeAsync", Object.class);
            }
            return true;
        }

        /**
         * Rejects a single-line gesture that never hit text, then moves the cursor to the offset
         * from getSelection. Only the two text-line insert types go on to report a screen
         * rectangle for the new cursor under GESTURE_KEY_RESULT_CURSOR.
         */
        private boolean processCustomTypeGestureUpInsert(Bundle data, float windowScale, RectF windowScreenRect, int gestureType) {
            Log.d(TAG, "mIsMultiLine = " + mIsMultiLine + ", mGestureSelectionStart = " + mGestureSelectionStart + ", mGestureSelectionEnd = " + mGestureSelectionEnd);
            if (!mIsMultiLine && mGestureSelectionStart == -1) {
                Log.d(TAG, "Not process a invalid insert gesture.");
                return false;
            }
            int cursorPosition = getSelection(data, windowScale, windowScreenRect, gestureType);
            Log.d(TAG, "selection: " + cursorPosition);
            if (cursorPosition < 0) {
                return false;
            }
            mEditText.setSelection(cursorPosition);
            // Space-line and enter gestures end here, once the cursor has moved.
            if (!isVInsertType(gestureType)) {
                return true;
            }
            // calculate cursor position and send to ime
            Path cursorPath = new Path();
            // getCursorPath yields the cursor shape in layout coordinates, without padding or
            // scroll.
            mEditText.getLayout().getCursorPath(cursorPosition, cursorPath, mEditText.getText());
            RectF cursorPathRectF = new RectF();
            cursorPath.computeBounds(cursorPathRectF, false);
            int totalPaddingLeft = mEditText.getTotalPaddingLeft();
            int totalPaddingTop = mEditText.getTotalPaddingTop();
            int scrollX = mEditText.getScrollX();
            int scrollY = mEditText.getScrollY();
            float viewScaleX = mEditTextScale[0];
            float viewScaleY = mEditTextScale[1];
            // Layout to screen: add padding, remove scroll and apply the view scale, then add the
            // view location and finally the window scale. With top 20, padding 8, scroll 0, scale
            // 1 and location y 500, the top becomes 528.
            cursorPathRectF.top = (cursorPathRectF.top + totalPaddingTop - scrollY) * viewScaleY;
            cursorPathRectF.bottom = (cursorPathRectF.bottom + totalPaddingTop - scrollY) * viewScaleY;
            cursorPathRectF.left = (cursorPathRectF.left + totalPaddingLeft - scrollX) * viewScaleX;
            cursorPathRectF.top += mLocationInScreen[1];
            cursorPathRectF.bottom += mLocationInScreen[1];
            cursorPathRectF.left += mLocationInScreen[0];
            if (windowScale != 1 && windowScreenRect != null) {
                cursorPathRectF.top = (cursorPathRectF.top - windowScreenRect.top) * windowScale + windowScreenRect.top;
                cursorPathRectF.bottom = (cursorPathRectF.bottom - windowScreenRect.top) * windowScale + windowScreenRect.top;
                cursorPathRectF.left = (cursorPathRectF.left - windowScreenRect.left) * windowScale + windowScreenRect.left;
            }
            // Right is not transformed; it is set as left plus a fixed 4 px width after left is
            // final.
            cursorPathRectF.right = cursorPathRectF.left + 4;
            Log.d(TAG, "Cursor position on screen is " + cursorPathRectF);
            data.putParcelable(GESTURE_KEY_RESULT_CURSOR, cursorPathRectF);
            return true;
        }

        /**
         * Enter uses the right edge of the path bounds at mid-height. Other insert types use the
         * positive point from the bundle, mapped into view coordinates. A missing point or empty
         * bounds gives -1, which the caller rejects.
         */
        private int getSelection(Bundle data, float windowScale, RectF windowScreenRect, int gestureType) {
            int cursorPosition;
            if (gestureType == TYPE_KEY_ENTER) {
                // Reuses the intersection scratch rectangle, since checkIntersect has already
                // finished with it for this event.
                mGesturePath.computeBounds(mCutResultRectF, false);
                if (mCutResultRectF.isEmpty()) {
                    return -1;
                }
                cursorPosition = mEditText.getOffsetForPosition(mCutResultRectF.right, (mCutResultRectF.top + mCutResultRectF.bottom) / 2.0f);
            } else {
                PointF positivePointF = data.getParcelable(GESTURE_KEY_POSITIVE_POINT);
                if (positivePointF == null) {
                    return -1;
                }
                offsetPointF(positivePointF, windowScale, windowScreenRect);
                cursorPosition = mEditText.getOffsetForPosition(positivePointF.x, positivePointF.y);
            }
            return cursorPosition;
        }

        /**
         * Unlike the up handler, this accepts start equal to end. Eraser moves shade and select
         * the range, select moves only select it, and each records its type so later events keep
         * that handling. Any other type succeeds with no change.
         */
        private boolean processCustomTypeGestureMove(int gestureType) {
            boolean result;
            if (mGestureSelectionStart > mGestureSelectionEnd || mGestureSelectionStart == -1) {
                return false;
            }
            if (isEraserType(gestureType) || isEraserType(mLastGestureType)) {
                clearGestureSpan();
                createGraySpanIfNeeded();
                mEditText.getEditableText().setSpan(mGraySpan, mGestureSelectionStart, mGestureSelectionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditText.setSelection(mGestureSelectionStart, mGestureSelectionEnd);
                result = true;
                // Stored as the eraser type even when only mLastGestureType matched, so the
                // gesture stays an erase until a new id arrives.
                mLastGestureType = MiuiHandwritingEditTextHelper.TYPE_ERASER_RECT;
            } else if (isSelectType(gestureType) || isSelectType(mLastGestureType)) {
                mEditText.setSelection(mGestureSelectionStart, mGestureSelectionEnd);
                result = true;
                mLastGestureType = TYPE_SELECT_CIRCLE;
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Four select shapes share the same handling.
         */
        private boolean isSelectType(int gestureType) {
            return gestureType == TYPE_SELECT_CIRCLE
                    || gestureType == TYPE_SELECT_RECT
                    || gestureType == TYPE_SELECT_LINE
                    || gestureType == TYPE_SELECT_CURVE;
        }

        /**
         * Enter is grouped with the insert gestures; tab is not.
         */
        private boolean isInsertType(int gestureType) {
            return gestureType == TYPE_INSERT_SPACE_LINE_DOWN
                    || gestureType == TYPE_INSERT_SPACE_LINE_UP
                    || gestureType == TYPE_KEY_ENTER
                    || gestureType == TYPE_INSERT_TEXT_LINE_DOWN
                    || gestureType == TYPE_INSERT_TEXT_LINE_UP;
        }

        private boolean isEraserType(int gestureType) {
            return gestureType == MiuiHandwritingEditTextHelper.TYPE_ERASER_RECT;
        }

        /**
         * The subset of insert types that also report a cursor rectangle.
         */
        private boolean isVInsertType(int gestureType) {
            return gestureType == TYPE_INSERT_TEXT_LINE_DOWN
                    || gestureType == TYPE_INSERT_TEXT_LINE_UP;
        }

        /**
         * Exceptions are printed and swallowed, so a failed reply does not break command handling.
         */
        private void sendBundle(Bundle data) {
            try {
                mInputMethodManager.sendAppPrivateCommand(mEditText, ACTION_PRIVATE_COMMAND_APP, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With the same id the path grows by a quadratic segment whose control point is the
         * previous point and whose end is the midpoint. From (10,10) to (20,30) the segment ends
         * at (15,20). On up, a line to the last point makes the stroke reach it.
         */
        private void updateGesturePath(long gestureId, PointF pointF, int eventType,
                                       float windowScale, RectF windowScreenRect) {
            if (gestureId == mLastGestureId) {
                offsetPointF(pointF, windowScale, windowScreenRect);
                mGesturePath.quadTo(mPrePointF.x, mPrePointF.y,
                        (mPrePointF.x + pointF.x) / 2f,
                        (mPrePointF.y + pointF.y) / 2f);
                if (eventType == MotionEvent.ACTION_UP) {
                    mGesturePath.lineTo(pointF.x, pointF.y);
                }
                mPrePointF = pointF;
                mGesturePath.computeBounds(mGesturePathBounds, false);
                return;
            }
            // Location, scale and line rectangles are captured only when a new gesture starts, and
            // later points of the same gesture reuse them.
            updateLocationAndScale();
            if (mGesturePath == null) {
                mGesturePath = new Path();
                mGesturePathBounds = new RectF();
            } else {
                mGesturePath.reset();
                mGesturePathBounds.setEmpty();
            }
            offsetPointF(pointF, windowScale, windowScreenRect);
            mGesturePath.moveTo(pointF.x, pointF.y);
            initLineRectFs();
            // A new gesture starts with no range, no sticky type and single-line mode.
            mGestureSelectionStart = -1;
            mGestureSelectionEnd = -1;
            mLastGestureType = TYPE_UNKNOWN;
            mPrePointF = pointF;
            mLastGestureId = gestureId;
            mIsMultiLine = false;
            // Saved so resetStatus can restore the selection from before the gesture.
            mBeforeGestureSelectionStart = mEditText.getSelectionStart();
            mBeforeGestureSelectionEnd = mEditText.getSelectionEnd();
        }

        /**
         * Fills the two reusable arrays, allocating each one only on first use.
         */
        private void updateLocationAndScale() {
            if (mLocationInScreen == null) {
                mLocationInScreen = new int[2];
            }
            mEditText.getLocationOnScreen(mLocationInScreen);

            if (mEditTextScale == null) {
                mEditTextScale = new float[2];
            }
            getViewScale(mEditText, mEditTextScale);
        }

        /**
         * Screen to view coordinates, changing the point in place: undo the window scale about the
         * window rect origin, subtract the view location, then divide by the cumulative view
         * scale. With scale 0.5, window left 100 and x 200 the point becomes 300, then 250 for
         * location 50, then 125 for view scale 2.
         */
        private void offsetPointF(PointF pointF, float windowScale, RectF windowScreenRect) {
            if (windowScreenRect != null && windowScale != 1) {
                pointF.x = windowScreenRect.left
                        + (pointF.x - windowScreenRect.left) / windowScale;
                pointF.y = windowScreenRect.top
                        + (pointF.y - windowScreenRect.top) / windowScale;
            }
            pointF.x -= mLocationInScreen[0];
            pointF.y -= mLocationInScreen[1];

            float viewScaleX = mEditTextScale[0];
            float viewScaleY = mEditTextScale[1];
            pointF.x /= viewScaleX;
            pointF.y /= viewScaleY;
        }

        /**
         * Builds one rectangle per line in view coordinates. Top is baseline plus ascent, which is
         * negative, and bottom is the baseline, so descenders lie outside.
         */
        private void initLineRectFs() {
            if (mLineRectFs == null) {
                mLineRectFs = new ArrayList<>();
            }
            mLineRectFs.clear();
            Layout layout = mEditText.getLayout();
            // Without a layout the list stays empty, and checkIntersect then does nothing for the
            // whole gesture.
            if (layout == null) {
                return;
            }
            int verticalPadding = mEditText.getTotalPaddingTop();
            int horizontalPadding = mEditText.getTotalPaddingLeft();
            int currentScrollX = mEditText.getScrollX();
            int currentScrollY = mEditText.getScrollY();
            for (int i = 0; i < layout.getLineCount(); i++) {
                float left = layout.getLineLeft(i) + horizontalPadding - currentScrollX;
                float right = left + layout.getLineWidth(i);
                float top = layout.getLineBaseline(i) + layout.getLineAscent(i) + verticalPadding - currentScrollY;
                float bottom = layout.getLineBaseline(i) + verticalPadding - currentScrollY;
                // Right is raised to at least x = 10, so an empty line at the left edge still has
                // some width to intersect.
                RectF rectF = new RectF(left, top, Math.max(10f, right), bottom);
                mLineRectFs.add(rectF);
            }
            Log.d(TAG, "mLineRectFs.size = " + mLineRectFs.size());
        }

        private boolean isCanSelect(RectF retResult, RectF rectF) {
            float floatOffset = rectF.height() * (1 - SELECT_THRESHOLD);
            return retResult.top < (rectF.top + floatOffset)
                    && retResult.top > (rectF.top - floatOffset)
                    && retResult.bottom > (rectF.bottom - floatOffset)
                    && retResult.bottom < (rectF.bottom + floatOffset);
        }

        /**
         * Needs line rectangles and a non-empty path, and allocates the scratch objects on first
         * use.
         */
        private boolean isCanCheckIntersect() {
            if (mLineRectFs == null || mLineRectFs.size() == 0) {
                return false;
            }
            if (mGesturePath.isEmpty()) {
                return false;
            }
            if (mCutResultRectF == null) {
                mCutResultRectF = new RectF();
                mCutResultRect = new Rect();
                mCutTempRegion = new Region();
                mCutRegion = new Region();
                mTextPaint = new TextPaint();
                mCanIntersectRectFs = new ArrayList<>();
            }
            return true;
        }

        /**
         * A coarse filter that compares bounding boxes only; the exact path clip happens in
         * checkIntersect.
         */
        private void computeAllCanIntersectRectF() {
            mCanIntersectRectFs.clear();
            int size = mLineRectFs.size();
            for (int i = 0; i < size; i++) {
                RectF rectF = mLineRectFs.get(i);
                if (!RectF.intersects(mGesturePathBounds, rectF)) {
                    continue;
                }
                mCanIntersectRectFs.add(rectF);
            }
        }

        /**
         * Restores the selection saved at gesture start, removes the shading and clears the range,
         * then switches to multi-line mode so the range is rebuilt under the isCanSelect test.
         */
        private void resetStatus() {
            Log.d(TAG, "mBeforeGestureSelectionStart: " + mBeforeGestureSelectionStart + ", mBeforeGestureSelectionEnd:" + mBeforeGestureSelectionEnd);
            Selection.removeSelection(mEditText.getText());
            mEditText.setSelection(mBeforeGestureSelectionStart, mBeforeGestureSelectionEnd);
            if (mGraySpan != null) {
                mEditText.getEditableText().removeSpan(mGraySpan);
            }
            mGestureSelectionStart = -1;
            mGestureSelectionEnd = -1;
            mIsMultiLine = true;
        }

        /**
         * Clips the gesture path to each candidate line and turns every clipped box into a
         * character span. The spans are unioned into the gesture range. Each event re-clips the
         * whole path, so the range reflects the stroke so far.
         */
        private void checkIntersect() {
            if (!isCanCheckIntersect()) {
                return;
            }
            computeAllCanIntersectRectF();
            int size = mCanIntersectRectFs.size();
            if (size == 0) {
                return;
            }
            // With more than four candidates only the first two and last two stay: for seven
            // lines, subList(2,5) is cleared, leaving indexes 0, 1, 5 and 6.
            if (size > 4) {
                mCanIntersectRectFs.subList(2, size - 2).clear();
            }
            // Runs once per gesture, the first time the path overlaps more than one line, because
            // mIsMultiLine then stays true.
            if (!mIsMultiLine && mCanIntersectRectFs.size() > 1) {
                resetStatus();
            }
            int itemStart;
            int itemEnd;
            int tempStart = -1;
            int tempEnd = -1;
            // Path and bounds are shifted up by the top of the first candidate line, and each clip
            // rectangle gets the same shift; the shift is undone after the loop.
            float offset = mCanIntersectRectFs.get(0).top;
            mGesturePath.offset(0, -offset);
            mGesturePathBounds.offset(0, -offset);
            for (RectF rectF : mCanIntersectRectFs) {
                mCutTempRegion.set((int) rectF.left, (int) (rectF.top - offset), (int) rectF.right, (int) (rectF.bottom - offset));
                // setPath returns false when the path covers no part of this line's clip
                // rectangle, and such lines are skipped.
                if (!mCutRegion.setPath(mGesturePath, mCutTempRegion)) {
                    continue;
                }
                // The clip bounds are moved back into view coordinates before they are tested and
                // mapped to offsets.
                mCutRegion.getBounds(mCutResultRect);
                mCutResultRect.top += offset;
                mCutResultRect.bottom += offset;
                mCutResultRectF.set(mCutResultRect);
                if (mIsMultiLine && !isCanSelect(mCutResultRectF, rectF)) {
                    continue;
                }
                // Offsets at the left and right edges of the cut, both read at its vertical
                // middle.
                itemStart = mEditText.getOffsetForPosition(mCutResultRectF.left, (mCutResultRectF.top + mCutResultRectF.bottom) / 2.0f);
                itemEnd = mEditText.getOffsetForPosition(mCutResultRectF.right, (mCutResultRectF.top + mCutResultRectF.bottom) / 2.0f);
                itemEnd = processLastChar(rectF, mCutResultRectF, itemEnd);
                Log.d(TAG, "x: " + mCutResultRectF.right + ", y:" + (mCutResultRectF.top + mCutResultRectF.bottom) / 2.0f);
                // Across lines the start keeps the smallest offset and the end the largest.
                if (tempStart == -1) {
                    tempStart = itemStart;
                } else {
                    tempStart = Math.min(tempStart, itemStart);
                }
                tempEnd = Math.max(tempEnd, itemEnd);
            }
            // Undoes the shift so the next event extends the path in view coordinates.
            mGesturePath.offset(0, offset);
            mGesturePathBounds.offset(0, offset);
            checkIntersectFinish(tempStart, tempEnd);
        }

        /**
         * Extends the end to the line end when the cut passes the middle of the line's last
         * character. With line right 300 and a last character 20 wide the threshold is 290, so a
         * cut ending at 295 returns lineEnd. Lines ending in a newline and ends already at the
         * line end are left unchanged.
         */
        private int processLastChar(RectF targetRectF, RectF cutResultRectF, int itemEnd) {
            Layout layout = mEditText.getLayout();
            int lineEnd = layout.getLineEnd(layout.getLineForOffset(itemEnd));
            Log.d(TAG, "lineEnd = " + lineEnd + " ,itemEnd = " + itemEnd);
            if (lineEnd <= 0 || itemEnd >= lineEnd) {
                return itemEnd;
            }
            // The last character of the line holding itemEnd.
            String curChar = mEditText.getText().subSequence(lineEnd - 1, lineEnd).toString();
            Log.d(TAG, "Last char is '" + curChar + "'");
            if ("\n".equals(curChar)) {
                return itemEnd;
            }
            // The width comes from a separate paint that copies only the EditText's text size.
            mTextPaint.setTextSize(mEditText.getTextSize());
            float curCharWidth = mTextPaint.measureText(curChar);
            Log.d(TAG, "Last char width is " + curCharWidth
                    + " ,cutResultRectF = " + cutResultRectF
                    + " ,targetRectF = " + targetRectF
                    + " ,targetRectF.right - width / 2.0f = " + (targetRectF.right - curCharWidth / 2.0f));
            if (cutResultRectF.right > targetRectF.right - curCharWidth / 2.0f) {
                Log.d(TAG, "Force select last char");
                return lineEnd;
            }
            return itemEnd;
        }

        /**
         * Ignores an empty result, otherwise widens the stored range to include it and caps the
         * end at the text length.
         */
        private void checkIntersectFinish(int tempStart, int tempEnd) {
            Log.d(TAG, "Check intersect finish, start = " + tempStart + ", end = " + tempEnd);
            if (tempStart > tempEnd || tempStart == -1) {
                return;
            }
            if (mGestureSelectionStart == -1) {
                mGestureSelectionStart = tempStart;
            } else {
                mGestureSelectionStart = Math.min(tempStart, mGestureSelectionStart);
            }
            mGestureSelectionEnd = Math.max(tempEnd, mGestureSelectionEnd);
            mGestureSelectionEnd = Math.min(mEditText.length(), mGestureSelectionEnd);
            Log.d(TAG, "mGestureSelectionStart = " + mGestureSelectionStart
                    + ", mGestureSelectionEnd = " + mGestureSelectionEnd
                    + ", mEditText.length() = " + mEditText.length()
            );
        }

        /**
         * Removes every BackgroundColorSpan in the text, not only the span added here.
         */
        private void clearGestureSpan() {
            BackgroundColorSpan[] backgroundColorSpans =
                    mEditText.getEditableText().getSpans(0, mEditText.getEditableText().length(),
                            BackgroundColorSpan.class);
            for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans) {
                mEditText.getEditableText().removeSpan(backgroundColorSpan);
            }
        }

        private void createGraySpanIfNeeded() {
            if (mGraySpan != null) {
                return;
            }
            mGraySpan = new BackgroundColorSpan(DELETE_BACKGROUND_COLOR);
        }

        /**
         * A new rectangle, so the screen offsets applied in getTextRectFOnScreen leave mLineRectFs
         * in view coordinates.
         */
        private static RectF copyRectF(RectF copyFrom) {
            RectF rectF = new RectF();
            rectF.top = copyFrom.top;
            rectF.bottom = copyFrom.bottom;
            rectF.left = copyFrom.left;
            rectF.right = copyFrom.right;
            return rectF;
        }

        /**
         * Used only for logging; codes without a name are printed as numbers.
         */
        private static String gestureTypeToString(int type) {
            switch (type) {
                case MiuiHandwritingEditTextHelper.TYPE_UNKNOWN:
                    return "TYPE_UNKNOWN";
                case MiuiHandwritingEditTextHelper.TYPE_ERASER_RECT:
                    return "TYPE_ERASER_RECT";
                case MiuiHandwritingEditTextHelper.TYPE_SELECT_CIRCLE:
                    return "TYPE_SELECT_CIRCLE";
                case MiuiHandwritingEditTextHelper.TYPE_INSERT_SPACE_LINE_DOWN:
                    return "TYPE_INSERT_SPACE_LINE_DOWN";
                case MiuiHandwritingEditTextHelper.TYPE_INSERT_SPACE_LINE_UP:
                    return "TYPE_INSERT_SPACE_LINE_UP";
                case MiuiHandwritingEditTextHelper.TYPE_INSERT_TEXT_LINE_DOWN:
                    return "TYPE_INSERT_TEXT_LINE_DOWN";
                case MiuiHandwritingEditTextHelper.TYPE_INSERT_TEXT_LINE_UP:
                    return "TYPE_INSERT_TEXT_LINE_UP";
                case MiuiHandwritingEditTextHelper.TYPE_KEY_ENTER:
                    return "TYPE_KEY_ENTER";
                case MiuiHandwritingEditTextHelper.TYPE_KEY_TAB:
                    return "TYPE_KEY_TAB";
                case MiuiHandwritingEditTextHelper.TYPE_SELECT_RECT:
                    return "TYPE_SELECT_RECT";
                case MiuiHandwritingEditTextHelper.TYPE_SELECT_CURVE:
                    return "TYPE_SELECT_CURVE";
                case MiuiHandwritingEditTextHelper.TYPE_SELECT_LINE:
                    return "TYPE_SELECT_LINE";
                default:
                    return Integer.toString(type);
            }
        }

        /**
         * Multiplies the scales of the view and each View ancestor, stopping at the first parent
         * that is not a View. A view scaled 0.5 inside a parent scaled 2 gives 1. Invalid
         * arguments leave the array unchanged.
         */
        private static void getViewScale(View view, float[] outScale) {
            if (view == null
                    || outScale == null
                    || outScale.length != 2) {
                return;
            }
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            outScale[0] = scaleX;
            outScale[1] = scaleY;
            ViewParent parent;
            while ((parent = view.getParent()) != null && parent instanceof View) {
                view = (View) parent;
                scaleX = view.getScaleX();
                scaleY = view.getScaleY();
                outScale[0] *= scaleX;
                outScale[1] *= scaleY;
            }
        }
    }
}
