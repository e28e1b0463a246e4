/*
 * Hosts a selection screen under a toolbar, choosing the child fragment from the "type" argument
 * (601 voice, 611 direction, 612 color type) and the title from "title". adjustWidth sets the
 * width once the activity is created and again on every configuration change. As a Listener, on a
 * positive answer it makes the voice selector child apply the chosen "index". It then forwards the
 * bundle, marked type 601 and action 222, to its own listener and closes. Any other answer, or a
 * cancel, makes that child reselect the current speaker.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;

public class CommonDialogSelector extends BaseDialog implements BaseDialog.Listener
{
    public static final String TAG = CommonDialogSelector.class.getSimpleName();

    public static CommonDialogSelector createInstance(Bundle arguments)
    {
        CommonDialogSelector fragment = new CommonDialogSelector();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static CommonDialogSelector createInstance(Bundle arguments, Fragment targetFragment)
    {
        CommonDialogSelector fragment = new CommonDialogSelector();
        fragment.setArguments(arguments);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        adjustWidth(getDialog());
    }

    /**
     * The display width changes on rotation, so the width cap is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        adjustWidth(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.contentView = View.inflate(getActivity().getBaseContext(), R.layout.mrsw_common_container_with_actionbar, container);
        this.toolbar = (Toolbar)contentView.findViewById(R.id.mrsw_widget_toolbar);

        toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
        // Dismissing does not call onCancel, so closing with this icon reports no cancel to the
        // listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });

        String title = getArguments().getString("title", "");
        toolbar.setTitle(title);

        // Unknown types leave the container empty. The child is replaced on every view creation,
        // including after recreation, so a restored child is swapped for a fresh one.
        int type = getArguments().getInt("type", 0);
        switch (type) {
        case 601:
            getChildFragmentManager().beginTransaction().replace(R.id.mrsw_layout_container, FragmentSelectorSpeechVoice.createInstance(), FragmentSelectorSpeechVoice.TAG).commit();
            break;

        case 611:
            getChildFragmentManager().beginTransaction().replace(R.id.mrsw_layout_container, FragmentSelectorCompositionDirection.createInstance(), FragmentSelectorCompositionDirection.TAG).commit();
            break;

        case 612:
            getChildFragmentManager().beginTransaction().replace(R.id.mrsw_layout_container, FragmentSelectorCompositionColor.createInstance(), FragmentSelectorCompositionColor.TAG).commit();
            break;

        default:
            break;
        }

        return contentView;
    }

    @Override
    public void onCreateDialog(View contentView)
    {
    }

    @Override
    public void onDestroyDialog(View contentView)
    {
    }

    /**
     * Looks the child up by FragmentSelectorSpeechVoice.TAG, which is added only for type 601. The
     * arguments bundle is changed in place before it is forwarded, so the sender's bundle also
     * carries type 601 and action 222 afterwards. The dialog closes even when there is no
     * listener.
     */
    @Override
    public void onCallbackDialog(Bundle arguments, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int index = arguments.getInt("index", 0);
            FragmentSelectorSpeechVoice fragment = (FragmentSelectorSpeechVoice)getChildFragmentManager().findFragmentByTag(FragmentSelectorSpeechVoice.TAG);
            fragment.setSpeaker(index);

            if (listener != null) {
                arguments.putInt("type", 601);
                arguments.putInt("action", 222);
                listener.onCallbackDialog(arguments, DialogInterface.BUTTON_POSITIVE);
            }

            dismissAllowingStateLoss();
        } else {
            // Any non-positive button, such as BUTTON_NEGATIVE, restores the current speaker in
            // the list instead of applying the choice.
            FragmentSelectorSpeechVoice fragment = (FragmentSelectorSpeechVoice)getChildFragmentManager().findFragmentByTag(FragmentSelectorSpeechVoice.TAG);

            fragment.selectCurrentSpeaker();
        }
    }

    @Override
    public void onCancelDialog(String tag)
    {
        FragmentSelectorSpeechVoice fragment = (FragmentSelectorSpeechVoice)getChildFragmentManager().findFragmentByTag(FragmentSelectorSpeechVoice.TAG);

        fragment.selectCurrentSpeaker();
    }
}
