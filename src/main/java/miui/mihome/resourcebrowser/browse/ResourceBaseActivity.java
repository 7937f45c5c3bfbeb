/*
 * Base activity that sets the subclass's layout when getLayoutId returns a non-zero value and
 * finishes on the action bar home item. It also registers with the skin manager so that a skin
 * change refreshes the activity. The listener added in onCreate is removed in onDestroy.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import miui.resourcebrowser.util.ResourceHelper;

public abstract class ResourceBaseActivity extends miui.mihome.app.BaseActivity implements
		miui.mihome.app.SkinChangeListener {
	private miui.mihome.app.SkinManager skinManager;

	protected abstract int getLayoutId();

	@Override
	public void onSkinChanged(boolean dark) {
		ResourceHelper.refreshActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		int i = getLayoutId();
		// A subclass that returns 0 must set its own content view.
		if (i != 0)
			setContentView(i);
		skinManager = miui.mihome.app.SkinManager.getInstance(this);
		skinManager.addListener(this);
	}

	/**
	 * Skin
	 * */
	@Override
	protected void onDestroy() {
		if (skinManager != null)
			skinManager.removeListener(this);
		super.onDestroy();
	}
}
