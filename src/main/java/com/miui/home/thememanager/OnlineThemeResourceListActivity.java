/*
 * Lists online resources of the kind chosen by the apply flags and keeps the adapter's subpackage
 * key in step with the hottest or latest listing. The key joins the listing name and the flags,
 * e.g. hottest with flags 2 gives ".online.hottest2", so each listing and kind keeps its own data.
 */
package com.miui.home.thememanager;

import android.os.Bundle;

import com.miui.home.resourcebrowser.OnlineResourceAdapter;
import com.miui.home.resourcebrowser.OnlineResourceListActivity;
import com.miui.home.resourcebrowser.ResourceAdapter;

public class OnlineThemeResourceListActivity extends OnlineResourceListActivity {
    protected long applyFlags;

    @Override
    protected ResourceAdapter createAdapter() {
        this.metaData.putString("com.miui.android.resourcebrowser.RESOURCE_SET_SUBPACKAGE", ".online.hottest" + this.applyFlags);
        return new OnlineResourceAdapter(this, this.metaData);
    }

    @Override
    protected void loadExtras(Bundle extras) {
        super.loadExtras(extras);
        // -1 when the extra is absent.
        this.applyFlags = extras.getLong("com.android.thememanager.extra_theme_apply_flags", -1);
    }

    @Override
    protected void setHottest(boolean hottest) {
        super.setHottest(hottest);
        this.metaData.putString("com.miui.android.resourcebrowser.RESOURCE_SET_SUBPACKAGE", hottest ? ".online.hottest" + this.applyFlags : ".online.latest" + this.applyFlags);
    }
}
