/*
 * Backs a RecyclerView of saved contents, keeping the rows in a SortedList ordered newest date
 * first; SortedCallback forwards every list change to the adapter. Binding a row asks
 * MCComicLibrary for the content's data and, when needed, its cover thumbnail. Both answers arrive
 * through callbacks, which update the row only if it is still bound to the same content ID. Cover
 * bitmaps are kept in a static map keyed by content ID. Each bound row stores a Bundle tag on its
 * view, which click and long-click pass to the Listener.
 */
package jp.co.dalvozo.mccomic.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.mccomic.interfaces.OnGetContentDataListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetThumbnailListener;
import jp.co.dalvozo.mccomic.parameters.MCOContentData;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.database.DataBaseManager;
import jp.co.dalvozo.mccomic.viewer.database.tables.Contents;

public class ContentsListAdapter extends RecyclerView.Adapter<ContentsListAdapter.ViewHolder>
{
	private static final String TAG = ContentsListAdapter.class.getSimpleName();

	private final Context context;
	private final MCComicLibrary comicLibrary;
	private SortedList<Contents> sortedList;
	private final Listener listener;

	/**
	 * Static, so every adapter instance shares it, but each constructor replaces it with an empty
	 * map and drops all covers cached so far.
	 */
	private static ConcurrentHashMap<String, Bitmap> bitmapCache;

	public ContentsListAdapter(Context context, Listener listener)
	{
		super();
		this.context = context;
		this.comicLibrary = MCComicLibrary.getInstance();
		bitmapCache = new ConcurrentHashMap<String, Bitmap>();
		this.sortedList = new SortedList<Contents>(Contents.class, new SortedCallback(this));
		this.listener = listener;
	}

	/**
	 * Replaces rather than appends: the list is emptied first, then the new items are inserted in
	 * sorted order.
	 */
	public void addDataOf(List<Contents> list)
	{
		clearData();
		sortedList.addAll(list);
	}

	public void clearData()
	{
		sortedList.clear();
	}

