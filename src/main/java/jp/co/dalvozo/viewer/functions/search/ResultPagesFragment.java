/*
 * Hosts the page-result grid: it builds a RecyclerView with a vertical GridLayoutManager whose
 * column count comes from the "spanCount" argument, and forwards progress, clearing and span
 * changes to ResultPagesAdapter. The hosting activity must implement OnItemClickListener; onAttach
 * casts it and onCreateView hands it to the adapter. The adapter exists only after onCreateView,
 * so every forwarding method depends on the view having been created.
 */
package jp.co.dalvozo.viewer.functions.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.R;

public class ResultPagesFragment extends Fragment {
    private static final String TAG = ResultPagesFragment.class.getSimpleName();

    private MrswAdapterUtils.OnItemClickListener itemClickListener;
    private ResultPagesAdapter adapter;
    private GridLayoutManager layoutManager;

    public ResultPagesFragment() {

    }

    /**
     * The args bundle must carry an int under "spanCount", which onCreateView uses for both the
     * adapter and the grid.
     */
    public static ResultPagesFragment createInstance(Bundle args) {
        ResultPagesFragment fragment = new ResultPagesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needed after onProgressUpdate or onClear, because the adapter changes its list without
     * notifying.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity) {
            // Throws ClassCastException if the activity does not implement the listener interface.
            itemClickListener = (MrswAdapterUtils.OnItemClickListener)context;
        }
    }

    public void onClear() {
        adapter.onClear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mrsw_common_recyclerview, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mrsw_widget_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int spanCount = getArguments().getInt("spanCount");
        adapter = new ResultPagesAdapter(getActivity().getBaseContext(), spanCount, itemClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getActivity().getBaseContext(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    public void onProgressUpdate(Pair<String, ArrayList<String>> sheet) {
        adapter.onProgressUpdate(sheet);
    }

    /**
     * Updates both the grid's columns and the adapter's mirroring width so the two stay equal.
     */
    public void onSpanCountUpdate(int spanCount) {
        if(layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
        }

        adapter.onSpanCountUpdate(spanCount);
    }
}
