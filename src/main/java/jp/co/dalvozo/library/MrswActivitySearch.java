/*
 * Runs a full-text search over the open content and shows the results in two tabs, a word list and
 * a page thumbnail grid. A query submitted from the action-bar SearchView reaches performSearch,
 * which loads the strings data and starts a SearchTask. Each progress batch is fed to both
 * fragments through the adapter, and a toast reports the total when the task calls back. A serial
 * number captured by each listener drops callbacks from any search that has since been replaced,
 * or that outlived onDestroy. On onWatermarkChanged, the query from the Intent's "args" bundle, or
 * the last saved search string when there is no bundle, is submitted again.
 */
package jp.co.dalvozo.library;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import jp.co.dalvozo.common.listeners.MrswSearchListener;
import jp.co.dalvozo.common.parameters.MrswSearchResult;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.tasks.SearchTask;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswHandlerUtils;
import jp.co.dalvozo.common.utils.MrswKeyboardUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.functions.search.ResultPagesFragment;
import jp.co.dalvozo.viewer.functions.search.ResultWordsFragment;

public class MrswActivitySearch extends BaseActivity implements MrswAdapterUtils.OnItemClickListener {
	@SuppressWarnings("unused")
	private static final String className = MrswActivitySearch.class.getSimpleName();

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;

	private SearchView searchView;
	private SearchTask searchTask = null;
	/**
	 * Incremented for each new search and in onDestroy; each listener compares its captured copy
	 * against this value before acting.
	 */
	private volatile int searchSerial = 0;

	// 本文検索中
	private boolean searchActive = false;

	/**
	 * Unlike the navigation adapter, onClear, onConfigurationChanged and onProgressUpdate here
	 * call both fragments without null checks, so they assume getItem has already built both
	 * pages.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		private final Runnable refreshRunnable = new Runnable() {

			@Override
			public void run() {
				wordsFragment.notifyDataSetChanged();
				pagesFragment.notifyDataSetChanged();
			}
		};

		private ResultWordsFragment wordsFragment;
		private ResultPagesFragment pagesFragment;

		ViewPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		private int getColumnCount() {
			return getColumnCount(getResources().getConfiguration());
		}

		protected int getColumnCount(
				final Configuration newConfig) {
			return MrswUtils.
					getGridViewNumColumns(newConfig);
		}

		@Override
		public int getCount() {
			// Always two pages: the word list at 0 and the thumbnail grid at 1.
			return 2;
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = null;

			Bundle args = null;

			switch (position) {
			case 0:
				wordsFragment = ResultWordsFragment.createInstance();
				fragment = wordsFragment;
				break;

			case 1:
				args = new Bundle();
				// Only the grid page takes a column count, and it is the only one updated on
				// configuration change.
				args.putInt("spanCount", getColumnCount());
				pagesFragment = ResultPagesFragment.createInstance(args);
				fragment = pagesFragment;
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			String title = "";

			switch (position) {
			case 0:
				title = getString(R.string.mrsw_search_section_list_view);
				break;

			case 1:
				title = getString(R.string.mrsw_search_section_thumbnail_view);
				break;
			}

			return title;
		}

		/**
		 * Called on every text change and before each search, so stale results never sit beside a
		 * new query.
		 */
		public void onClear() {
			wordsFragment.onClear();
			pagesFragment.onClear();

			runOnUiThread(refreshRunnable);
		}

		public void onConfigurationChanged(final Configuration newConfig) {
			final int spanCount = getColumnCount(newConfig);

			pagesFragment.onSpanCountUpdate(spanCount);

			runOnUiThread(refreshRunnable);
		}

