/*
 * Builds both screens and the ad timer once, shows the start screen, and opens URLs for the
 * canvases, which reach it through the static midlet field.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The app's MIDlet: starts on the main canvas, moves to the mood canvas and opens ad URLs.
 */
public final class SMSMidlet extends MIDlet {
   static SMSMidlet midlet;
   private MainCanvas mainCanvas;
   private MoodCanvas moodCanvas;
   private AdConfig adConfig;

   protected final void startApp() {
      // A later startApp, as after a pause, returns here, so the screens and a second ad timer are
      // not made again.
      if (midlet != null) {
         return;
      }
      // Set before the canvases are built so that their key and touch handlers can reach it.
      midlet = this;
      // Hashtable rejects a null value, so the JAD must give Ad-Server.
      AdConfig.settings.put("adServer", getAppProperty("Ad-Server"));
      mainCanvas = new MainCanvas();
      moodCanvas = new MoodCanvas();
      adConfig = new AdConfig(moodCanvas);
      callMainCanvas();
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   final void callMainCanvas() {
      Display.getDisplay(this).setCurrent(mainCanvas);
   }

   final void callMoodCanvas() {
      Display.getDisplay(this).setCurrent(moodCanvas);
   }

   final void iOpenUrl(String url) {
      try {
         platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }
}
