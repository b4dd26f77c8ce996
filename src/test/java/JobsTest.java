/*
 * End-to-end tests on the running app, through the shared Emulator fixture. NAME_ASCENDING order
 * matters because state carries over: job6 reads the bottom ad URL that job5's tick loads.
 * MoodCanvas fields are read and set by name through reflection, so renaming them breaks these
 * tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test per job, each from the running SMSMidlet, in the order a user meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
   private final MoodCanvas mood = Emulator.mood;
   private final int width = mood.getWidth();
   private final int height = mood.getHeight();

   /**
    * States 0, 1 and 2 are what the waits below call idle, the analysis and the result.
    */
   private int state() throws Exception {
      return (Integer) Emulator.get(mood, "state");
   }

   private void showMood() throws Exception {
      Emulator.midlet.callMoodCanvas();
      Emulator.waitFor("the mood screen", () -> Emulator.current() == mood);
   }

   /** The mood picked is a title from Layout.moodTexts, with its own body wrapped. */
   private void assertMoodPicked() throws Exception {
      Emulator.waitFor("the analysis", () -> state() == 1);
      // indexOf gives -1 when moodText is not a title, so the assert after it fails.
      int index = Arrays.asList(Layout.moodTexts).indexOf(Emulator.get(mood, "moodText"));
      assertTrue(index >= 0);
      Emulator.waitFor("the result", () -> state() == 2);
      String[] lines = (String[]) Emulator.get(mood, "moodLines");
      // Joining with single spaces rebuilds the body, because wrap drops the spaces where it
      // breaks and each body has single spaces.
      assertEquals(Layout.moodBodies[index], String.join(" ", lines));
   }

   @Test
   public void job1_startShowsMainScreenAndAKeyOrTouchOpensMood() throws Exception {
      assertTrue(Emulator.startScreen instanceof MainCanvas);
      MainCanvas main = (MainCanvas) Emulator.startScreen;
      main.keyPressed(-5);
      Emulator.waitFor("the mood screen", () -> Emulator.current() == mood);
      Emulator.midlet.callMainCanvas();
      Emulator.waitFor("the main screen", () -> Emulator.current() == main);
      main.pointerPressed(10, 10);
      Emulator.waitFor("the mood screen", () -> Emulator.current() == mood);
   }

   @Test
   public void job2_selectHeldOverEightSecondsPicksAMood() throws Exception {
      showMood();
      mood.keyPressed(-5);
      // lastPressTime is static, and moving it back 9000 ms makes the press look held for nine
      // seconds without sleeping.
      MoodCanvas.lastPressTime -= 9000;
      assertMoodPicked();
      mood.keyReleased(-5);
   }

   @Test
   public void job3_longTouchOnTheThumbPicksAMoodAndAShortOneDoesNot() throws Exception {
      showMood();
      // Key -6 first puts the canvas back in state 0, as job4 shows, so the short touch below
      // starts from idle.
      mood.keyPressed(-6);
      mood.pointerPressed(width / 2, height / 2);
      mood.pointerReleased(width / 2, height / 2);
      // A short touch leaves the state at 0. The pick is judged on release, after lastPressTime
      // has been moved back.
      assertEquals(0, state());
      mood.pointerPressed(width / 2, height / 2);
      MoodCanvas.lastPressTime -= 9000;
      mood.pointerReleased(width / 2, height / 2);
      assertMoodPicked();
   }

   @Test
   public void job4_softKeysAndButtonsGoBackToIdleOrMain() throws Exception {
      showMood();
      Image button = (Image) Emulator.get(MoodCanvas.class, "tryAgainImage");
      // Centre of the button row, 5 px above the bottom ad slot. For example, a 320 px screen, a
      // bottomAdHeight of 32 and a 20 px button give 320 - 37 - 10 = 273.
      int buttonY = height - ((Integer) Emulator.get(mood, "bottomAdHeight") + 5) - button.getHeight() / 2;
      // State 2 is forced by reflection instead of waiting through a pick.
      Emulator.set(mood, "state", 2);
      mood.keyPressed(-6);
      assertEquals(0, state());
      Emulator.set(mood, "state", 2);
      mood.pointerPressed(10 + button.getWidth() / 2, buttonY);
      assertEquals(0, state());
      mood.keyPressed(-7);
      Emulator.waitFor("the main screen", () -> Emulator.current() instanceof MainCanvas);
      showMood();
      mood.pointerPressed(width - 10 - button.getWidth() / 2, buttonY);
      Emulator.waitFor("the main screen", () -> Emulator.current() instanceof MainCanvas);
   }

   @Test
   public void job5_adsFillTheTopSlotThenTheBottomAndButtonsReplaceTheSoftKeys() throws Exception {
      // 7 px above the bottom ad slot, inside the button row.
      int buttonY = height - ((Integer) Emulator.get(mood, "bottomAdHeight") + 7);
      Image screen = Image.createImage(width, height);
      mood.paint(screen.getGraphics());
      // The right button's colour shows that the buttons are drawn while adsReady is true. The top
      // is no longer grey, but the bottom still is, because only the first ad has come.
      assertEquals(0x9933CC, Emulator.pixel(screen, width - 12, buttonY));
      assertNotEquals(0xCCCCCC, Emulator.pixel(screen, width / 2, 3));
      assertEquals(0x999999, Emulator.pixel(screen, width / 2, height - 2));
      assertTrue(((String) Emulator.get(MoodCanvas.class, "topAdUrl")).startsWith("http://localhost:8090/click?zone=10030"));

      // The fixture cancelled the timer, so a tick is run here by hand to load the bottom ad.
      Emulator.adConfig.tick();
      Emulator.waitFor("the bottom ad", () -> (Integer) Emulator.get(mood, "adCount") == 3);
      mood.paint(screen.getGraphics());
      assertNotEquals(0x999999, Emulator.pixel(screen, width / 2, height - 2));
      assertTrue(((String) Emulator.get(MoodCanvas.class, "bottomAdUrl")).startsWith("http://localhost:8090/click?zone=10030"));

      // With adsReady false the buttons are not drawn. Both fields used for the 160 px case are
      // put back before any assert, so a failure leaves the shared canvas as it was.
      AdState.adsReady = false;
      mood.paint(screen.getGraphics());
      // on a screen 160 px tall, the result's soft keys are drawn over the white bar
      Image small = Image.createImage(width, 160);
      Emulator.set(mood, "screenHeight", 160);
      Emulator.set(mood, "state", 2);
      mood.paint(small.getGraphics());
      Emulator.set(mood, "state", 0);
      Emulator.set(mood, "screenHeight", height);
      AdState.adsReady = true;
      assertNotEquals(0x9933CC, Emulator.pixel(screen, width - 12, buttonY));
      int[] bar = new int[width * 10];
      // These are the bottom 10 rows of the small screen, rows 150 to 159. Any pixel there that is
      // not white was drawn by the soft keys.
      small.getRGB(bar, 0, width, 0, 150, width, 10);
      assertTrue("soft keys drawn", Arrays.stream(bar).anyMatch(rgb -> (rgb & 0xFFFFFF) != 0xFFFFFF));
   }

   @Test
   public void job6_focusedOrTouchedAdsOpenTheirUrls() throws Exception {
      String topUrl = (String) Emulator.get(MoodCanvas.class, "topAdUrl");
      String bottomUrl = (String) Emulator.get(MoodCanvas.class, "bottomAdUrl");
      Emulator.clearUrls();
      mood.keyPressed(-1);
      Image screen = Image.createImage(width, height);
      mood.paint(screen.getGraphics());
      assertEquals(Layout.highlightColor, Emulator.pixel(screen, 0, 1));
      mood.keyPressed(-5);
      assertEquals(topUrl, Emulator.opened());
      // Two presses of the down key pass through the gap between the ads before the bottom ad
      // takes focus, as RulesTest shows.
      mood.keyPressed(-2);
      mood.keyPressed(-2);
      mood.keyPressed(-5);
      assertEquals(bottomUrl, Emulator.opened());
      mood.keyPressed(-3);
      // A touch picks an ad by position: 5 px from the top or 5 px from the bottom.
      mood.pointerPressed(width / 2, 5);
      assertEquals(topUrl, Emulator.opened());
      mood.pointerPressed(width / 2, height - 5);
      assertEquals(bottomUrl, Emulator.opened());
   }

   @Test
   public void job7_endOfAppAdPlaysFullScreenAndOpensOrDismisses() throws Exception {
      Hashtable config = new Hashtable();
      config.put("showAds", "true");
      // Port 8091 serves ads 60% of the screen height. The finally block puts 8090 back even if
      // the wait times out, because later requests share these settings.
      AdConfig.settings.put("adServer", "http://localhost:8091/ad");
      try {
         new VservManager(Emulator.midlet, config).showAtEnd();
         Emulator.waitFor("the ad screen", () -> Emulator.current() == AdCanvas.getInstance());
      } finally {
         AdConfig.settings.put("adServer", "http://localhost:8090/ad");
      }
      AdCanvas ad = AdCanvas.getInstance();
      AdSession session = (AdSession) Emulator.get(ad, "adSession");
      Set<Image> shown = new HashSet<>();
      // The set adds each image only once, so this turns true once every distinct frame has been
      // seen playing.
      Emulator.waitFor("every frame", () -> shown.add(session.getImage()) && shown.size() == session.adSequence.size());
      assertTrue(session.adSequence.size() >= 2);

      Image screen = Image.createImage(ad.getWidth(), ad.getHeight());
      ad.paint(screen.getGraphics());
      assertNotEquals(0xF5F5F5, Emulator.pixel(screen, 0, 0));
      assertEquals(ad.getWidth(), (int) (Integer) Emulator.get(ad, "adWidth"));

      Emulator.clearUrls();
      // A new Command with Visit's label and type is passed, not the one VservManager added.
      ad.commandAction(new Command("Visit", Command.SCREEN, 1), ad);
      assertEquals(session.getUrl(), Emulator.opened());
      assertFalse(AdCanvas.running);
      // RIGHT then FIRE acts like Visit, and LEFT then FIRE below acts like Exit.
      ad.keyPressed(ad.getKeyCode(Canvas.RIGHT));
      ad.keyPressed(ad.getKeyCode(Canvas.FIRE));
      assertEquals(session.getUrl(), Emulator.opened());
      ad.pointerPressed(ad.getWidth() / 2, ad.getHeight() / 2);
      assertEquals(session.getUrl(), Emulator.opened());

      // running is set true again before each dismissal, so each dismissal is seen to clear it.
      AdCanvas.running = true;
      ad.commandAction(new Command("Exit", Command.EXIT, 1), ad);
      assertFalse(AdCanvas.running);
      AdCanvas.running = true;
      ad.keyPressed(ad.getKeyCode(Canvas.LEFT));
      ad.keyPressed(ad.getKeyCode(Canvas.FIRE));
      assertFalse(AdCanvas.running);
      Thread.sleep(300);
      assertTrue(Emulator.urls.isEmpty());
   }
}
