/*
 * Hosts a tabbed navigation screen over the open issue, with thumbnails, chapters, bookmarks and
 * notes pages in a ViewPager. The launch Intent must carry an "args" bundle: onCreate reads
 * sheetNumber and position from it, and the adapter constructor reads pagerCount. The pager and
 * tabs are built in onDownloadFinished. The first global layout of the tab strip jumps to the
 * start tab and then removes itself. onItemClick closes the screen with RESULT_OK and the given
 * bundle, while back and the home arrow close it with RESULT_CANCELED. Tab changes, focus changes
 * and finishing post menu start and end log events.
 */
package jp.co.dalvozo.library;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswHandlerUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.functions.navigation.BookmarksFragment;
import jp.co.dalvozo.viewer.functions.navigation.ChaptersFragment;
import jp.co.dalvozo.viewer.functions.navigation.NotesFragment;
import jp.co.dalvozo.viewer.functions.navigation.ThumbnailsFragment;

/**
 * Listens for global layout so the pager can be moved to the start tab once the tab strip has been
 * measured.
 */
public class MrswActivityNavigation extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
		MrswAdapterUtils.OnItemClickListener {
	@SuppressWarnings("unused")
	private static final String className = MrswActivityNavigation.class.getSimpleName();

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Stays -1 until onCreate reads it, and is handed to the thumbnails and bookmarks pages under
	 * the key "position".
	 */
	private int sheetNumber = -1;
	/**
	 * Start tab index from the launch bundle, used by onWatermarkChanged and by onGlobalLayout.
	 */
	private int position = 0;

	/**
	 * Keeps references only to the thumbnails and bookmarks pages, because those are the ones
	 * whose grid span must follow configuration changes.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Null until getItem builds that page; FragmentPagerAdapter skips getItem for fragments
		 * already held by the FragmentManager, so these can remain null, which the null checks
		 * below allow for.
		 */
		private ThumbnailsFragment thumbnailsFragment;
		private BookmarksFragment   bookmarksFragment;

		/**
		 * Read once from the launch bundle; getItem and getPageTitle have cases only for positions
		 * 0 to 3.
		 */
		private final int pagerCount;

		/**
		 * Tells each kept grid page to redraw, skipping any that has not been created.
		 */
		private final Runnable refreshRunnable = new Runnable() {

			@Override
			public void run() {
				if (thumbnailsFragment != null) {
					thumbnailsFragment.notifyDataSetChanged();
				}
				if (bookmarksFragment != null) {
					bookmarksFragment.notifyDataSetChanged();
				}
			}
		};

		ViewPagerAdapter(final FragmentManager fm) {
			super(fm);

			// getInt returns 0 for a missing key, which would leave the pager with no pages.
			pagerCount = getIntent().getBundleExtra("args").
			getInt("pagerCount");
		}

		private int getColumnCount() {
			return MrswUtils.getGridViewNumColumns(getResources().getConfiguration());
		}

		/**
		 * Pushes the new column count to both kept pages first, then redraws them on the UI
		 * thread.
		 */
		private void updateSpanCount(final Configuration newConfig) {
			final int spanCount = getSpanCount(newConfig);

			if (thumbnailsFragment != null) {
				thumbnailsFragment.onSpanCountUpdate(spanCount);
			}

			if (bookmarksFragment != null) {
				bookmarksFragment.onSpanCountUpdate(spanCount);
			}

			runOnUiThread(refreshRunnable);
		}

		@Override
		public int getCount() {
			return pagerCount;
		}

		@Override
		public Fragment getItem(final int position) {
			// Stays null for any position without a case.
			Fragment fragment = null;

			final Bundle args = new Bundle();
			final int spanCount = getColumnCount();

			switch (position) {
			case 0:
				// Thumbnails get the sheet total from the issue XML loader, the current
				// sheetNumber, and the column count for the current configuration.
				args.putInt("sheetCount", libraryManager.getIssueXmlLoader().getSheetMapSize());
				args.putInt("position", sheetNumber);
				args.putInt("spanCount", spanCount);

				thumbnailsFragment = ThumbnailsFragment.createInstance(args);
				fragment = thumbnailsFragment;
				break;

			case 1:
				fragment = ChaptersFragment.createInstance();
				break;

			case 2:
				args.putInt("position", sheetNumber);
				args.putInt("spanCount", spanCount);

				bookmarksFragment = BookmarksFragment.createInstance(args);
				fragment = bookmarksFragment;
				break;

			case 3:
				fragment = NotesFragment.createInstance();
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			String title = "";

			switch (position) {
			case 0:
				title = getString(R.string.mrsw_navigation_section_thumbnails);
				break;

			case 1:
				title = getString(R.string.mrsw_navigation_section_chapters);
				break;

			case 2:
				title = getString(R.string.mrsw_navigation_section_bookmarks);
				break;

			case 3:
				title = getString(R.string.mrsw_navigation_section_notes);
				break;
			}

			return title;
		}

		/**
		 * Takes the configuration passed to onConfigurationChanged rather than reading the
		 * resources.
		 */
		public int getSpanCount(final Configuration newConfig) {
			return MrswUtils.getGridViewNumColumns(newConfig);
		}
	}

	/**
	 * The handler is created here because onCreate sends it a message right after super.onCreate.
	 */
	public MrswActivityNavigation() {
		messageHandler = new PrivateHandler(this);
	}

	@Override
	protected void finishWithResult(final Bundle result) {
		super.finishWithResult(result);
		MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, false);
		if (result != null) {
			setResult(RESULT_OK, (new Intent()).putExtras(result));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDownloadStarted() {
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(R.string.mrsw_activity_title_navigation);
			actionBar.setHomeAsUpIndicator(MrswColorUtils.getPrimaryColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0.0F);
		}

		MrswHandlerUtils.sendMessage(messageHandler, 65540);
	}

	@Override
	protected void onDownloadFinished() {
		// Adapter and pager are set up only here, so pagerAdapter and viewPager stay null before
		// this runs.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.mrsw_view_viewpager);
		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

				@Override
				public void onPageSelected(final int position) {
					// Ends the previous tab's log span and opens one for the newly selected index,
					// so each tab gets its own start and end.
					MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, false);
					MrswLogSupporter.postLogMenuStart(getApplicationContext(), MrswLogSupporter.shapeInfoForMenuNavigation(position));
				}

				@Override
				public void onPageScrollStateChanged(final int state) {
				}
			});

			tabLayout = (TabLayout)findViewById(R.id.mrsw_widget_tablayout);
			if (tabLayout != null) {
				tabLayout.setupWithViewPager(viewPager);
				// Registered only when both pager and tabs exist; onGlobalLayout unregisters it
				// after its first call.
				tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
			}
		}

		MrswHandlerUtils.sendMessage(messageHandler, 65689);
	}

	@Override
	protected void onWatermarkChanged() {
		viewPager.setCurrentItem(position);
		// Logs the pager's actual current item after the jump, rather than the requested position.
		MrswLogSupporter.postLogMenuStart(getApplicationContext(),
				MrswLogSupporter.shapeInfoForMenuNavigation(viewPager.getCurrentItem()));
	}

	@Override
	public void onBackPressed() {
		finishWithResult((Bundle) null);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Null before onDownloadFinished, so earlier configuration changes are not passed on.
		if (pagerAdapter != null) {
			pagerAdapter.updateSpanCount(newConfig);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mrsw_common_tab_pager);

		Bundle args = getIntent().getBundleExtra("args");
		// Both values default to 0 if absent; a missing "args" bundle itself would fail here.
		sheetNumber = args.getInt("sheetNumber");
		position = args.getInt("position");

		MrswHandlerUtils.sendMessage(messageHandler, 65539);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@TargetApi(16)
	@Override
	public void onGlobalLayout() {
		// Jumps without animation and moves the tab indicator to match, then removes the listener
		// so later layouts do not reset the user's tab.
		viewPager.setCurrentItem(position, false);
		tabLayout.setScrollPosition(position, 0, true);
		MrswVersionUtils.removeLayoutListener(tabLayout.getViewTreeObserver(), this);
	}

	@Override
	public void onItemClick(final Bundle args) {
		finishWithResult(args);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;

		// The home arrow goes through onBackPressed, so it also cancels.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus reopens the log for the current tab, and losing focus closes it with the
		// flag set to true, unlike finishWithResult.
		if (hasFocus) {
			// フォーカス取得時のイベント
			if (viewPager != null) {
				MrswLogSupporter.postLogMenuStart(getApplicationContext(), MrswLogSupporter.shapeInfoForMenuNavigation(viewPager.getCurrentItem()));
			}
		} else {
			// フォーカス解除時のイベント
			MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, true);
		}
	}

}
