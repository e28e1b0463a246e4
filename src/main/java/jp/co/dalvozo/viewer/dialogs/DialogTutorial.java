/*
 * Shows a paged tutorial whose panels are chosen by the "type" argument, followed by one closing
 * panel with a start button. onCreateDialog fills components, and onCreateView then builds a pager
 * adapter that reads them, so the dialog must be created before its view. The skip button and the
 * closing panel's button both use dismissClickListener, and the back key is swallowed. Whenever
 * the view is torn down, the listener receives the type with BUTTON_POSITIVE, however the dialog
 * was closed. On narrow high-density screens a different style is used and the height cap is
 * skipped.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.widgets.MrswOverScrollViewPager;
import jp.co.dalvozo.common.widgets.MrswPositionDot;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class DialogTutorial extends BaseDialog {

	/**
	 * Resource ids for the image, title and description of one ordinary panel.
	 */
	public static class PanelComponents {

		private int imageResId;
		private int titleResId;
		private int descriptionResId;

		public PanelComponents(int imageResId, int titleResId, int descriptionResId) {
			this.imageResId = imageResId;
			this.titleResId = titleResId;
			this.descriptionResId = descriptionResId;
		}
	}

	/**
	 * Resource ids for the closing panel's title and button label.
	 */
	public static class FinalPanelComponents {

		private int titleResId;
		private int buttonResId;

		public FinalPanelComponents(int titleResId, int buttonResId) {
			this.titleResId = titleResId;
			this.buttonResId = buttonResId;
		}
	}

	/**
	 * Holds the ordinary panels in page order plus the closing panel that always follows them.
	 */
	public static class DialogComponents {

		private List<PanelComponents> panels;
		private FinalPanelComponents finalPanel;

		public DialogComponents(List<PanelComponents> panels, FinalPanelComponents finalPanel) {
			this.panels = panels;
			this.finalPanel = finalPanel;
		}
	}

	/**
	 * Inflates one page per position on demand from components.
	 */
	private class PanelPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// One more page than ordinary panels: with 3 panels there are 4 pages, indexed 0 to 3,
			// and page 3 is the closing one.
			return components.panels.size() + 1;
		}

		public PanelComponents getItem(int position) {
			return components.panels.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View panel;

			// Any position at or past the panel count is the closing panel, so an empty list still
			// gives one page.
			if (position >= components.panels.size()) {
				panel = View.inflate(getContext(), R.layout.mrsw_dialog_tutorial_panel_final , null);
				TextView title = (TextView) panel.findViewById(R.id.mrsw_tutorial_panel_title);
				title.setText(components.finalPanel.titleResId);

				Button button = (Button) panel.findViewById(R.id.mrsw_tutorial_panel_button);
				button.setOnClickListener(dismissClickListener);
				button.setText(components.finalPanel.buttonResId);
			} else {
				panel = View.inflate(getContext(), R.layout.mrsw_dialog_tutorial_panel_normal , null);
				PanelComponents panelComponents = getItem(position);

				ImageView image = (ImageView) panel.findViewById(R.id.mrsw_tutorial_panel_image);
				image.setImageResource(panelComponents.imageResId);

				TextView title =  (TextView) panel.findViewById(R.id.mrsw_tutorial_panel_title);
				title.setText(panelComponents.titleResId);

				TextView description =  (TextView) panel.findViewById(R.id.mrsw_tutorial_panel_description);
				description.setText(panelComponents.descriptionResId);
			}

			// The view must be added and returned as the page key so that isViewFromObject matches
			// it and destroyItem can remove it later.
			container.addView(panel);

			return panel;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private static final String TAG = DialogTutorial.class.getSimpleName();

	/**
	 * Built in onCreateDialog and only read by the adapter afterwards.
	 */
	private DialogComponents components;

	/*
	 * Values
	 */
	private int panelType;

	/*
	 * Views
	 */
	private MrswPositionDot positionDot;
	/**
	 * Hidden on the last page so the user cannot skip or advance past it.
	 */
	private Button skipButton;
	private Button nextButton;
	private ViewPager viewPager;

	/*
	 * Flags
	 */
	private boolean isLowDensityScreen = false;

	public static DialogTutorial newInstance(Bundle args) {
		DialogTutorial dialog = new DialogTutorial();
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The height cap applies only outside the narrow high-density case; that case uses the
		// style set in onCreate instead.
		if (!isLowDensityScreen) {
			int maxHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_dialog_max_height);
			adjustSize(getDialog(), maxHeight);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!isLowDensityScreen) {
			int maxHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_dialog_max_height);
			adjustSize(getDialog(), maxHeight);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run in onCreate, before the dialog is created, for setStyle to take effect.
		isLowDensityScreen = MrswUtils.isLowerNormalScreenAndHighDensity(getContext());
		if (isLowDensityScreen) {
			setStyle(BaseDialog.STYLE_NO_TITLE, R.style.Mrsw_DialogTheme_DialogWhenLarge);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<PanelComponents> panels = new ArrayList<>();

		// Type 0 or any unlisted value matches no case, so only the closing panel is shown.
		panelType = getArguments().getInt("type", 0);
		switch (panelType) {
		case 2:
			panels.add(new PanelComponents(R.drawable.mrsw_tutorial_edit01, R.string.mrsw_tutorial_editor_title01, R.string.mrsw_tutorial_editor_description01));
			panels.add(new PanelComponents(R.drawable.mrsw_tutorial_edit02, R.string.mrsw_tutorial_editor_title02, R.string.mrsw_tutorial_editor_description02));

			break;

		case 1:
			panels.add(new PanelComponents(R.drawable.mrsw_tutorial_start01, R.string.mrsw_tutorial_startup_title01, R.string.mrsw_tutorial_startup_description01));
			panels.add(new PanelComponents(R.drawable.mrsw_tutorial_start02, R.string.mrsw_tutorial_startup_title02, R.string.mrsw_tutorial_startup_description02));
			panels.add(new PanelComponents(R.drawable.mrsw_tutorial_start03, R.string.mrsw_tutorial_startup_title03, R.string.mrsw_tutorial_startup_description03));

			break;

		case 3:
			// A spine of 0 picks the _l images and any other value the _r images; titles and
			// descriptions are the same either way.
			if (MrswLibraryManager.getInstance().getSpine() == 0) {
				panels.add(new PanelComponents(R.drawable.mrsw_tutorial_tweet01_l, R.string.mrsw_tutorial_tweet_title01, R.string.mrsw_tutorial_tweet_description01));
				panels.add(new PanelComponents(R.drawable.mrsw_tutorial_tweet02_l, R.string.mrsw_tutorial_tweet_title02, R.string.mrsw_tutorial_tweet_description02));
				break;
			} else {
				panels.add(new PanelComponents(R.drawable.mrsw_tutorial_tweet01_r, R.string.mrsw_tutorial_tweet_title01, R.string.mrsw_tutorial_tweet_description01));
				panels.add(new PanelComponents(R.drawable.mrsw_tutorial_tweet02_r, R.string.mrsw_tutorial_tweet_title02, R.string.mrsw_tutorial_tweet_description02));
				break;
			}

		}

		FinalPanelComponents finalPanel = new FinalPanelComponents(R.string.mrsw_tutorial_common_title_start, R.string.mrsw_tutorial_common_button_start);
		components = new DialogComponents(panels, finalPanel);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Consuming back on key-up keeps the tutorial open, so it closes only through skip or the
		// closing panel's button.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface diallog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						return true;
					}
				}

				return false;
			}
		});

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mrsw_dialog_tutorial_root, container);

		PanelPagerAdapter adapter = new PanelPagerAdapter();

		MrswOverScrollViewPager overScrollViewPager = (MrswOverScrollViewPager) root.findViewById(R.id.mrsw_view_viewpager);
		viewPager = (ViewPager) overScrollViewPager.getOverScrollView();
		viewPager.setAdapter(adapter);

		positionDot = (MrswPositionDot) root.findViewById(R.id.mrsw_position_dot);
		// The count includes the closing page, so there is one dot per page.
		positionDot.setCount(adapter.getCount());

		skipButton = (Button) root.findViewById(R.id.mrsw_button_skip);
		skipButton.setOnClickListener(dismissClickListener);

		nextButton = (Button) root.findViewById(R.id.mrsw_button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances one page with a smooth scroll; the button is hidden on the last page,
				// so it never moves past the end.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				positionDot.setCurrentPosition(position);

				// The last page is found from the dot view's child count rather than from the
				// adapter.
				if (position == positionDot.getChildCount() - 1) {
					skipButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				} else {
					skipButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
				}
			}
		});

		return root;
	}

	@Override
	public void onDestroyView() {
		// Reports which tutorial type was shown, with BUTTON_POSITIVE, whether it was closed by
		// skip or finished.
		if (listener != null) {
			Bundle args = new Bundle();
			args.putInt("type", panelType);

			listener.onCallbackDialog(args, Dialog.BUTTON_POSITIVE);
		}

		super.onDestroyView();
	}

}
