/*
 * Robolectric tests that read the app's s0_config XML through XmlSaxParser into Template1Config
 * and Template2Config, with 54 passed as the vertical offset. Each y value is checked as its XML
 * value plus 54, while x values and the push block's left and right edges are unchanged.
 */
package vtm.co.jp.lwp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.dravotro.lwp.app217.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.PushData;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.data.Template2Config;

@RunWith(RobolectricTestRunner.class)
public class XmlSaxParserTest {

	private static XmlResourceParser s0() throws Exception {
		final XmlResourceParser xpp = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.s0_config);
		// Steps the parser once, off the document start, before the parser methods read it.
		xpp.next();
		return xpp;
	}

	@Test
	public void template1ReadsBackgroundsTimerLogoAndShiftedPushBlock() throws Exception {
		final Template1Config config = new XmlSaxParser().getTemplate1Config(s0(), 54);
		assertEquals(Arrays.asList("s0_m_5085_71", "s0_m_5086_104", "s0_m_5087_71"), config.getBackgrounds());
		assertEquals(1, config.getAuto());
		assertEquals(3, config.getSpeed());
		assertEquals(372f, config.getLogo().getX(), 0f);
		// The logo's y is its value of 30 plus the offset of 54.
		assertEquals(30f + 54, config.getLogo().getY(), 0f);
		assertEquals("http://www.example.com/", config.getLogo().getUrl());
		assertEquals("logo", config.getLogo().getImgId());
		final PushData push = config.getPushData();
		assertEquals(0, push.getLeft());
		assertEquals(110 + 54, push.getTop());
		assertEquals(480, push.getRight());
		// The push block shifts as a whole: its top is 110 + 54 = 164, and its bottom stays 40
		// below that, at 204.
		assertEquals(110 + 54 + 40, push.getBottom());
		assertEquals(0xB0000000, push.getBgColor());
		assertEquals(Color.YELLOW, push.getTxtColor());
		assertEquals(3, push.getSpeed());
		assertEquals(24, push.getTxtSize());
		assertEquals("Welcome to ACME Live Wallpaper - new designs every week", push.getTxt());
		final Img logo = config.getImgs().get("logo");
		assertEquals(6, logo.getItems().size());
		assertEquals(300f, logo.getDelay(), 0.01f);
	}

	@Test
	public void template2KeepsLastBackgroundAndSortsCharactersByZindexAndFramesByOrderNum() throws Exception {
		final Template2Config config = new XmlSaxParser().getTemplate2Config(s0(), 54);
		// Template 1 lists three backgrounds, and only the last of them, s0_m_5087_71, is kept
		// here.
		assertEquals("s0_m_5087_71", config.getBg());
		assertEquals(3, config.getCharacters().size());
		for (int i = 0; i < 3; i++) {
			// Characters come back sorted by zindex, so index i holds zindex i + 1.
			assertEquals(i + 1, config.getCharacters().get(i).getZindex());
		}
		final Character bounce = config.getCharacters().get(0);
		assertEquals(100f, bounce.getX(), 0f);
		assertEquals(260f + 54, bounce.getY(), 0f);
		assertTrue(bounce.isWrapAround());
		final Character tap = config.getCharacters().get(1);
		assertTrue(tap.isWtap() && tap.isFirstBack());
		assertEquals(1000, tap.getDelay());
		assertEquals("idle", tap.getFrames().get(0).getImgId());
		// Frames are sorted by their order number, which puts idle first and tapped second.
		assertEquals("tapped", tap.getFrames().get(1).getImgId());
		assertEquals(1, config.getImgs().get("tapped").getLoop());
		assertEquals(27, config.getImgs().get("tapped").getItems().size());
	}
}
