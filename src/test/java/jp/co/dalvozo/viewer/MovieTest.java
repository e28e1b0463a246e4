package jp.co.dalvozo.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import device.Device;
import device.Internet;
import device.StreamingSite;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;

/**
 * The sample's movies from the app's start, played by the phone's media player (each source it is
 * given plays for 30 s): the inline movie on page 6, and the streamed movie on page 5, whose
 * playlist the token service gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Test
	public void inlineMoviePlaysGoesFullScreenAndBack() {
		Device phone = Device.launch();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		phone.openSample();
		phone.turnTo(6);
		String inline = phone.command("tap 160 125");
		assertTrue(inline, inline.contains("#mrsw_text_time AppCompatTextView \"00:00/00:30\"") && inline.contains("#mrsw_button_fullscreen"));
		String playing = phone.command("wait 2000");
		assertTrue(playing, playing.contains("\"00:02/00:30\""));

		String full = phone.command("click mrsw_button_fullscreen");
		assertTrue(full, full.contains("#mrsw_chronometer_current Chronometer \"00:02\"") && full.contains("#mrsw_seekbar_play_position"));
		assertFalse(full, full.contains("#mrsw_button_fullscreen"));
		String later = phone.command("wait 1000");
		assertTrue(later, later.contains("#mrsw_chronometer_current") && !later.contains("Chronometer \"00:02\""));

		String page = phone.command("back");
		assertTrue(page, page.contains("== MrswActivityMain"));
		assertFalse(page, page.contains("#mrsw_chronometer_current") || page.contains("#mrsw_text_time"));
	}

	/** Each video type of the MIME table, m4v too, is played as a video. */
	@Test
	public void anM4vSourceIsAVideo() {
		int m4v = MrswArticleComponents.convertTypeStringToCode("video/m4v");
		MrswArticleComponents article = new MrswArticleComponents();
		article.setSourceType(m4v);
		assertTrue(article.isVideoSourceType());
		assertTrue(MrswArticleComponents.isVideoSourceType(m4v));
	}

	@Test
	public void streamedMovieGetsItsPlaylistFromTheTokenServiceAndARefusedTokenGetsTheMessage() {
		Device phone = Device.launch();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://streaming.example/sample01/movie01/playlist.m3u8"),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		phone.openSample();
		phone.turnTo(5);
		phone.command("tap 160 195");
		String streaming = phone.command("wait 1000");
		assertTrue(streaming, streaming.contains("#mrsw_chronometer_total Chronometer \"00:30\"") && streaming.contains("Chronometer \"00:01\""));
		phone.command("back");

		// The service's key has changed: the app's token no longer checks.
		Internet.site("streaming.example", new StreamingSite("ANOTHER_KEY_16B!", "sample01/movie01"));
		String refused = phone.command("tap 160 195");
		assertTrue(refused, refused.contains("#message AppCompatTextView \"This video cannot be played. (-10)\""));

		// A service that answers with a page instead of a result gets the plain failure message.
		phone.command("button positive");
		Internet.site("streaming.example", exchange -> {
			byte[] page = "<html>Service unavailable</html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		String failed = phone.command("tap 160 195");
		assertTrue(failed, failed.contains("#message AppCompatTextView \"Playback failed.\""));
	}
}
