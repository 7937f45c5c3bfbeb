package com.android.internal.app;

import android.content.Context;
import android.service.chooser.ChooserAction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS resolver activity: the platform resolver with a list of chooser actions,
 * a run-on-dismiss step and the large-screen (closable) check.
 */
public class MiuiResolverActivity extends ResolverActivity {
    public final List<ChooserAction> mListChooserDatas = new ArrayList<>();
    public boolean mRegistered;
    public String mReferrerPackage;
    private Runnable mOnDismissListener;

    /** A closable resolver is shown as a dialog on a large screen. */
    public boolean isClosable(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Runs once the dialog is dismissed. */
    public void setOnDismissListener(Runnable listener) {
        mOnDismissListener = listener;
    }

    /** Dismisses the resolver: runs the dismiss step, then finishes. */
    public void dismissDialog() {
        Runnable listener = mOnDismissListener;
        mOnDismissListener = null;
        if (listener != null) {
            listener.run();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    public void onPrepareAdapterView(AbsListView adapterView, ResolverListAdapter adapter) {
        if (adapterView != null) {
            adapterView.setAdapter(adapter);
        }
    }

    /** Starts the target that was tapped, once. */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startSelected(position, false, true);
        }
    }
}
