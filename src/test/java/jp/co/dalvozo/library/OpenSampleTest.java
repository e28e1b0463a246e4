package jp.co.dalvozo.library;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class OpenSampleTest {
	@Test
	public void sampleOpensInTheViewerAndReturnsToTheList() {
		Device phone = Device.launch();
		String viewer = phone.openSample();
		assertTrue(viewer, viewer.contains("== MrswActivityMain"));
		assertTrue(viewer, viewer.contains("\"Page 1\""));
		String list = phone.command("back");
		assertTrue(list, list.contains("== MainActivity"));
		assertTrue(list, list.contains("#text_content_id TextView \"sample_black_jack\""));
	}
}
