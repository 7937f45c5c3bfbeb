/*
 * Connects the search field to the search algorithm and the results view. Each edit trims the text
 * and either clears the results or starts a search, which posts its result to the callbacks.
 * Gaining focus opens the panel, and back on a blank field runs reset. initialize has to run
 * before any text arrives, because the text path uses the algorithm and callbacks without null
 * checks.
 */
package com.miui.home.launcher.allapps.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ExtendedEditText;

import java.util.ArrayList;

/**
 * Drives the all apps search from the search field: each text change runs the search algorithm
 * and hands the result to the callbacks; focus opens the search panel, back on an empty field
 * closes it.
 */
public class AllAppsSearchBarController implements TextWatcher, ExtendedEditText.OnBackKeyListener,
        View.OnFocusChangeListener {

    /** The view that shows the search panel and its results. */
    public interface Callbacks {
        void showSearchPanel();

        void hideSearchPanel();

        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        void clearSearchResult();

        void resetCategoryContainerVisible();
    }

    protected BaseLauncher mLauncher;
    protected Callbacks mCallbacks;
    protected ExtendedEditText mInput;
    protected String mQuery;
    protected DefaultAppSearchAlgorithm mSearchAlgorithm;
    private boolean mHasReportedBranchShowEvent;
    private boolean mHasReportedBranchShowHotSuggest;

    public void initialize(DefaultAppSearchAlgorithm searchAlgorithm, ExtendedEditText input,
            BaseLauncher launcher, Callbacks callbacks) {
        mSearchAlgorithm = searchAlgorithm;
        mLauncher = launcher;
        mCallbacks = callbacks;
        mInput = input;
        mInput.addTextChangedListener(this);
        mInput.setOnBackKeyListener(this);
        mInput.setOnFocusChangeListener(this);
    }

    public ExtendedEditText getInput() {
        return mInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: "  ab " becomes "ab"; text made only of spaces takes the empty branch.
        mQuery = s.toString().trim();
        if (mQuery.isEmpty()) {
            // Passing true drops results already posted but not yet delivered, so an older query
            // cannot refill the list after it has been cleared.
            mSearchAlgorithm.cancel(true);
            mCallbacks.clearSearchResult();
            mCallbacks.resetCategoryContainerVisible();
        } else {
            // Results still pending are kept. They are delivered in posting order, so the result
            // for this query arrives after them and is shown last.
            mSearchAlgorithm.cancel(false);
            mSearchAlgorithm.doSearch(mQuery, mCallbacks);
        }
    }

    /** Runs the current query again, after the app set changed. */
    public void refreshSearchResult() {
        // mQuery is null after reset and empty after blank text, and in both cases there is
        // nothing to run again.
        if (TextUtils.isEmpty(mQuery) || mSearchAlgorithm == null) {
            return;
        }
        mSearchAlgorithm.cancel(false);
        mSearchAlgorithm.doSearch(mQuery, mCallbacks);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing; the panel is closed only by reset.
        if (hasFocus && mCallbacks != null) {
            mCallbacks.showSearchPanel();
        }
    }

    @Override
    public boolean onBackKey() {
        // The key is consumed only when the field is blank; returning false with text present lets
        // the back press go on to other handlers.
        if (mInput != null && TextUtils.isEmpty(mInput.getText().toString().trim())) {
            reset();
            return true;
        }
        return false;
    }

    /** Clears the query and the results, closes the search panel and lets the field go. */
    public void reset() {
        mQuery = null;
        if (mSearchAlgorithm != null) {
            mSearchAlgorithm.cancel(true);
        }
        if (mCallbacks != null) {
            mCallbacks.clearSearchResult();
            mCallbacks.hideSearchPanel();
        }
        if (mInput != null) {
            // Setting empty text goes through afterTextChanged as a blank query, which clears the
            // results again and also resets the category container.
            mInput.setText("");
            mInput.clearFocus();
            mInput.hideKeyboard();
        }
        // The two report flags are cleared here, so after a reset they read false until they are
        // set again.
        resetEventReportValues();
    }

    /** Puts the text in the field, which runs the search for it. */
    public void setSearchText(String text) {
        if (mInput != null) {
            mInput.setText(text);
            // Puts the cursor after the inserted text.
            mInput.setSelection(mInput.getText().length());
        }
    }

    public void showKeyboard() {
        if (mInput == null) {
            return;
        }
        // If this gains focus, onFocusChange opens the search panel before the keyboard is
        // requested.
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void resetEventReportValues() {
        mHasReportedBranchShowEvent = false;
        mHasReportedBranchShowHotSuggest = false;
    }

    public boolean hasReportedBranchShowEvent() {
        return mHasReportedBranchShowEvent;
    }

    public void setHasReportedBranchShowEvent(boolean reported) {
        mHasReportedBranchShowEvent = reported;
    }

    public boolean hasReportedBranchShowHotSuggest() {
        return mHasReportedBranchShowHotSuggest;
    }

    public void setHasReportedBranchShowHotSuggest(boolean reported) {
        mHasReportedBranchShowHotSuggest = reported;
    }
}
