/*
 * Shows the issue's table-of-contents headings as a RecyclerView list, one row per entry of the
 * given heading list, in list order. onCreateViewHolder inflates a row, and ViewHolder.onBind
 * stores the heading's page as the row tag, prepends a narrow colored bar for each ancestor found
 * by walking parent ids through the shared issue XML loader, then applies background and text
 * colors with fallbacks. onViewRecycled strips those bars so a reused row starts with only its
 * heading text. A tap logs a menu event and hands the listener a Bundle carrying the page.
 */
package jp.co.dalvozo.viewer.functions.navigation;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ViewHolder> {

	private static final String TAG = ChaptersAdapter.class.getSimpleName();

	/**
	 * Fetched once from the library manager singleton; onBind uses it to resolve parent ids into
	 * heading objects.
	 */
	private final MrswIssueXmlLoader issueXmlLoader = MrswLibraryManager.getInstance().getIssueXmlLoader();
	/**
	 * One instance shared by every color bar: fixed width from the dimension resource, full row
	 * height.
	 */
	private final LinearLayout.LayoutParams chapterColorParams;

	private final ArrayList<MCFileIssueData.MrswToc.MrswHeading> headings;
	private final MrswAdapterUtils.OnItemClickListener itemClickListener;

	/**
	 * The list is kept by reference, so getItemCount reports its current size; the listener is
	 * called in onClick without a null check.
	 */
	public ChaptersAdapter(Context context, ArrayList<MCFileIssueData.MrswToc.MrswHeading> headings, MrswAdapterUtils.OnItemClickListener itemClickListener) {
		this.headings = headings;
		this.itemClickListener = itemClickListener;

		int width = context.getResources().getDimensionPixelSize(R.dimen.mrsw_navigation_chapter_color_width);
		chapterColorParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private MCFileIssueData.MrswToc.MrswHeading getHeading(int position) {
		return headings.get(position);
	}

    @Override
	public int getItemCount() {
		return headings.size();
	}

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // onBind only ever adds bars, so without this a reused row would keep the previous
        // heading's bars and gain more. Clearing and re-adding textHeading leaves it as the
        // container's only child.
        holder.layoutContainer.removeAllViews();
        holder.layoutContainer.addView(holder.textHeading);
        super.onViewRecycled(holder);
    }

    @Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.onBind(position);
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.mrsw_viewholder_navigation_chapters, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public LinearLayout layoutContainer;
		public TextView textHeading;
		private final Drawable defaultBackground;

		public ViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			layoutContainer = (LinearLayout) view.findViewById(R.id.mrsw_layout_container);
			textHeading = (TextView) view.findViewById(R.id.mrsw_text_heading);
			// Captured before onBind can replace it, so rows whose heading has no background color
			// get the layout's own background back.
			defaultBackground = layoutContainer.getBackground();
		}

		public void onBind(int position) {
			MCFileIssueData.MrswToc.MrswHeading heading = getHeading(position);
			// onClick reads this back through String.valueOf, so a null page arrives as the text
			// "null".
			itemView.setTag(heading.getPage());

			if (!TextUtils.isEmpty(heading.getParentId())) {
				MCFileIssueData.MrswToc.MrswHeading parent;
				
				// One color bar per ancestor heading, outermost first
				parent = issueXmlLoader.getHeadingMapElement(heading.getParentId());
				// Each parent's bar goes in at index 0, so later, farther ancestors push earlier
				// bars right. For C whose parent is B whose parent is A, the container ends as A
				// bar, B bar, then the heading text. The walk stops when the loader returns null
				// for an id.
				while (parent != null) {
					View view = new TextView(itemView.getContext());
					layoutContainer.addView(view, 0, chapterColorParams);
					view.setBackgroundColor(MrswColorUtils.parseColor(parent.getBackgroundColor()));
					
					parent = issueXmlLoader.getHeadingMapElement(parent.getParentId());
				}
			}

			// The heading's own color wins; otherwise the saved default is restored, since a
			// recycled row may carry another heading's color.
			if (!TextUtils.isEmpty(heading.getBackgroundColor())) {
				ViewCompat.setBackground(layoutContainer, new ColorDrawable(MrswColorUtils.parseColor(heading.getBackgroundColor())));
			} else {
				ViewCompat.setBackground(layoutContainer, defaultBackground);
			}
			textHeading.setText(heading.getTitle());

            // Text color must be set on both branches for the same reason: a reused row keeps
            // whatever color it last had.
            if (!TextUtils.isEmpty(heading.getColor())) {
                textHeading.setTextColor(MrswColorUtils.parseColor(heading.getColor()));
            } else {
                textHeading.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_navigation_chapters_default_text));
            }
        }

        @Override
        public void onClick(View view) {
            String page = String.valueOf(view.getTag());
            MrswLogSupporter.postLogMenuEvent(view.getContext(), 50, page);

            Bundle bundle = new Bundle();
            bundle.putInt("fragmentId", 4098);
            bundle.putString("pageId", page);
            // The listener receives only the bundle, with the keys "fragmentId" and "pageId".
            itemClickListener.onItemClick(bundle);
        }
	}
}
