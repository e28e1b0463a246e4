/*
 * Shows the user's notes across all sheets, or an illustrated empty state when there are none.
 * onCreateView gathers every note from sheets that have current input data, assigning each note a
 * page and sheet with the same rectangle test NotesAdapter uses, and the count decides which
 * layout to inflate. With notes present, a vertical RecyclerView gets a NotesAdapter and the host
 * activity, captured in onAttach, as click listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.edit.InputDataNote;
import jp.co.dalvozo.viewer.functions.edit.InputDataSet;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

public class NotesFragment extends Fragment {

	private static final String TAG = NotesFragment.class.getSimpleName();

	private MrswAdapterUtils.OnItemClickListener itemClickListener;
	
	public static NotesFragment createInstance() {
		return new NotesFragment();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			// The host activity must implement OnItemClickListener or this cast throws; for a
			// non-Activity context the listener stays null and note taps do nothing.
			itemClickListener = (MrswAdapterUtils.OnItemClickListener)context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
		final ArrayList<InputDataNote> inputDataList = new ArrayList<InputDataNote>();
		InputDataSet inputDataSet;

		Collection<MrswSheets.MrswSheet> collection = libraryManager.getIssueXmlLoader().getSheetMap().values();
		for (MrswSheets.MrswSheet sheet : collection) {
			// Sheets with no current input data are skipped entirely.
			inputDataSet = MrswEditorSupporter.getSharedInstance().getCurrentInputData(getActivity().getApplicationContext(), sheet.getId());
			if (inputDataSet != null) {
				for (InputDataNote item : inputDataSet.getNoteDataList()) {
					for (MrswSheets.MrswSheet.MrswPages.MrswPage page : sheet.getPageList()) {
						// The first page whose rect contains the note's top-left corner claims it,
						// and its ids are written onto the note.
						if (page.getRect().contains(item.getDrawRect().left, item.getDrawRect().top)) {
							item.setPageId(page.getId());
							item.setSheetId(sheet.getId());
							break;
						}
					}
					// Added whether or not a page matched, so unplaced notes still count toward
					// the non-empty check.
					inputDataList.add(item);
				}
			}
		}
		
		final View view;
		// Empty state: title, a description string chosen by screen size, and an illustration.
		if (inputDataList.size() == 0) {
			view = inflater.inflate(R.layout.mrsw_emptyview_with_image, container, false);
			((TextView)view.findViewById(R.id.mrsw_text_title)).setText(R.string.mrsw_navigation_title_empty_notes);
			
			TextView descriptionText = (TextView)view.findViewById(R.id.mrsw_text_description);
			if (MrswUtils.isLargeScreenSize(getContext())) {
				descriptionText.setText(R.string.mrsw_navigation_description_empty_notes);
			} else {
				descriptionText.setText(R.string.mrsw_navigation_description_empty_notes_line_feed);
			}
			((ImageView)view.findViewById(R.id.mrsw_image_action)).setImageResource(R.drawable.mrsw_navigation_empty_notes);
		} else {
			view = inflater.inflate(R.layout.mrsw_common_recyclerview, container, false);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mrsw_widget_recyclerview);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // NotesAdapter builds its own rows from the sheet map and editor data; the list
            // gathered here decides only between the empty view and the list.
            recyclerView.setAdapter(new NotesAdapter(getActivity().getBaseContext(), inputDataList, itemClickListener));
            // Vertical and not reversed, so the first row is drawn at the top.
            LinearLayoutManager lm = new LinearLayoutManager(getActivity().getBaseContext());
	        lm.setOrientation(LinearLayoutManager.VERTICAL);
	        lm.setReverseLayout(false);
	        recyclerView.setLayoutManager(lm);
		}
		
		return view;
	}

}
