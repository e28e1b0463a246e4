package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.MrswImageComponents;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public final class MrswAdapterUtils {

	/**
	 * Receives the arguments of the item picked in a list.
	 */
	public interface OnItemClickListener {
		void onItemClick(Bundle args);
	}

	private MrswAdapterUtils() {
	}

	/**
	 * One grid cell: the display width shared by the columns, and as high as it is wide.
	 */
	public static MrswImageComponents calcThumbnailSize(Context context, int columns) {
		Point size = MrswUtils.getDisplaySize(context);
		int width = size.x / columns;

		return new MrswImageComponents(width, width);
	}

	/**
	 * 1-based page numbers of the sheet joined by "-", in the order the pages are shown: right to
	 * left books (spine 1) put the later page first, as their spread shows it on the left.
	 */
	public static String makePageText(int spine, ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList) {
		StringBuilder builder = new StringBuilder();
		int size = pageList.size();

		for (int i = 0; i < size; i++) {
			MrswSheets.MrswSheet.MrswPages.MrswPage page = pageList.get((spine == 1) ? (size - 1 - i) : i);
			if (i > 0) {
				builder.append("-");
			}
			builder.append(page.getPageNumber() + 1);
		}

		return builder.toString();
	}

	/**
	 * Thumbnail fitted to the given height.
	 */
	public static void setImageView(String pageId, ImageView imageView, int height) {
		setImageView(pageId, imageView, height, height);
	}

	/**
	 * Tags the view with the page id and shows it, then loads the page's thumbnail through the
	 * cache and sets it fitted to width x height. Views are recycled, so the bitmap is set only if
	 * the view still shows the same page when the file is ready.
	 */
	public static void setImageView(final String pageId, final ImageView imageView, final int width, final int height) {
		imageView.setTag(pageId);
		imageView.setImageDrawable(null);
		imageView.setVisibility(View.VISIBLE);

		final MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
		String path = libraryManager.getIssueXmlLoader().getThumbnailPath(pageId);
		if (TextUtils.isEmpty(path)) {
			return;
		}

		libraryManager.addRequest(path, 10000, new MrswCallbacks.MrswRequestCallback() {
			@Override
			public void onFinished(String url, int priority, int error) {
				if (error == 0 && pageId.equals(imageView.getTag())) {
					Bitmap bitmap = MrswDecryptFileLoader.getInstance().getDecryptFitBitmap(libraryManager.getCacheContentFilePath(url), width, height);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

}
