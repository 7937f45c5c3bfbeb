/*
 * Handles a clipboard paste of URI-only content in listed packages by turning it into a drop on a
 * registered drag target instead of a normal paste. For an image paste in one listed package,
 * clipboardPaste() inserts the first URI as text; otherwise it shows an alert dialog through
 * ClipboardAlertDialogStub, with a RemoteCallback to this object. onResult() then looks up the
 * drag views recorded for the saved ViewRootImpl, sorts them by area, and sends a synthetic
 * ACTION_DROP carrying the saved ClipData. mClipData and mViewRootImpl carry state from the paste
 * to the callback. A true return means the paste was handled here.
 */
package android.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallback;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewRootImplStub;
import android.view.inputmethod.EditorInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextViewOnReceiveContentListenerStubImpl implements TextViewOnReceiveContentListenerStub,
        RemoteCallback.OnResultListener {

    private static final String TAG = "TextViewOnReceiveContentListenerStubImpl";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String EXTRA_CLIPBOARD = "clipboard";
    private static final String EXTRA_CLIPBOARD_RESULT_OK = "clipboard_ok";
    private static final String EXTRA_CLIPBOARD_RESULT_CANCEEL = "clipboard_cancel";
    private static final String TYPE_IMAGE = "image/*";
    private static final List<String> IME_WHITE_LIST = new ArrayList<>();
    private ClipData mClipData;
    private ViewRootImpl mViewRootImpl;
    private String mSuperClipboardSystemProperty;

    static {
        IME_WHITE_LIST.add("com.tencent.mobileqq");
        IME_WHITE_LIST.add(PACKAGE_WECHAT);
    }

    public boolean clipboardPaste(ClipData clip, Context context, Editable editable, View view) {
        // The property is cached once it reads as non-empty; the value "0" sends every paste down
        // the normal path.
        if (TextUtils.isEmpty(mSuperClipboardSystemProperty)) {
            mSuperClipboardSystemProperty = SystemProperties.get("persist.sys.support_super_clipboard", "0");
        }
        if ("0".equals(mSuperClipboardSystemProperty)) {
            Log.d(TAG, "Device not support super Clipboard function");
            return false;
        }
        boolean isSpecialTextType = false;
        boolean isSpecialUriType = false;
        boolean isSpecialHtmlType = false;

        // Each item counts under the first of text, URI or HTML it has, so an item with both text
        // and a URI counts as text.
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item.getText() != null) {
                isSpecialTextType = true;
            } else if (item.getUri() != null) {
                isSpecialUriType = true;
            } else if (item.getHtmlText() != null) {
                isSpecialHtmlType = true;
            }
        }

        // Goes on only when at least one item counts as a URI and none counts as text or
        // HTML-only.
        if (!isSpecialHtmlType && !isSpecialTextType && isSpecialUriType) {
            Log.d(TAG, "Uri type start dragDrop, first ClipData:" + clip.getItemAt(0));
            mViewRootImpl = view.getViewRootImpl();
            boolean isSupportDragAndDrop = ViewRootImplStub.getInstance().isSupportDragAndDrop(mViewRootImpl);
            Log.d(TAG, "isSupportDragAndDrop:" + isSupportDragAndDrop);

            //wechat image paste triggers local dragDrop
            if (PACKAGE_WECHAT.equals(context.getPackageName()) &&
                    clip.getDescription().hasMimeType(TYPE_IMAGE) &&
                    clip.getItemAt(0) != null && isSupportDragAndDrop) {
                // The view root is not needed on this path, so it is cleared.
                mViewRootImpl = null;
                if (!isSearchViewAndDrop(view)) {
                    return false;
                }
                Log.d(TAG, "Wechat trigger dragDrop");
                TextViewOnReceiveContentListenerStubImpl.replaceSelection(
                        editable, clip.getItemAt(0).getUri().toString());
                return true;
            }

            // The dialog is shown only in listed packages on a view root that supports drag and
            // drop; otherwise the saved root is cleared and the paste falls through.
            if (isSupportDragAndDrop &&
                    IME_WHITE_LIST.contains(context.getPackageName())) {

                //wechat do not dragDrop to searchView
                if (PACKAGE_WECHAT.equals(context.getPackageName()) &&
                        !isSearchViewAndDrop(view)) {
                    mViewRootImpl = null;
                    return false;
                }

                Log.d(TAG, "Starting alertDialog");
                // Kept for onResult, which builds the drop event from it.
                mClipData = clip;
                Bundle extra = new Bundle();
                RemoteCallback remoteCallback = new RemoteCallback(this);
                extra.putParcelable(EXTRA_CLIPBOARD, remoteCallback);
                ClipboardAlertDialogStub.getInstance().createClipboardAlertDialog(view,
                        clip.getDescription(), extra);
                ClipboardAlertDialogStub.getInstance().setClipboardAlertDialog(true);
                return true;
            } else {
                mViewRootImpl = null;
            }
        }
        return false;
    }

    public boolean isSearchViewAndDrop(View originView) {
        if (originView instanceof EditText) {
            int imeOptions = ((EditText) originView).getImeOptions();
            if (imeOptions == EditorInfo.IME_ACTION_SEARCH) {
                Log.d(TAG, "wechat searchView, not dragDrop");
                return false;
            } else {
                Log.d(TAG, "wechat searchView, but imeOptions:" + imeOptions + ", so drag");
            }
        }
        return true;
    }

    /**
     * Replaces the selected range, or inserts at the cursor when nothing is selected; negative
     * offsets, as when there is no selection, clamp to 0, so the text goes at the start.
     */
    private static void replaceSelection(Editable editable, CharSequence replacement) {
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        int min = Math.max(0, Math.min(selectionStart, selectionEnd));
        int max = Math.max(0, Math.max(selectionStart, selectionEnd));
        Selection.setSelection(editable, max);
        editable.replace(min, max, replacement);
    }

    @Override
    public void onResult(Bundle result) {
        ClipboardAlertDialogStub.getInstance().setClipboardAlertDialog(false);
        // On cancel, the saved view root is cleared and no drop is sent; mClipData stays until the
        // next paste replaces it.
        if (result.getBoolean(EXTRA_CLIPBOARD_RESULT_CANCEEL)) {
            Log.d(TAG, "RemoteCallback onResult cancel");
            mViewRootImpl = null;
            return;
        }
        try {
            int[] coord = new int[2];
            // Any exception during the lookup or the drop is caught below, which logs it and
            // clears the saved view root.
            List<WeakReference<View>> dragViews = ViewRootImplStub.getInstance().getViewRootImplMap().get(mViewRootImpl);
            mViewRootImpl = null;
            getDragViews(dragViews);
            for (WeakReference<View> weakDragView : dragViews) {
                View dragView = weakDragView.get();
                if (dragView != null && dragView.isShown()) {
                    dragView.getLocationInWindow(coord);
                    // fake dragEvent DROP to dragView, but do not dragStart
                    DragEvent dragEvent = DragEvent.obtain(DragEvent.ACTION_DROP,
                            dragView.getWidth() / 2f, dragView.getHeight() / 2f, 0, 0, 0, null,
                            mClipData.getDescription(), mClipData, null, null, false);
                    boolean ret = dragView.callDragEventHandlerForSystem(dragEvent);
                    // Stops at the first view whose handler accepts the drop; otherwise the next
                    // larger view is tried.
                    if (ret) {
                        Log.d(TAG, "Complete dragDrop");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mViewRootImpl = null;
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sorts in place by ascending width times height, so smaller targets are tried first: 100x50
     * (5000) comes before 200x40 (8000). A cleared reference compares equal to any view.
     */
    public void getDragViews(List<WeakReference<View>> dragViews) {
        dragViews.sort((view1, view2) -> {
            View refView1 = view1.get();
            View refView2 = view2.get();
            if (refView1 == null || refView2 == null) {
                return 0;
            }
            int area1 = refView1.getWidth() * refView1.getHeight();
            int area2 = refView2.getWidth() * refView2.getHeight();
            return Integer.compare(area1, area2);
        });
    }

    /**
     * Checks the target view's package against the same list that allows the dialog path.
     */
    public boolean isCurrentAppSupportImeCommitContent(View targetView) {
        return IME_WHITE_LIST.contains(targetView.getContext().getPackageName());
    }
}