		/**
		 * The word list receives the result records, while the grid receives the searched-word
		 * pair.
		 */
		public void onProgressUpdate(final Pair<String, ArrayList<String>> searchWords, final ArrayList<MrswSearchResult> results) {
			wordsFragment.onProgressUpdate(results);
			pagesFragment.onProgressUpdate(searchWords);

			runOnUiThread(refreshRunnable);
		}
	}

	public MrswActivitySearch() {
		messageHandler = new PrivateHandler(this);
	}

	@Override
	protected void finishWithResult(final Bundle result) {
		super.finishWithResult(result);
		MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, false);
		if (searchTask != null) {
			searchTask.cancel(false);
			searchTask = null;
		}

		finish();
	}

	/**
	 * Runs on each submitted query and replaces any search still in progress.
	 */
	private void performSearch(final String queryText) {
		// 検索モードに移行
		searchActive = true;

		// Saved so onWatermarkChanged can restore it when the screen is opened without an "args"
		// bundle.
		libraryManager.setLastSearchString(queryText);

		// クリアする
		pagerAdapter.onClear();

		MrswKeyboardUtils.hide(getApplicationContext(), searchView);

		MrswLogSupporter.postLogMenuEvent(getApplicationContext(), 65, queryText);
		final String contentId = libraryManager.getContentId();
		// Resolves the cached path of the strings file, which the decrypt loader reads
		// synchronously before the task starts.
		final String stringsXml = libraryManager.getCacheContentFilePath(libraryManager.getLoadingStringsXml());

		final MCFileStringsData mcFileStringsData = MrswDecryptFileLoader.getInstance().loadStringsXml(stringsXml);

		final MrswIssueXmlLoader issueXmlLoader = libraryManager.getIssueXmlLoader();

		// Example: the first search captures serial 1; a second submit raises searchSerial to 2,
		// so any late callback from the first listener returns at its serial check.
		final int serial = ++searchSerial;
		final MrswSearchListener searchListener = new MrswSearchListener() {

			// Summed over progress batches, so batches of 3 and 2 results give a toast reporting 5
			// matches.
			private int matchCount = 0;

			@Override
			public void onCallback(int result) {
				if (serial != searchSerial) {
					return;
				}
				// A callback result of 0 counts as completion, reporting either no matches or the
				// count; any other value shows the common error toast.
				if (result == 0) {
					if (matchCount == 0) {
						MrswActivitySearch.this.showToast(R.string.mrsw_search_message_no_matches);
					} else {
						MrswActivitySearch.this.showToastMessage(MrswActivitySearch.this.getString(
								R.string.mrsw_search_message_format_matches_found, String.valueOf(matchCount)));
					}
				} else {
					MrswActivitySearch.this.showToast(R.string.mrsw_message_common_error);
				}

				// Dropping the reference keeps finishWithResult and onDestroy from cancelling a
				// task that has already reported back.
				searchTask = null;
			}

			@Override
			public void onProgressUpdate(final Pair<String, ArrayList<String>> searchWords, final ArrayList<MrswSearchResult> results) {
				if (serial != searchSerial) {
					return;
				}
				pagerAdapter.onProgressUpdate(searchWords, results);

				matchCount += results.size();
			}
		};

		// cancel(false) does not interrupt a running task; its remaining callbacks are ignored by
		// the serial check instead.
		if (searchTask != null) {
			searchTask.cancel(false);
		}
		searchTask = new SearchTask(contentId, mcFileStringsData, issueXmlLoader, searchListener);
		MrswTaskSupporter.executeTask(searchTask, queryText);
	}

	@Override
	protected void onDownloadStarted() {
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(MrswColorUtils.getPrimaryColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0.0F);

			final LayoutInflater inflater = getLayoutInflater();
			// The search field is inflated into a custom action-bar view, so searchView exists
			// only when an action bar does.
			final View customView = inflater.inflate(R.layout.mrsw_widget_searchview, null, false);

			searchView = (SearchView) customView.findViewById(R.id.mrsw_widget_searchview);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(final String newText) {
					// Returning false leaves the SearchView's default handling in place.
					pagerAdapter.onClear();
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(final String query) {
					performSearch(query);
					// The keyboard is hidden by performSearch, not by the SearchView.
					return false;
				}
			});
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

				private void showKeyboard(final View view) {
					final InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					if (imm != null) {
						imm.showSoftInput(view, 0);
					}
				}

				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (hasFocus) {
						// Shows the keyboard for the focused descendant inside the SearchView
						// rather than the SearchView itself.
						final View inputView = view.findFocus();
						showKeyboard(inputView);
					}
				}

			});

			actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			actionBar.setDisplayShowCustomEnabled(true);
		}

		MrswHandlerUtils.sendMessage(messageHandler, 65540);
	}

	@Override
	protected void onDownloadFinished() {
		pagerAdapter =
				new ViewPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.mrsw_view_viewpager);
		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);

			final TabLayout tabLayout =
					(TabLayout) findViewById(R.id.mrsw_widget_tablayout);
			if (tabLayout != null) {
				tabLayout.setupWithViewPager(viewPager);
			}

			// The word-list tab is selected first.
			viewPager.setCurrentItem(0);
		}

		MrswHandlerUtils.sendMessage(messageHandler, 65689);
	}

	@Override
	protected void onWatermarkChanged() {
		// 検索ワードを再設定
		Bundle args = getIntent().getBundleExtra("args");
		// setQuery with submit set to true triggers onQueryTextSubmit and so performSearch.
		String queryString = null;
		if (args != null ) {
			queryString = args.getString("queryText");
			if (!TextUtils.isEmpty(queryString)) {
				// When a bundle is present but its query is empty, the saved last search is not
				// used.
				searchView.setQuery(queryString, true);
			}
		}else {
			queryString = libraryManager.getLastSearchString();
			if (!TextUtils.isEmpty(queryString)) {
				searchView.setQuery(queryString, true);
			}
		}
		// With nothing submitted, focusing the field makes the focus listener open the keyboard.
		if(TextUtils.isEmpty(queryString)){
			searchView.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult((Bundle) null);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		if (pagerAdapter != null) {
			pagerAdapter.onConfigurationChanged(newConfig);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mrsw_common_tab_pager);
		MrswHandlerUtils.sendMessage(messageHandler, 65539);
	}

	@Override
	protected void onDestroy() {
		// Raising the serial before cancelling makes any callback still in flight return without
		// touching the destroyed screen.
		searchSerial++;
		if (searchTask != null) {
			searchTask.cancel(false);
			searchTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(final Bundle args) {
		finishWithResult(args);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;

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
		if (hasFocus) {
			// フォーカス取得時のイベント
			MrswLogSupporter.postLogMenuStart(getApplicationContext(), "search");
			// performSearch sets searchActive; while it is true, focus loss skips the end log, and
			// regaining focus resets it after the start log.
			searchActive = false;
		} else {
			// フォーカス解除時のイベント
			// 検索中の場合はログをスルー
			if (!searchActive) {
				MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, true);
			}
		}
	}

}
