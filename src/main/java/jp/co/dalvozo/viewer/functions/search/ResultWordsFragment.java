/*
 * Hosts the word-result list: a RecyclerView in a one-column vertical grid backed by
 * ResultWordsAdapter, with result batches, clearing and refresh forwarded to the adapter. The
 * activity it attaches to must implement OnItemClickListener, which onAttach casts and
 * onCreateView passes to the adapter. The adapter is created in onCreateView, so the forwarding
 * methods rely on the view existing first.
 */
package jp.co.dalvozo.viewer.functions.search;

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

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswSearchResult;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.R;

public class ResultWordsFragment extends Fragment {
    private static final String TAG = ResultWordsFragment.class.getSimpleName();

    private MrswAdapterUtils.OnItemClickListener itemClickListener;
    private ResultWordsAdapter adapter;

    public ResultWordsFragment() {

    }

    public static ResultWordsFragment createInstance() {
        ResultWordsFragment fragment = new ResultWordsFragment();

        return fragment;
    }

    /**
     * Must follow onProgressUpdate or onClear, which change the adapter's list without notifying.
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

        adapter = new ResultWordsAdapter(getActivity().getBaseContext(), itemClickListener);
        recyclerView.setAdapter(adapter);

        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getBaseContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    public void onProgressUpdate(ArrayList<MrswSearchResult> result) {
        adapter.onProgressUpdate(result);
    }
}
