/*
 * Shows one help section: a WebView page and, for the basic section only, a list of topics that
 * chooses the page. createInstance packs the section type, topic count and the title and URL
 * resource-name formats into the arguments, and onCreateView reads them back. loadPage turns an
 * index into a URL string resource, marks the matching row and loads the page. Other sections hide
 * the list and load page 0 at once.
 */
package jp.co.dalvozo.viewer.functions.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class HelpChildFragment extends Fragment {
	private static final String TAG = HelpChildFragment.class.getSimpleName();
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_EDIT = 2;
	public static final int TYPE_TTS = 3;
	public static final int TYPE_TWEET = 4;

	private MrswLibraryManager libraryManager;

	private String urlFormat;
	private WebView webView;
	private RecyclerView recyclerView;// アイテムの一覧を表示
	/**
	 * Index of the page last loaded, used to clear its row's highlight; -1 until the first load.
	 */
	private int currentIndex = -1;

	/**
	 * Formats take the index as two digits, so index 0 of the basic section reads
	 * "mrsw_help_url_basic00". A type outside the four constants gets only the type, with no count
	 * or formats.
	 */
	public static HelpChildFragment createInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);

		switch (type) {
		case TYPE_BASIC:
			bundle.putInt("itemCount", 5);
			bundle.putString("titleFormatString", "mrsw_help_title_basic%1$02d");
			bundle.putString("urlFormatString", "mrsw_help_url_basic%1$02d");
			break;
		case TYPE_EDIT:
			bundle.putInt("itemCount", 1);
			bundle.putString("titleFormatString", "mrsw_help_title_edit%1$02d");
			bundle.putString("urlFormatString", "mrsw_help_url_edit%1$02d");
			break;
		case TYPE_TTS:
			bundle.putInt("itemCount", 1);
			bundle.putString("titleFormatString", "mrsw_help_title_tts%1$02d");
			bundle.putString("urlFormatString", "mrsw_help_url_tts%1$02d");
			break;
		case TYPE_TWEET:
			bundle.putInt("itemCount", 1);
			bundle.putString("titleFormatString", "mrsw_help_title_tweet%1$02d");
			bundle.putString("urlFormatString", "mrsw_help_url_tweet%1$02d");
			break;
		}

		HelpChildFragment fragment = new HelpChildFragment();
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int type = getArguments().getInt("type");
		urlFormat = getArguments().getString("urlFormatString");

		View root = inflater.inflate(R.layout.mrsw_fragment_help, container, false);

		webView = (WebView) root.findViewById(R.id.mrsw_widget_webview);
		recyclerView = (RecyclerView) root.findViewById(R.id.mrsw_widget_recyclerview);

		if (type == TYPE_BASIC) {
			// 一覧を表示
			// recyclerViewの表示サイズが変わらないときには trueにするとパフォーマンスがアップする
			recyclerView.setHasFixedSize(true);
			// アイテムの追加削除時のアニメーションを設定
			DefaultItemAnimator itemAnimator = new DefaultItemAnimator();//追加、削除のアニメーション等
			recyclerView.setItemAnimator(itemAnimator);

			int itemCount = getArguments().getInt("itemCount");
			// When hasMeCLText is false the count drops by one, and since rows cover indexes 0 to
			// count - 1 the last topic is left out: 5 becomes 4, and index 4 is never listed.
			if (!libraryManager.getIssueXmlLoader().hasMeCLText()) {
				itemCount--;
			}
			String titleFormatString = getArguments().getString("titleFormatString");
			MrswAdapterUtils.OnItemClickListener onItemClickListener = new MrswAdapterUtils.OnItemClickListener() {

				@Override
				public void onItemClick(Bundle bundle) {
					// A bundle without "index" falls back to the first page.
					int index = bundle.getInt("index", 0);
					loadPage(index);
				}
			};
			HelpChildAdapter recyclerViewAdapter = new HelpChildAdapter(itemCount, titleFormatString, onItemClickListener);
			recyclerView.setAdapter(recyclerViewAdapter);

			LinearLayoutManager recyclerViewlayoutManager = new LinearLayoutManager(getActivity().getBaseContext(), LinearLayoutManager.VERTICAL, false);// 垂直にスクロールするListViewになる
			recyclerView.setLayoutManager(recyclerViewlayoutManager);// LayoutマネージャをrecyclerViewに設定

			// BASIC は URL読込をディレイさせる
			recyclerView.postDelayed(new Runnable() {

				// Posting through the list view runs this on the main thread once
				// libraryManager.TIME_MEDIUM has passed, rather than during view creation.
				@Override
				public void run() {
					// Nothing is loaded when the help screen was left before this ran.
					if (isAdded()) {
						loadPage(0);
					}
				}
			}, libraryManager.TIME_MEDIUM);
		} else {
			recyclerView.setVisibility(View.GONE);
			// Clearing the field makes loadPage skip row highlighting for sections without a list.
			recyclerView = null;
			loadPage(0);
		}

		return root;
	}

	/**
	 * Resolves the URL from a string resource named by the index, such as "mrsw_help_url_edit00"
	 * for index 0 of the edit section, colors the new row as selected and the previous row back to
	 * normal, then remembers the index and loads the URL.
	 */
	private void loadPage(int index) {
		String format = String.format(urlFormat, index);
		String url = getString(getResources().getIdentifier(format, "string", getActivity().getPackageName()));

		if (recyclerView != null) {
			// An item that is not laid out has no view holder, and so no colors to change.
			HelpChildAdapter.ViewHolder holderSelect = (HelpChildAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
			if (holderSelect != null) {
				holderSelect.textTitle.setBackgroundResource(R.color.mrsw_colorAccent);
				holderSelect.textTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.mrsw_white));
			}
			if (currentIndex >= 0) {
				HelpChildAdapter.ViewHolder holderUnselect = (HelpChildAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(currentIndex);
				if (holderUnselect != null) {
					holderUnselect.textTitle.setBackgroundResource(R.color.mrsw_white);
					holderUnselect.textTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.mrsw_grey600));
				}
			}
		}

		// Stored even when no row was visible, so the next call still knows which row to reset.
		currentIndex = index;

		webView.loadUrl(url);
	}
}
