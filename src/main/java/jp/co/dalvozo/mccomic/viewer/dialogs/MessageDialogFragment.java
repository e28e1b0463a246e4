/*
 * Generic message dialog set up entirely by its arguments: an optional title and message, optional
 * positive and negative buttons given as string resource ids, and whether a touch outside cancels
 * it. Button presses and cancellation both pass the original arguments back to the host listener,
 * so the host can tell dialogs apart by whatever keys the caller put in that Bundle.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.TextUtils;

public class MessageDialogFragment extends BaseDialogFragment
{
	public static final String TAG = MessageDialogFragment.class.getSimpleName();
	
	public static MessageDialogFragment createInstance(final Bundle args)
	{
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		if (listener != null)
		{
			// Cancellation, by the back key or an enabled outside touch, is reported as
			// BUTTON_NEGATIVE, the same as the negative button.
			listener.onCallbackDialog(getArguments(), DialogInterface.BUTTON_NEGATIVE);
		}
		
		super.onCancel(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		String title = getArguments().getString("title", "");
		// Empty or missing text leaves the title unset instead of showing a blank one.
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		
		String message = getArguments().getString("message", "");
		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);
		
		// 0 means no button; it is never a valid resource id.
		int resourceId = getArguments().getInt("positiveResourceId", 0);
		if (resourceId != 0)
		{
			OnClickListener dialogListener = new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int which)
				{
					// which is the framework's constant for the pressed button, so one handler
					// shape serves both buttons.
					if (listener != null)
						listener.onCallbackDialog(getArguments(), which);
				}
			};

			builder.setPositiveButton(resourceId, dialogListener);
		}
		
		resourceId = getArguments().getInt("negativeResourceId", 0);
		if (resourceId != 0)
		{
			OnClickListener dialogListener = new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int which)
				{
					if (listener != null)
						listener.onCallbackDialog(getArguments(), which);
				}
			};

			builder.setNegativeButton(resourceId, dialogListener);
		}
		
		AlertDialog dialog = builder.create();
		// Defaults to false, so outside touches are ignored unless the caller asks otherwise; the
		// back key can still cancel.
		dialog.setCanceledOnTouchOutside(
				getArguments().getBoolean("canceledOnTouchOutside", false));
		
		return dialog;
	}
}
