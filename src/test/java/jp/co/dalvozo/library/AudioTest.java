package jp.co.dalvozo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/**
 * The sample's audio article (page 5, a 20 s chime) from the app's start: the audio service plays it
 * behind the audio toolbar and shows its state outside the app. The toolbar's position bar lies at
 * y 51 from x 202 (0 s) to 230, the speed bar at y 107 from x 93 (0.5x) to 280 (2.0x).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/** Opens the sample, turns to page 5, taps the audio article and waits for the toolbar. */
	private static Device playChime() {
		Device phone = Device.launch();
		phone.openSample();
		phone.turnTo(5);
		phone.command("tap 85 90");
		phone.command("wait 1000");
		return phone;
	}

	/** What the play/pause button offers, as the phone tells it. */
	private static String offered(Device phone) {
		return phone.topRoot().findViewById(R.id.mrsw_button_play_pause).getContentDescription().toString();
	}

	/** The position the toolbar shows, in seconds. */
	private static int position(String screen) {
		Matcher time = Pattern.compile("#mrsw_chronometer_current Chronometer \"(\\d+):(\\d+)\"").matcher(screen);
		assertTrue(screen, time.find());
		return Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2));
	}

	private static void assertNear(int expected, int actual) {
		assertTrue(actual + " s is not about " + expected + " s", Math.abs(actual - expected) <= 1);
	}

	@Test
	public void toolbarPlaysPausesSeeksRewindsChangesSpeedRepeatsAndStops() {
		Device phone = playChime();
		assertEquals("Pause", offered(phone));
		String playing = phone.command("wait 1000");
		assertTrue(playing, playing.contains("#mrsw_chronometer_total Chronometer \"00:20\""));
		assertNear(3, position(playing));

		int paused = position(phone.command("click mrsw_button_play_pause"));
		assertEquals("Play", offered(phone));
		assertEquals(paused, position(phone.command("wait 2000")));
		int seeked = position(phone.command("swipe 202 51 222 51 300"));
		assertTrue(seeked + " s", seeked >= paused + 8);
		phone.command("click mrsw_button_play_pause");
		assertEquals("Pause", offered(phone));
		int later = position(phone.command("wait 1000"));
		assertNear(seeked + 1, later);
		assertNear(later - 3, position(phone.command("click mrsw_button_replay")));
		assertEquals(0, position(phone.command("click mrsw_button_back_skip")));

		String faster = phone.command("swipe 155 107 300 107 300");
		assertTrue(faster, faster.contains("[toast] Playback speed 2.0x"));
		assertNear(position(faster) + 4, position(phone.command("wait 2000")));

		// With repeat on, the chime starts again from its end.
		phone.command("click mrsw_button_repeat");
		phone.command("swipe 202 51 240 51 300");
		String again = phone.command("wait 2000");
		assertEquals("Pause", offered(phone));
		assertTrue(again, position(again) <= 4);

		String closed = phone.command("back");
		assertTrue(closed, closed.contains("[phone] finished MrswActivityMain"));
		assertNull(phone.service(MrswServiceAudioController.class));
	}

	/** The notifications the phone shows. */
	private static List<Notification> notifications() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/**
	 * The playback state of the service's media session, as a phone's lock screen shows it (under
	 * Robolectric a session reaches no system side, so it is read from the session itself).
	 */
	private static PlaybackStateCompat session(Device phone) throws ReflectiveOperationException {
		Field session = MrswServiceAudioController.class.getDeclaredField("playbackListener");
		session.setAccessible(true);
		return ((MediaSessionCompat) session.get(phone.service(MrswServiceAudioController.class))).getController().getPlaybackState();
	}

	@Test
	public void serviceShowsItsStateOutsideTheAppAndPausesWhenTheHeadsetIsUnplugged() throws Exception {
		Device phone = playChime();
		assertEquals(1, notifications().size());
		Notification playing = notifications().get(0);
		assertEquals("Give My Regards to Black Jack (sample)", playing.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(playing.getLargeIcon());
		assertEquals("Pause", playing.actions[0].title.toString());
		assertTrue(playing.flags + "", (playing.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
		assertEquals(PlaybackStateCompat.STATE_PLAYING, session(phone).getState());

		String slower = phone.command("swipe 200 107 40 107 300");
		assertTrue(slower, slower.contains("[toast] Playback speed 0.5x"));
		phone.command("unplug");
		assertEquals("Play", offered(phone));
		assertEquals(1, notifications().size());
		Notification paused = notifications().get(0);
		assertEquals("Play", paused.actions[0].title.toString());
		assertEquals(0, paused.flags & Notification.FLAG_FOREGROUND_SERVICE);
		PlaybackStateCompat state = session(phone);
		assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
		assertEquals(0.5f, state.getPlaybackSpeed(), 0);

		phone.command("back");
		assertTrue(notifications().isEmpty());
	}
}
