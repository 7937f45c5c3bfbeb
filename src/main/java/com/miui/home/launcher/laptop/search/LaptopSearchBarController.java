/*
 * Search bar controller for the laptop all-apps screen. It adds a reset that drops focus from the
 * search input and empties its text.
 */
package com.miui.home.launcher.laptop.search;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;

public class LaptopSearchBarController extends AllAppsSearchBarController implements TextWatcher, ExtendedEditText.OnBackKeyListener, View.OnFocusChangeListener {

    public void clearSearchResult() {
        ExtendedEditText editText = getInput();
        if (editText == null) {
            return;
        }
        editText.clearFocus();
        // The text is set only when there is something to clear, so text listeners do not fire on
        // an input that is already empty.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setText("");
        }
    }
}
