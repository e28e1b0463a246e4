/*
 * Shows the issue's chapter headings from the library's issue XML loader as a vertical list, or an
 * empty-state message when there are none. The host activity, captured in onAttach, becomes the
 * click listener that ChaptersAdapter calls when a heading is tapped. The heading list is read
 * each time the view is created, so a rebuilt view reflects the loader's current list.
 */
package jp.co.dalvozo.viewer.functions.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;

public class ChaptersFragment extends Fragment {

	private static final String TAG = ChaptersFragment.class.getSimpleName();

    private final MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
	private MrswAdapterUtils.OnItemClickListener itemClickListener;

	public ChaptersFragment() {}

	public static ChaptersFragment createInstance() {
		return new ChaptersFragment();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			// The host activity must implement OnItemClickListener, or this cast throws; if the
			// context is not an Activity the listener stays null.
			itemClickListener = (MrswAdapterUtils.OnItemClickListener)context;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view;
		final ArrayList<MCFileIssueData.MrswToc.MrswHeading> headings = libraryManager.getIssueXmlLoader().getHeadingList();

		// getHeadingList is used without a null check, so the loader must return a list, possibly
		// empty.
		if (headings.size() == 0) {
			view = inflater.inflate(R.layout.mrsw_emptyview_with_text, container, false);
			((TextView)view.findViewById(R.id.mrsw_text_message)).setText(R.string.mrsw_navigation_title_empty_chapters);
		} else {
			view = inflater.inflate(R.layout.mrsw_common_recyclerview, container, false);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mrsw_widget_recyclerview);
            // Item changes will not resize the RecyclerView itself, letting it skip a full layout
            // pass when the adapter's contents change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The context is used by the adapter only to read the color bar width resource.
            recyclerView.setAdapter(new ChaptersAdapter(getActivity().getBaseContext(), headings, itemClickListener));
            // Vertical and not reversed, so the first heading in the list is drawn at the top.
            LinearLayoutManager lm = new LinearLayoutManager(getActivity().getBaseContext());
	        lm.setOrientation(LinearLayoutManager.VERTICAL);
	        lm.setReverseLayout(false);
	        recyclerView.setLayoutManager(lm);
		}
		return view;
	}
}
