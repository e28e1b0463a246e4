/*
 * Hosts the viewer settings tabs in a ViewPager linked to a TabLayout. The inner adapter shows
 * three pages (text, window, extra) when the issue has MeCL text, and two (window, extra) when it
 * does not. It does this by subtracting an offset from a fixed count and shifting positions the
 * same way in getItem and getPageTitle. Pages belong to the child fragment manager.
 * refreshTextPage reaches the text page to refresh its speech views.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class FragmentViewerSettingsPager extends Fragment {
    public static final String TAG = FragmentViewerSettingsPager.class.getSimpleName();

    private MrswLibraryManager libraryManager;

    private ViewPager viewPager;
    private TabLayout tabLayout;


    /**
     * instantiateItem returns the fragment already held for slot 0, or creates one through
     * getItem. The cast requires the text tab to exist (pageOffset 0); with two tabs, slot 0 holds
     * FragmentViewerSettingsWindow and the cast throws ClassCastException.
     */
    protected void refreshTextPage() {
        FragmentViewerSettingsText fragment = (FragmentViewerSettingsText) viewPager.getAdapter().instantiateItem(viewPager, 0);
        fragment.updateSpeechViews();
    }

    /**
     * クラスインスタンスを取得します。<br/>
     *
     * @return クラスインスタンス
     */
    public static FragmentViewerSettingsPager createInstance(Bundle bundle) {
        FragmentViewerSettingsPager instance = new FragmentViewerSettingsPager();
        instance.setArguments(bundle);
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libraryManager = MrswLibraryManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面のレイアウト
        View rootView = inflater.inflate(R.layout.mrsw_dialog_viewer_settings_pager, container, false);

        // ページアダプターの作成
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.mrsw_view_viewpager);
        viewPager.setAdapter(adapter);

        // タブレイアウトにViewPagerのアダプター設定
        tabLayout = (TabLayout) rootView.findViewById(R.id.mrsw_widget_tablayout);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Largest possible number of tabs; getCount subtracts pageOffset from it.
         */
        private int pageCount = 3;
        private final int pageOffset;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            // Example: with MeCL text the offset is 0 and three tabs show; without it the offset
            // is 1 and two tabs show.
            if (libraryManager.getIssueXmlLoader().hasMeCLText()) {
                pageOffset = 0;
            } else {
                pageOffset = 1;
            }
        }

        @Override
        public int getCount() {
            return pageCount - pageOffset;
        }

        /**
         * Mapping: with offset 0, position 0 is text, 1 is window and 2 is extra; with offset 1,
         * position 0 is window and 1 is extra. Position 2 is reached only when the offset is 0,
         * since only then is getCount 3. Any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (pageOffset > 0) {
                        fragment = FragmentViewerSettingsWindow.createInstance();
                    } else {
                        fragment = FragmentViewerSettingsText.createInstance();
                    }
                    break;
                case 1:
                    if (pageOffset > 0) {
                        fragment = FragmentViewerSettingsExtra.createInstance();
                    } else {
                        fragment = FragmentViewerSettingsWindow.createInstance();
                    }
                    break;
                case 2:
                    fragment = FragmentViewerSettingsExtra.createInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    if (pageOffset > 0) {
                        title = getString(R.string.mrsw_viewer_settings_title_window);
                    } else {
                        title = getString(R.string.mrsw_viewer_settings_title_text);
                    }
                    break;
                case 1:
                    if (pageOffset > 0) {
                        title = getString(R.string.mrsw_viewer_settings_title_extra);
                    } else {
                        title = getString(R.string.mrsw_viewer_settings_title_window);
                    }
                    break;
                case 2:
                    title = getString(R.string.mrsw_viewer_settings_title_extra);
                    break;
            }
            return title;
        }
    }

}
