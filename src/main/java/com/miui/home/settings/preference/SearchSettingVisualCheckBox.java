/*
 * Visual check box that carries a search-type number and an ImageView whose picture depends on
 * that number. The caller sets both through the setters and then calls setImageResource.
 * setImageResource picks the drawable from the type and from whether SearchBarConfig reports
 * support for more than three search types.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;

import miuix.visual.check.VisualCheckBox;

public class SearchSettingVisualCheckBox extends VisualCheckBox {

    private int mSearchType;
    private ImageView mImageView;

    public SearchSettingVisualCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public int getSearchType() {
        return this.mSearchType;
    }

    public void setSearchType(int searchType) {
        this.mSearchType = searchType;
    }

    public ImageView getImageView() {
        return this.mImageView;
    }

    public void setImageView(ImageView imageView) {
        this.mImageView = imageView;
    }

    /**
     * Types 1 and 4 share the large-search icon, type 2 uses the small-search icon and type 3 uses
     * super_xiao_ai. With more than three types supported the plain icon is used, otherwise its
     * _large variant; for example, type 2 with at most three types gives
     * small_search_display_icon_large. Any other type, including the default 0, leaves the image
     * unchanged.
     */
    public void setImageResource() {
        // Does nothing until an image view has been set.
        if (this.mImageView == null) {
            return;
        }
        boolean moreThanThreeSearchType = SearchBarConfig.moreThanThreeSearchTypesSupported();
        int searchType = this.mSearchType;
        if (searchType != 1) {
            if (searchType != 2) {
                if (searchType != 3) {
                    if (searchType == 4) {
                        this.mImageView.setImageResource(moreThanThreeSearchType ?
                                R.drawable.large_search_display_icon : R.drawable.large_search_display_icon_large);
                    }
                } else {
                    this.mImageView.setImageResource(moreThanThreeSearchType ?
                            R.drawable.super_xiao_ai_display_icon : R.drawable.super_xiao_ai_display_icon_large);
                }
            } else {
                this.mImageView.setImageResource(moreThanThreeSearchType ?
                        R.drawable.small_search_display_icon : R.drawable.small_search_display_icon_large);
            }
        } else {
            this.mImageView.setImageResource(moreThanThreeSearchType ?
                    R.drawable.large_search_display_icon : R.drawable.large_search_display_icon_large);
        }
    }
}