	@Override
	public int getItemCount()
	{
		return sortedList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i)
	{
		Contents contents = getItem(i);
		if (contents != null)
		{
			viewHolder.onBind(contents);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.activity_main_item, viewGroup, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	/**
	 * Resets the cover to its loading state so a reused row does not show the previous content's
	 * cover before its own arrives.
	 */
	@Override
	public void onViewRecycled(ViewHolder holder)
	{
		holder.clear();
		super.onViewRecycled(holder);
	}

	public void removeDataOf(List<Contents> contentsList)
	{
		// Batching merges the removals into combined notifications instead of sending one per
		// item.
		sortedList.beginBatchedUpdates();
		for (Contents contents : contentsList)
		{
			sortedList.remove(contents);
		}
		sortedList.endBatchedUpdates();
	}

	private Contents getItem(int position)
	{
		return sortedList.get(position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		private TextView contentIdText;
		private TextView dateText;
		private TextView titleText;
		private TextView urlText;
		private ImageView coverImage;
		private ProgressBar coverProgress;
		private ProgressBar cacheProgress;
		private TextView cacheStateText;
		/**
		 * Holds the content ID from the latest onBind. Callbacks compare the ID they requested
		 * against it to detect a row that was rebound in the meantime.
		 */
		private String boundContentId;

		public ViewHolder(final View view)
		{
			super(view);

			view.setOnClickListener(this);
			view.setOnLongClickListener(this);

			coverProgress = (ProgressBar) view.findViewById(R.id.indicator_cover);
			coverImage = (ImageView) view.findViewById(R.id.image_cover);
			titleText = (TextView) view.findViewById(R.id.text_title);
			urlText = (TextView) view.findViewById(R.id.text_content_url);
			contentIdText = (TextView) view.findViewById(R.id.text_content_id);
			dateText = (TextView) view.findViewById(R.id.text_datetime);
			cacheProgress = (ProgressBar) view.findViewById(R.id.progress_cache);
			cacheStateText = (TextView) view.findViewById(R.id.text_cache_state);
		}

		public void clear()
		{
			coverProgress.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.INVISIBLE);
		}

		public void onBind(Contents contents)
		{
			contentIdText.setText(contents.getContentId());
			// Web URLs show the sample content label instead of the address.
			if (contents.getUrl().startsWith("http"))
			{
				urlText.setText(R.string.sample_content_title);
			}
			else
			{
				urlText.setText(contents.getUrl());
			}

			dateText.setText(contents.getDate());
			final String requestedContentId = contents.getContentId();
			boundContentId = requestedContentId;

			// Get ContentData
			OnGetContentDataListener listener =
				new OnGetContentDataListener()
				{
					@Override
					public void onCallback(int result)
					{
					}

					@Override
					public void onGetContentData(final String contentId, MCOContentData contentData)
					{
						// Stale answers are ignored. If the row was bound to A, then rebound to B
						// before A's data arrived, requestedContentId A no longer equals
						// boundContentId B, so nothing is drawn. A null contentData also leaves
						// the row unchanged.
						if (contentData != null && TextUtils.equals(requestedContentId, boundContentId))
						{
							// Cover Image
							final Bitmap cachedCoverImage = bitmapCache.get(contentId);
							// With no cached bitmap, an empty cover path shows the default logo at
							// once; otherwise the thumbnail is requested asynchronously.
							if (cachedCoverImage == null)
							{
								if (TextUtils.isEmpty(contentData.getCoverImagePath()))
								{
									coverImage.setImageResource(R.drawable.mrsw_logo_viewer);
									coverProgress.setVisibility(View.GONE);
									coverImage.setVisibility(View.VISIBLE);
								}
								else
								{
									OnGetThumbnailListener thumbnailListener =
										new OnGetThumbnailListener()
										{
											@Override
											public void onCallback(int result, Bitmap coverImage)
											{
												// Repeats the stale-row check, because the row may
												// be rebound while the thumbnail loads.
												if (!TextUtils.equals(requestedContentId, boundContentId))
												{
													return;
												}
												// Only non-null bitmaps are cached. A null result
												// shows the logo and leaves nothing cached, so the
												// next bind requests the thumbnail again.
												if (coverImage != null)
												{
													ViewHolder.this.coverImage.setImageBitmap(coverImage);
													ContentsListAdapter.bitmapCache.put(contentId, coverImage);
												}
												else
												{
													ViewHolder.this.coverImage.setImageResource(R.drawable.mrsw_logo_viewer);
												}

												coverProgress.setVisibility(View.GONE);
												ViewHolder.this.coverImage.setVisibility(View.VISIBLE);
											}
										};

									final MCODocumentRoot documentRoot = DataBaseManager.getDocumentRoot(context, contentId);
									comicLibrary.getThumbnail(
										contentId,
										documentRoot,
										contentData.getCoverImagePath(),
										thumbnailListener);
								}
							}
							else
							{
								coverImage.setImageBitmap(cachedCoverImage);
								coverProgress.setVisibility(View.GONE);
								coverImage.setVisibility(View.VISIBLE);
							}

							// Title
							String title = contentData.getTitle();
							if (TextUtils.isEmpty(title))
							{
								title = context.getString(R.string.untitled);
							}

							titleText.setText(title);

							// Cache Count
							cacheProgress.setMax(contentData.getFileCountMax());
							cacheProgress.setProgress(contentData.getFileCountProgress());

							// Cache State
							int progress = 0;
							if (contentData.getFileCountMax() != 0)
							{
								// Integer percent of files cached: 3 of 8 gives 300 / 8 = 37,
								// shown as "37%  3 / 8". A maximum of 0 gives 0% instead of
								// dividing by zero.
								progress = (contentData.getFileCountProgress() * 100) / contentData.getFileCountMax();
							}

							cacheStateText.setText(String.format("%s%%  %s / %s", progress, contentData.getFileCountProgress(), contentData.getFileCountMax()));

							// onClick and onLongClick hand this tag to the Listener; it is set
							// only after content data has arrived for the row.
							Bundle tag = new Bundle();
							tag.putString("contentId", contentId);
							tag.putString("title", title);
							tag.putSerializable("contentData", contentData);
							itemView.setTag(tag);
						}
					}
				};

			comicLibrary.getContentData(contents.getContentId(), contents.getDocumentRoot(), listener);
		}

		@Override
		public void onClick(View v)
		{
			if (listener != null)
			{
				// The tag is null until a content data callback has tagged this view.
				Bundle tag = (Bundle) v.getTag();
				listener.onItemClick(tag);
			}
		}

		@Override
		public boolean onLongClick(View v)
		{
			// Returns true only when a listener exists, which consumes the long press.
			boolean ret = false;
			if (listener != null)
			{
				Bundle tag = (Bundle) v.getTag();
				listener.onItemLongClick(tag);
				ret = true;
			}

			return ret;
		}
	}

	private class SortedCallback extends SortedList.Callback<Contents>
	{
		private RecyclerView.Adapter adapter;

		SortedCallback(RecyclerView.Adapter adapter)
		{
			super();
			this.adapter = adapter;
		}

		/**
		 * Compares only the content IDs, with null equal to null, so two entries with the same ID
		 * count as unchanged even if other fields differ.
		 */
		@Override
		public boolean areContentsTheSame(Contents contentsA, Contents contentsB)
		{
			boolean same;

			String contentIdA = contentsA.getContentId();
			if (contentIdA == null)
			{
				same = contentsB.getContentId() == null;
			}
			else
			{
				same = contentIdA.equals(contentsB.getContentId());
			}

			return same;
		}

		/**
		 * Identity is the content ID; contentsA must have a non-null content ID here.
		 */
		@Override
		public boolean areItemsTheSame(Contents contentsA, Contents contentsB)
		{
			return contentsA.getContentId().equals(contentsB.getContentId());
		}

		/**
		 * The arguments are swapped so that a later dateTime sorts first. If either date cannot be
		 * parsed, the pair counts as equal.
		 */
		@Override
		public int compare(Contents contentsA, Contents contentsB)
		{
			int result = 0;

			try
			{
				result = Long.compare(contentsB.getDateTime(), contentsA.getDateTime());
			}
			catch (ParseException e)
			{
			}

			return result;
		}

		/**
		 * This and the next three callbacks forward SortedList changes to the matching
		 * RecyclerView notifications.
		 */
		@Override
		public void onChanged(int position, int count)
		{
			adapter.notifyItemRangeChanged(position, count);

		}

		@Override
		public void onInserted(int position, int count)
		{
			adapter.notifyItemRangeInserted(position, count);

		}

		@Override
		public void onMoved(int fromPosition, int toPosition)
		{
			adapter.notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public void onRemoved(int position, int count)
		{
			adapter.notifyItemRangeRemoved(position, count);
		}
	}

	/**
	 * Receives the row's tag Bundle holding contentId, title and contentData, or null if the row
	 * has not been tagged yet.
	 */
	public interface Listener
	{
		public void onItemClick(Bundle args);

		public void onItemLongClick(Bundle args);
	}
}
