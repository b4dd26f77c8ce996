/*
 * Checks the rules the job tests rest on, sharing the running app from Emulator: Layout's wrapping
 * and scaling, focus moves, the wait before ad playback starts, and failed ad requests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the jobs rest on: wrapping and scaling, focus moves between the ads, ad playback after
 * the request, and a failed ad request.
 */
public class RulesTest {
   private final MoodCanvas mood = Emulator.mood;

   @Test
   public void wrapBreaksGreedilyAndLeavesAWideWordAlone() {
      Font font = Font.getDefaultFont();
      // The width is exactly that of "aa bb", so "cc" does not fit and starts a new line.
      assertArrayEquals(new String[] {"aa bb", "cc"}, Layout.wrap("aa bb cc", font, font.stringWidth("aa bb")));
      // The double space gives an empty word, which is skipped. "wideword" is wider than the
      // limit, so it ends the line holding "a" and stands alone.
      assertArrayEquals(new String[] {"a", "wideword", "b c"},
         Layout.wrap("a  wideword b c", font, font.stringWidth("b c")));
   }

   @Test
   public void scaleTakesPercentsAndResizesImagesKeepingAlpha() {
      assertEquals(22, Layout.scale(220, 10));
      int[] pixels = {0xFFFF0000, 0x8000FF00, 0xFF0000FF, 0x00000000};
      // Each target pixel takes source pixel (x * 2 / 4, y * 2 / 6). Index 3 is (3, 0), taken from
      // (1, 0); index 20 is (0, 5), taken from (0, 1); index 23 is (3, 5), taken from the
      // transparent (1, 1).
      Image image = Layout.scale(Image.createRGBImage(pixels, 2, 2, true), 4, 6);
      int[] scaled = new int[24];
      image.getRGB(scaled, 0, 4, 0, 0, 4, 6);
      assertEquals(0xFFFF0000, scaled[0]);
      assertEquals(0x8000FF00, scaled[3]);
      assertEquals(0xFF0000FF, scaled[5 * 4]);
      assertEquals(0, scaled[23] >>> 24);
   }

   private String focus() throws Exception {
      return "" + Emulator.get(mood, "topAdFocused") + Emulator.get(mood, "adFocused")
         + Emulator.get(mood, "bottomAdFocused");
   }

   @Test
   public void upAndDownMoveTheFocusThroughTheGapBetweenTheAds() throws Exception {
      // Key -3 then key -2 sets a known start, with the bottom ad focused.
      mood.keyPressed(-3);
      mood.keyPressed(-2);
      assertEquals("falsefalsetrue", focus());
      mood.keyPressed(-1);
      assertEquals("falsetruefalse", focus());
      mood.keyPressed(-1);
      assertEquals("truefalsefalse", focus());
      mood.keyPressed(-2);
      assertEquals("falsetruefalse", focus());
      mood.keyPressed(-2);
      assertEquals("falsefalsetrue", focus());
      mood.keyPressed(-4);
      assertEquals("falsefalsefalse", focus());
   }

   @Test
   public void adPlaybackStartsOnceTheSessionHasFinished() throws Exception {
      // A real fetch gives a session with frames. finished is then cleared, so the playback thread
      // must wait until it is set again 100 ms later.
      AdCanvas.fetchAd(Emulator.midlet);
      AdSession session = (AdSession) Emulator.get(AdCanvas.getInstance(), "adSession");
      AdCanvas.finished = false;
      AdCanvas.running = true;
      Thread playback = new Thread(AdCanvas.getInstance());
      playback.start();
      Thread.sleep(100);
      AdCanvas.finished = true;
      Emulator.waitFor("the second frame", () -> session.getImage() == session.adSequence.itemAt(1));
      AdCanvas.running = false;
      playback.join(5000);
   }

   @Test
   public void aFailedAdRequestGivesNullLeavesAdsNotReadyAndNeverHangs() throws Exception {
      Vector[] received = {new Vector()};
      // The stub serves only /ad, so /none answers 404, finish throws, and the listener gets null.
      AdConfig.settings.put("adServer", "http://localhost:8090/none");
      AdState.adsReady = false;
      try {
         new AdLoader(Emulator.midlet, 10030, 0, 0, AdConfig.settings, ads -> received[0] = ads).load();
         Emulator.waitFor("the listener", () -> received[0] == null);
         assertFalse(AdState.adsReady);
         // a request that fails at once wakes its waiter before the wait starts, now and then
         AdConfig.settings.put("adServer", "none://here");
         for (int i = 0; i < 200; i++) {
            // result starts as "" so that assertNull shows fetchAd actually returned null.
            Object[] result = {""};
            Thread fetch = new Thread(() -> result[0] = AdCanvas.fetchAd(Emulator.midlet));
            fetch.start();
            fetch.join(5000);
            assertFalse("fetchAd hangs", fetch.isAlive());
            assertNull(result[0]);
         }
      } finally {
         // The settings and adsReady are shared with the other tests, so they are put back.
         AdConfig.settings.put("adServer", "http://localhost:8090/ad");
         AdState.adsReady = true;
      }
   }
}
