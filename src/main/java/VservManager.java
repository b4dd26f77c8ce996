import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the end-of-app ad: fetches an ad and plays it full screen on the AdCanvas, with Visit and
 * Exit commands.
 */
public final class VservManager implements Runnable {
   private static final Command visitCommand = new Command("Visit", Command.SCREEN, 1);
   private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
   private MIDlet midlet;
   private Hashtable config;

   public VservManager(MIDlet midlet, Hashtable config) {
      this.midlet = midlet;
      this.config = config;
   }

   /**
    * When the config's showAds is true, fetches the ad on its own thread, since fetchAd blocks.
    */
   public final void showAtEnd() {
      // Only the String "true" turns ads on; a missing key or Boolean.TRUE does nothing.
      if ("true".equals(this.config.get("showAds"))) {
         new Thread(this).start();
      }
   }

   public final void run() {
      // With no ad, the current screen stays and no commands are added.
      if (AdCanvas.fetchAd(this.midlet) == null) {
         return;
      }
      AdCanvas canvas = AdCanvas.getInstance();
      canvas.addCommand(visitCommand);
      canvas.addCommand(exitCommand);
      // The canvas handles its own Visit and Exit commands.
      canvas.setCommandListener(canvas);
      AdCanvas.running = true;
      Display.getDisplay(this.midlet).setCurrent(canvas);
      // Playback runs on its own thread, started after the canvas is made current.
      new Thread(canvas).start();
   }
}
