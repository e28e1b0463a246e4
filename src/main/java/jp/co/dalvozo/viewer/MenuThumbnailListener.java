/*
 * Groups two callback interfaces: one for page taps and page errors, and one that extends it with
 * swipe movement and swipe end.
 */
package jp.co.dalvozo.viewer;

public class MenuThumbnailListener {

	//-------------------------------------------------------------------------------------
	// event listener
	//-------------------------------------------------------------------------------------
	public interface ViewerEventListener extends SliderEventListener {
		void onSwipe(int dx, int dy);
		void onSwipeUp();
	}

	public interface SliderEventListener {
		boolean onTapPage(int issueNo, int sheetNo, int pageNo);
		void onError(int pageNo);
	}

}
