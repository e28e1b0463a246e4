/*
 * Shows the sheet thumbnails in a vertical grid. The fragment reads the arguments position,
 * spanCount and sheetCount, then builds a ThumbnailsAdapter and a GridLayoutManager with the same
 * span count. It scrolls to the given position. The host Activity becomes the click listener in
 * onAttach, which runs before onCreateView, so the adapter receives it.
 */
package jp.co.dalvozo.viewer.functions.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.R;

public class ThumbnailsFragment extends Fragment {

    private static final String TAG = ThumbnailsFragment.class.getSimpleName();

    private GridLayoutManager layoutManager;
    private ThumbnailsAdapter adapter;
    private MrswAdapterUtils.OnItemClickListener itemClickListener;

    /**
     * Constructor.
     */
    public ThumbnailsFragment() {
    }

    /**
     * createInstance.
     */
    public static ThumbnailsFragment createInstance(Bundle arguments) {
        // Expects int arguments "position", "spanCount" and "sheetCount"; a missing key reads as
        // 0.
        ThumbnailsFragment fragment = new ThumbnailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * notifyDataSetChanged
     */
    public void notifyDataSetChanged() {
        // Only usable after onCreateView has created the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity) {
            // The host Activity must implement OnItemClickListener or this cast throws; any other
            // context leaves the listener null.
            itemClickListener = (MrswAdapterUtils.OnItemClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mrsw_common_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.mrsw_widget_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // position is passed to the adapter as the current sheet and is also the scroll target.
        // Mirroring only swaps cells within a row, so the scroll reaches the row of that sheet.
        int position = getArguments().getInt("position");
        int spanCount = getArguments().getInt("spanCount");
        int sheetCount = getArguments().getInt("sheetCount");

        adapter = new ThumbnailsAdapter(getActivity().getBaseContext(), sheetCount, position, spanCount, itemClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getActivity().getBaseContext(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.scrollToPosition(position);

        return rootView;
    }

    /**
     * SpanCountの更新
     */
    public void onSpanCountUpdate(int count) {
        if(layoutManager != null) {
            // layoutManager exists only after onCreateView, hence the null check.
            layoutManager.setSpanCount(count);
        }

        // The adapter gets the same count so its row mirroring and padding match the grid.
        adapter.onSpanCountUpdate(count);
    }
}
