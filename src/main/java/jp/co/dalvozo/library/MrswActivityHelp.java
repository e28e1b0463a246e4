/*
 * Shows the help screen: a HelpParentFragment is hosted in a common container under an action bar
 * with a back arrow. A menu-start log is posted on creation and whenever the window gains focus,
 * and a menu-end log is posted when focus is lost and when the screen finishes. Back and the home
 * item both end the screen through finishWithResult.
 */
package jp.co.dalvozo.library;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.viewer.functions.help.HelpParentFragment;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class MrswActivityHelp extends BaseActivity {
	private static final String TAG = MrswActivityHelp.class.getSimpleName();

	// ********************************************************************************
	// override methods
	// ********************************************************************************
	@Override
	protected void finishWithResult(Bundle data) {
		// Posts the end log and then finishes; back and the home item both come through here.
		super.finishWithResult(data);

		MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, false);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mrsw_common_container);
		
		MrswLogSupporter.postLogMenuStart(getApplicationContext(), "help");

		ActionBar appBar = getSupportActionBar();
		if(appBar != null) {
			appBar.setTitle(R.string.mrsw_activity_title_help);
			appBar.setHomeAsUpIndicator(MrswColorUtils.getPrimaryColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back));
			appBar.setDisplayShowHomeEnabled(true);
			appBar.setDisplayHomeAsUpEnabled(true);
			appBar.setElevation(0.0f);
		}

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and another replace would create a second instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.mrsw_layout_container, HelpParentFragment.createInstance(), HelpParentFragment.TAG).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		}

		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// A gain in focus logs the menu start again, and a loss logs its end.
		if (hasFocus == true) {
			MrswLogSupporter.postLogMenuStart(getApplicationContext(), "help");
		} else {
			MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, true);
		}
	}
}
