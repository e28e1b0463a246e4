/*
 * Shows the bookmarked sheets of the current content in a vertical grid, or an empty-state view
 * with title, description and image when there are none. The sheet list is read from the database
 * once, in onCreateView. The host activity supplies the click listener in onAttach, and the
 * adapter forwards thumbnail taps to it. notifyDataSetChanged and onSpanCountUpdate reach the
 * adapter and layout manager only if the grid branch created them.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.database.DataBaseManager;

public class BookmarksFragment extends Fragment {
    private static final String TAG = BookmarksFragment.class.getSimpleName();

    private BookmarksAdapter adapter;
    private GridLayoutManager layoutManager;
    private MrswAdapterUtils.OnItemClickListener itemClickListener;

    /**
     * The arguments are expected to hold the ints "position" and "spanCount", which onCreateView
     * reads.
     */
    public static BookmarksFragment createInstance(Bundle param) {
        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(param);

        return fragment;
    }

    /**
     * Rebinds the list captured when the view was created, without rereading the database. It does
     * nothing for the empty-state view, where no adapter exists.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the activity does not implement
        // OnItemClickListener; for a non-Activity context the listener stays null.
        if(context instanceof Activity) {
            this.itemClickListener = (MrswAdapterUtils.OnItemClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation; the adapter keeps this list.
        ArrayList<Integer> sheetNumberList = DataBaseManager.getBookmarkSheetList(getActivity().getApplicationContext(), MrswLibraryManager.getInstance().getContentId());

        View rootView = null;

        // データが無い場合は背景一つだけのViewを返す
        if(sheetNumberList.size() == 0) {
            rootView = inflater.inflate(R.layout.mrsw_emptyview_with_image, container, false);

            TextView title = (TextView)rootView.findViewById(R.id.mrsw_text_title);
            title.setText(R.string.mrsw_navigation_title_empty_bookmarks);

            TextView description = (TextView)rootView.findViewById(R.id.mrsw_text_description);
            // Picks between two versions of the description text by screen size.
            if(MrswUtils.isLargeScreenSize(getContext())) {
                description.setText(R.string.mrsw_navigation_description_empty_bookmarks);
            }
            else {
                description.setText(R.string.mrsw_navigation_description_empty_bookmarks_line_feed);
            }

            ImageView bgImage = (ImageView)rootView.findViewById(R.id.mrsw_image_action);
            bgImage.setImageResource(R.drawable.mrsw_navigation_empty_bookmarks);
        }
        else
        {
            rootView = inflater.inflate(R.layout.mrsw_common_recyclerview, container, false);

            RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.mrsw_widget_recyclerview);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            int position = getArguments().getInt("position");
            int columnCount = getArguments().getInt("spanCount");
            // position is the sheet number the adapter highlights as current.
            adapter = new BookmarksAdapter(getActivity().getBaseContext(), sheetNumberList, position, columnCount, itemClickListener);
            recyclerView.setAdapter(adapter);

            // The grid's span count and the adapter's column count start equal. onSpanCountUpdate
            // must keep them equal, because the adapter's mirroring and padding depend on it.
            layoutManager = new GridLayoutManager(getActivity().getBaseContext(), columnCount);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            layoutManager.setReverseLayout(false);
            recyclerView.setLayoutManager(layoutManager);
        }

        return rootView;
    }

    /**
     * Updates the layout and the adapter together; either may be null if the grid branch has not
     * run.
     */
    public void onSpanCountUpdate(int updatedSpanCount) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(updatedSpanCount);
        }
        if (adapter != null) {
            adapter.onSpanCountUpdate(updatedSpanCount);
        }
    }
}
