/*
 * Builds a sectioned list of the user's notes: for each sheet in the issue's sheet map that has
 * current input data, a header with the sheet's formatted page number, followed by that sheet's
 * notes. All rows are computed once in the constructor into items. getItemViewType marks headers
 * as 0 and notes as 1, and onCreateViewHolder and onBindViewHolder rely on the same values to pick
 * matching holders. Note rows show a page thumbnail, an icon, a title and the note text, and a tap
 * sends the listener a Bundle with the note's page id.
 */
package jp.co.dalvozo.viewer.functions.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.edit.InputDataNote;
import jp.co.dalvozo.viewer.functions.edit.InputDataSet;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = NotesAdapter.class.getSimpleName();

	private final MrswAdapterUtils.OnItemClickListener itemClickListener;

	/**
	 * Headers and notes flattened in display order; sheet order follows the iteration order of the
	 * sheet map's values.
	 */
	private List<ItemComponents> items;
	
	private final int thumbnailHeight;
	
	public NotesAdapter(Context context, ArrayList<InputDataNote> inputDataList, MrswAdapterUtils.OnItemClickListener itemClickListener) {
		this.thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.mrsw_menu_thumbnail_height);
		
		this.items = new ArrayList<ItemComponents>();
		InputDataSet inputDataSet;
		// Buffers one sheet's header and notes so that a sheet without notes can be dropped; it is
		// cleared at the start of each sheet.
		ArrayList<ItemComponents> workItemList = new ArrayList<ItemComponents>();
		String sectionTitle;
		
		Collection<MrswSheets.MrswSheet> collection = MrswLibraryManager.getInstance().getIssueXmlLoader().getSheetMap().values();
		for (MrswSheets.MrswSheet sheet : collection) {
			inputDataSet = MrswEditorSupporter.getSharedInstance().getCurrentInputData(context, sheet.getId());
			if (inputDataSet != null) {
				workItemList.clear();
				sectionTitle = MrswLibraryManager.getInstance().getIssueXmlLoader().getPageNumberFormatString(context, sheet.getNumber(), true, " - ");
				workItemList.add(new ItemComponents(sectionTitle));
				for (InputDataNote item : inputDataSet.getNoteDataList()) {
					for (MrswSheets.MrswSheet.MrswPages.MrswPage page : sheet.getPageList()) {
						// A note belongs to the first page whose rect contains the note's top-left
						// corner. This writes page and sheet ids onto the note objects returned by
						// the editor supporter; if no page matches, those ids are left unchanged
						// and the note is still listed.
						if (page.getRect().contains(item.getDrawRect().left, item.getDrawRect().top)) {
							item.setPageId(page.getId());
							item.setSheetId(sheet.getId());
							break;
						}
					}
					workItemList.add(new ItemComponents(item));
				}
				// Only add sheets that have at least one note besides the section header
				if (workItemList.size() > 1) {
					items.addAll(workItemList);
				}
			}
		}

		this.itemClickListener = itemClickListener;
	}
	
	private ItemComponents getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
    public int getItemViewType(int position) {
		// Header rows are type 0 and note rows type 1; onCreateViewHolder inflates a different
		// layout for each.
		return getItem(position).isSection ? 0 : 1;
    }
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Only note rows hold a thumbnail; clearing it on reuse keeps an old page image from
		// showing in a different row.
		if (holder instanceof ItemViewHolder) {
			((ItemViewHolder)holder).clearImage();
		}
	    super.onViewRecycled(holder);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemComponents itemComponents = getItem(position);
		// The casts hold because onCreateViewHolder made a HeaderViewHolder for type 0 and an
		// ItemViewHolder otherwise.
		if (getItemViewType(position) == 0) {
			((HeaderViewHolder)holder).titleText.setText(itemComponents.text);
		} else {
			((ItemViewHolder)holder).onBind(itemComponents.note);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if (viewType == 0) {
			view = inflater.inflate(R.layout.mrsw_widget_section_header, parent, false);
			holder = new HeaderViewHolder(view);
		} else {
			view = inflater.inflate(R.layout.mrsw_viewholder_navigation_notes, parent, false);
			holder = new ItemViewHolder(view);
		}
		return holder;
	}

	/**
	 * Each entry is either a header (text set, note null) or a note (note set, text null);
	 * isSection tells which field is meaningful.
	 */
	protected static class ItemComponents {
		public boolean isSection;
		private String text;
		private InputDataNote note;

		public ItemComponents(String headerTitle) {
			this.isSection = true;
			this.text = headerTitle;
		}
		
		public ItemComponents(InputDataNote item) {
			this.isSection = false;
			this.note = item;
		}
	}
	
	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView pageImage;
		private ImageView iconImage;
		private TextView titleText;
		private TextView inputText;
		
		public ItemViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			pageImage = (ImageView) view.findViewById(R.id.mrsw_image_page);
			iconImage = (ImageView) view.findViewById(R.id.mrsw_image_icon);
			titleText = (TextView) view.findViewById(R.id.mrsw_text_title);
			inputText = (TextView) view.findViewById(R.id.mrsw_text_input);
		}
		
		public void clearImage() {
			pageImage.setImageDrawable(null);
		}
		
		public void onBind(InputDataNote item) {
			// Thumbnail looked up by the page id assigned in the constructor, at the height read
			// from resources.
			MrswAdapterUtils.setImageView(item.getPageId(), pageImage, thumbnailHeight);
			iconImage.setImageResource(item.getNoteMinimizedResourceId());
			
			titleText.setText(item.getTitle(titleText.getContext()));
			// Line feeds are removed from the note text before display.
			inputText.setText(MrswTextUtils.removeLinefeed(item.getText()));
			// Read back in onClick as the page to open.
			itemView.setTag(item.getPageId());
		}

		@Override
		public void onClick(View view) {
			// Taps are ignored when no listener was supplied.
			if (itemClickListener != null) {
	            String page = String.valueOf(view.getTag());
	            MrswLogSupporter.postLogMenuEvent(view.getContext(), 49, page);

				Bundle bundle = new Bundle();
				bundle.putInt("fragmentId", 4100);
				bundle.putString("pageId", page);
				itemClickListener.onItemClick(bundle);
			}
		}
	}

	/**
	 * Holds only the title view; onBindViewHolder sets its text directly.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView titleText;
		public HeaderViewHolder(View view) {
			super(view);
			titleText = (TextView) view.findViewById(R.id.grid_section_header_title);
		}
	}

}
