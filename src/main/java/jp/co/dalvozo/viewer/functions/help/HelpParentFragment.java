/*
 * Hosts the help sections as tabs over a ViewPager. The tab titles are built once when the adapter
 * is made: the basic section always, then editor, speech and tweet only when the library manager
 * enables them, so positions shift with the enabled features. getItem maps a position back to a
 * section by comparing its title with those strings and builds the child fragment for it.
 */
package jp.co.dalvozo.viewer.functions.help;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class HelpParentFragment extends Fragment {
	public static final String TAG = HelpParentFragment.class.getSimpleName();

	private MrswLibraryManager libraryManager;

	public static HelpParentFragment createInstance() {
		return new HelpParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mrsw_common_tab_pager, container, false);
		ViewPager viewPager = (ViewPager) root.findViewById(R.id.mrsw_view_viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
		// At most four sections exist, so this limit keeps every section's fragment view alive
		// while the user switches tabs.
		viewPager.setOffscreenPageLimit(4); // 一度に表示/生成しておくpageの数
		TabLayout tabLayout = (TabLayout) root.findViewById(R.id.mrsw_widget_tablayout);
		tabLayout.setupWithViewPager(viewPager);

		return root;
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<String> pageTitles = new ArrayList<String>();

		/**
		 * Relies on libraryManager, which onCreate sets before onCreateView builds this adapter,
		 * and on the fragment being attached for getString.
		 */
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);

			pageTitles.add(getString(R.string.mrsw_help_section_basic));
			if (libraryManager.isEnabledEditor()) {
				pageTitles.add(getString(R.string.mrsw_help_section_editor));
			}
			if (libraryManager.isEnabledSpeech()) {
				pageTitles.add(getString(R.string.mrsw_help_section_speech));
			}
			if (libraryManager.isEnabledTweet()) {
				pageTitles.add(getString(R.string.mrsw_help_section_tweet));
			}
		}

		/**
		 * Any title other than the editor, speech or tweet string falls back to the basic section.
		 */
		@Override
		public Fragment getItem(int pos) {
			String pageTitle = pageTitles.get(pos);
			int type = HelpChildFragment.TYPE_BASIC;
			if (pageTitle.equals(getString(R.string.mrsw_help_section_editor))) {
				type = HelpChildFragment.TYPE_EDIT;
			} else if (pageTitle.equals(getString(R.string.mrsw_help_section_speech))) {
				type = HelpChildFragment.TYPE_TTS;
			} else if (pageTitle.equals(getString(R.string.mrsw_help_section_tweet))) {
				type = HelpChildFragment.TYPE_TWEET;
			}

			return HelpChildFragment.createInstance(type);
		}

		@Override
		public int getCount() {
			return pageTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return pageTitles.get(pos);
		}
	}

}
