/*
 * Builds the panel for posting-account settings from stored preferences. The panel has an enable
 * switch, and either a login or a logout section depending on the stored login state. The switch
 * and both buttons do not act directly. Each one hands its request to a parent
 * DialogTweetSettings, which decides the outcome. Logout calls logout(), which clears the stored
 * data and flips the visible sections.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class FragmentTweetSettings extends Fragment{

	public static final String TAG = FragmentTweetSettings.class.getSimpleName();
	private MrswLibraryManager libraryManager;

	/**
	 * Clears stored account data, then swaps the sections back to the login view if the view still
	 * exists; the confirmation toast is shown even when the view is gone.
	 */
	protected void logout() {
		libraryManager.getPreferences().unsetTweetData();

		if(getView() != null) {
			getView().findViewById(R.id.mrsw_layout_tweet_logout).setVisibility(View.GONE);
			getView().findViewById(R.id.mrsw_layout_tweet_login).setVisibility(View.VISIBLE);
		}

		Toast.makeText(getContext(), R.string.mrsw_tweet_done_logout, Toast.LENGTH_SHORT).show();
	}

	public FragmentTweetSettings(){

	}

	/**
	 * Stores the given bundle as the fragment's arguments.
	 */
	public static FragmentTweetSettings createInstance(Bundle bundle) {
		FragmentTweetSettings fragment = new FragmentTweetSettings();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.mrsw_dialog_tweet_settings, container, false);

		boolean enabled = libraryManager.getPreferences().enabledTweet();
		SwitchCompat switchTweetEnabled = (SwitchCompat)view.findViewById(R.id.mrsw_switch_tweet);
		switchTweetEnabled.setChecked(enabled);
		switchTweetEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The switch does not write the preference itself; it passes the new state as
				// "enabled" to the parent, and nothing is passed on when the parent has another
				// type.
				Fragment fallout = getParentFragment();

				if(fallout instanceof DialogTweetSettings) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("enabled", isChecked);
						((DialogTweetSettings) fallout).sendActionResult(bundle);
				}
			}
		});

		((Button)view.findViewById(R.id.mrsw_button_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is not performed here; the parent dialog is asked to close with a result.
				Fragment fallout = getParentFragment();

				if(fallout instanceof DialogTweetSettings) {
					((DialogTweetSettings) fallout).closeWithResult();
				}
			}
		});

		((Button)view.findViewById(R.id.mrsw_button_logout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout goes through parent message 44 rather than calling logout() directly.
				Fragment fallout = getParentFragment();

				if(fallout instanceof DialogTweetSettings) {
					((DialogTweetSettings) fallout).showMessageDialogById(44);
				}
			}
		});

		boolean isLogin = libraryManager.getPreferences().isLoginTweet();
		// When logged in, the logout section shows the stored screen name with a leading "@", and
		// the avatar image stays hidden.
		if(isLogin) {
			view.findViewById(R.id.mrsw_layout_tweet_logout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mrsw_layout_tweet_login).setVisibility(View.GONE);
			((ImageView)view.findViewById(R.id.mrsw_image_avatar)).setVisibility(View.GONE);

			TextView textScreenName = (TextView)view.findViewById(R.id.mrsw_text_screen_name);
			textScreenName.setText(String.format("@%s", libraryManager.getPreferences().getTweetScreenName()));
		}
		else {
			view.findViewById(R.id.mrsw_layout_tweet_login).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mrsw_layout_tweet_logout).setVisibility(View.GONE);
		}

		return view;
	}

}
