/*
 * Builds the about screen from the shared library manager. onCreate fetches the manager, and
 * onCreateView fills four text views: the trimmed metadata description, a label chosen by content
 * type, a fixed viewer version line, and the metadata UID passed through
 * MrswMeCLSupporter.encodeUID.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

public class FragmentAbout extends Fragment{
	/**
	 * タグ
	 */
	public static final String TAG = FragmentAbout.class.getSimpleName();

	/**
	 * バージョン情報ダイアログフラグメントを生成する。
	 * @return バージョン情報ダイアログフラグメント
	 */
	public static FragmentAbout createInstance(){
		return new FragmentAbout();
	}

	//================================================================================
	// Field
	//================================================================================
	private MrswLibraryManager libraryManager;

	//==========================================================================================
	// Lifecycle Implements
	//==========================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState){
		// onCreateView reads libraryManager, so this assignment must come first, and the framework
		// calls onCreate before onCreateView.
		super.onCreate(savedInstanceState);

		// リソースの準備
		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// 画面の作成
		View rootView = inflater.inflate(R.layout.mrsw_dialog_about, container, false);

		// 情報表記
		String copyright;
		// Content types 1, 2 and 3 each get their own label. Any other value, negative ones
		// included, takes the default text. Writing default first does not change which case
		// matches.
		switch(libraryManager.getContentType()){
			default:
				copyright = "Example Viewer Library\nCopyright Example Corp. All rights reserved.";
				break;
			case 1:
				copyright = "MCMagazine Viewer (by Example Corp.)";
				break;
			case 2:
				copyright = "MCComic Viewer (by Example Corp.)";
				break;
			case 3:
				copyright = "MCCatalog+ Viewer (by Example Corp.)";
				break;
		}
		((TextView)rootView.findViewById(R.id.mrsw_text_description)).setText(libraryManager.getMetadataDescription().trim());
		((TextView)rootView.findViewById(R.id.mrsw_text_copyright)).setText(copyright);
		((TextView)rootView.findViewById(R.id.mrsw_text_viewer_version)).setText("Viewer Version 3.0.2");
		((TextView)rootView.findViewById(R.id.mrsw_text_uid)).setText(MrswMeCLSupporter.encodeUID(libraryManager.getMetadataUid()));

		return rootView;
	}
}
