/*
 * Shows a list of tweets in a RecyclerView built from a response string, with pull-to-refresh that
 * fetches a new response and rebuilds the list. onCreateView inflates the layout, adds an
 * empty-state view, sets up the list and the refresh listener, then calls loadTimeline with the
 * "responseData" argument. loadTimeline swaps in a new adapter, toggles the empty view by item
 * count and stops the refresh spinner. A tapped row's Bundle is passed on only when the parent
 * fragment is a DialogTweetTimeline, so this fragment is meant to be a child of that dialog.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;
import jp.co.dalvozo.viewer.functions.tweet.TweetTimelineAdapter;

public class FragmentTweetTimeline extends Fragment {
    public static final String TAG = FragmentTweetTimeline.class.getSimpleName();

    private MrswLibraryManager libraryManager;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Builds a new adapter from the whole response each time, so a refresh replaces every row
     * rather than appending. Needs recyclerView, emptyView and refreshLayout, so it must run only
     * after onCreateView has set them.
     */
    private void loadTimeline(String responseData) {
        TweetTimelineAdapter adapter = new TweetTimelineAdapter(responseData,
                new MrswAdapterUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(Bundle bundle) {
                        // The instanceof test is also false for a null parent, so when the
                        // fragment is hosted anywhere else a tap does nothing.
                        if (getParentFragment() instanceof DialogTweetTimeline) {
                            DialogTweetTimeline dialogTweetTimeline = (DialogTweetTimeline) getParentFragment();
                            dialogTweetTimeline.sendTimelineResult(bundle);
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        // データがなければエリア空表示する
        if (adapter.getItemCount() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) emptyView.findViewById(R.id.mrsw_text_message);
            textView.setText(R.string.mrsw_tweet_timeline_result_empty_area);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // スワイプ更新の終了
        refreshLayout.setRefreshing(false);
    }

    /**
     * クラスインスタンスを取得します。<br/>
     *
     * @return クラスインスタンス
     */
    public static FragmentTweetTimeline createInstance(Bundle bundle) {
        FragmentTweetTimeline instance = new FragmentTweetTimeline();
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
        // 引数: 初期応答
        String responseData = getArguments().getString("responseData", "");

        // 画面のレイアウト
        View rootView = inflater.inflate(R.layout.mrsw_dialog_tweet_timeline, container, false);

        // 空データ表示
        emptyView = inflater.inflate(R.layout.mrsw_emptyview_with_text, container, false);
        // The empty view is placed inside the layout's FrameLayout container, and loadTimeline
        // shows or hides it from then on.
        FrameLayout layoutContainer = (FrameLayout) rootView.findViewById(R.id.mrsw_layout_container);
        layoutContainer.addView(emptyView);

        // リサイクルビュー
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mrsw_widget_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setClickable(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // スワイプ更新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mrsw_widget_refreshlayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // タイムラインの取得
                MrswTaskStringResponseListener responseListener = new MrswTaskStringResponseListener() {
                    @Override
                    public void onFinish(String response) {
                        // An answer that comes after the dialog has closed is dropped. An empty or
                        // null response keeps the current rows, shows a retry toast and stops the
                        // spinner here, because loadTimeline is not called.
                        if (!isAdded()) {
                            return;
                        }
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(getContext(), R.string.mrsw_tweet_message_error_load_try_again_later, Toast.LENGTH_SHORT).show();
                            refreshLayout.setRefreshing(false);
                        } else {
                            loadTimeline(response);
                        }
                    }
                };
                // A missing "sheetNumber" gives -1, which is passed unchanged to
                // getPageNumberString. Its comma-joined result is sent with the listener to
                // getTweetListResponse.
                int sheetNumber = getArguments().getInt("sheetNumber", -1);
                MrswTweetSupporter.getTweetListResponse(libraryManager.getIssueXmlLoader().getPageNumberString(sheetNumber, true, ","), responseListener);
            }
        });

        // Twitterタイムラインの作成
        loadTimeline(responseData);

        return rootView;
    }

}
