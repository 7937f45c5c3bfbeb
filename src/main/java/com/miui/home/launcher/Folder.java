package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miui.home.folder.FolderInfo;

/**
 * An open folder's panel: the editable title over the grid of the folder's items.
 */
public class Folder extends LinearLayout {
    private final EditText mTitle;
    private final FolderGridView mContent;
    private FolderInfo mInfo;
    private boolean mEditing;

    public Folder(Context context) {
        this(context, null);
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new EditText(context);
        mTitle.setSingleLine(true);
        mTitle.setFocusable(false);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = new FolderGridView(context);
        mContent.setNumColumns(3);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the folder: its title and an icon for each of its items. */
    public void bind(FolderInfo info) {
        mInfo = info;
        mTitle.setText(info.getTitle(getContext()));
        mContent.setAdapter(info.getAdapter(getContext()));
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public FolderGridView getContent() {
        return mContent;
    }

    public View getHeader() {
        return mTitle;
    }

    public EditText getTitle() {
        return mTitle;
    }

    public EditText getEditText() {
        return mTitle;
    }

    public boolean isEditing() {
        return mEditing;
    }

    /** Starts dragging one of the folder's item views, the workspace taking the drop back. */
    public void startDrag(View view) {
        BaseLauncher launcher = BaseLauncher.getLauncher(this);
        launcher.getDragController().startDrag(view, false, launcher.getWorkspace(), 0);
    }

    /** Lets the user rename the folder, or ends renaming. */
    public void setEditing(boolean editing) {
        mEditing = editing;
        mTitle.setFocusable(editing);
        mTitle.setFocusableInTouchMode(editing);
        if (editing) {
            mTitle.requestFocus();
        }
    }
}
