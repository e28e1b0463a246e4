/*
 * Turns system audio broadcasts into action intents for MrswServiceAudioController. Output
 * becoming noisy, for example headphones being unplugged, sends a pause. Media-button presses map
 * to play/pause, play, pause, stop, skip and back-skip actions.
 */
package jp.co.dalvozo.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MrswReceiverAudioController extends BroadcastReceiver
{
    private static final String TAG = MrswReceiverAudioController.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        {
            // The receiver only starts the service with an action string; the service does the
            // actual pausing.
            final Intent serviceIntent = new Intent(context, MrswServiceAudioController.class);
            serviceIntent.setAction("action.CONTROLLER_PAUSE");
            context.startService(serviceIntent);
        }
        else if (action.equals(Intent.ACTION_MEDIA_BUTTON))
        {
            // The pressed key arrives as a KeyEvent in the intent's extras.
            final KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A single button press delivers both a down and an up event, so acting only on down
            // sends one command per press.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                final Intent serviceIntent = new Intent(context, MrswServiceAudioController.class);
                // Headset hook shares the play/pause action. Any other key code starts no service.
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        serviceIntent.setAction("action.CONTROLLER_PLAYPAUSE");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        serviceIntent.setAction("action.CONTROLLER_PLAY");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        serviceIntent.setAction("action.CONTROLLER_PAUSE");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        serviceIntent.setAction("action.CONTROLLER_STOP");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        serviceIntent.setAction("action.CONTROLLER_SKIP");
                        context.startService(serviceIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        serviceIntent.setAction("action.CONTROLLER_BACKSKIP");
                        context.startService(serviceIntent);
                        break;
                }
            }
        }
    }

}
