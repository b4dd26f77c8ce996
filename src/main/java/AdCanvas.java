/*
 * Shows one full-screen ad canvas and hands the ad's data back to a caller. fetchAd stores the
 * MIDlet, starts an AdSession sized to the screen and blocks on a shared lock until wakeWaiter
 * releases it, then returns the result vector or null. While the canvas is shown, paint draws the
 * session's current image and stretches tall images to the screen. A tap inside the image, the
 * SCREEN command, or FIRE after RIGHT opens the session URL through launchAd, while EXIT or any
 * other FIRE closes the display. run repaints until finished is set, then cycles the session's
 * frame sequence while running stays true.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdCanvas extends Canvas implements Runnable, CommandListener {
   /**
    * Created eagerly, so the constructor's screen-size read happens when the class loads;
    * getInstance builds a new one only if this has become null.
    */
   private static AdCanvas instance = new AdCanvas();
   /**
    * The screen size is static and written by the constructor, so every instance shares the size
    * read at creation. fetchAd passes it to the session, and paint scales to it.
    */
   private static int screenWidth;
   private static int screenHeight;
   protected static MIDlet midlet;
   private AdSession adSession;
   /**
    * Monitor shared by fetchAd's wait and wakeWaiter's notify, so the waiting flag is read and
    * cleared under the same lock.
    */
   private static Object lock = new Object();
   private int pointerX;
   private int pointerY;
   private Image adImage;
   /**
    * Every fetchAd call replaces this with a new two-slot vector and returns it to that caller
    * once the wait ends.
    */
   protected Vector adResult;
   private int adWidth;
   private int adHeight;
   private int adX;
   private int adY;
   private static boolean waiting = false;
   /**
    * finished ends run's repaint loop, and running keeps run's frame loop going; launchAd and
    * dismiss clear running.
    */
   static boolean finished = false;
   static boolean running = false;
   /**
    * Last horizontal choice: 1 after RIGHT, 2 after LEFT, 0 before either. keyPressed reads it on
    * FIRE.
    */
   private int keyAction;
   static Hashtable configHashTable;

   private AdCanvas() {
      screenWidth = getWidth();
      screenHeight = getHeight();
   }

   /**
    * Blocks the calling thread until wakeWaiter() notifies the lock, with no timeout because
    * timeout is -1. It should not be called on the UI thread. The waiting flag is set before the
    * session starts and cleared by wakeWaiter(), so a notify that arrives before the wait starts
    * is not lost.
    */
   public static Vector fetchAd(MIDlet owner) {
      try {
         midlet = owner;
         AdCanvas canvas = getInstance();
         canvas.adResult = new Vector(2);
         // Reset before the session starts, so a previous ad's finished flag cannot end run's
         // first phase early.
         finished = false;

         canvas.adSession = new AdSession(midlet, screenWidth, screenHeight);
         waiting = true;
         canvas.adSession.start(false);

         // block until the ad session signals through wakeWaiter()
         long timeout = -1L;
         synchronized (lock) {
            try {
               if (timeout > 0L) {
                  lock.wait(timeout);
               } else {
                  while (waiting) {
                     lock.wait();
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Only statuses 0 and 3 count as success. Any other status, including the 1 set by a
         // failing worker, gives the caller null.
         if (canvas.adSession.getStatus() != 0 && canvas.adSession.getStatus() != 3) {
            return null;
         }

         return canvas.adResult;
      } catch (Exception e) {
         return null;
      }
   }

   static AdCanvas getInstance() {
      if (instance != null) {
         return instance;
      } else {
         instance = new AdCanvas();
         return instance;
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Commands of any other type are ignored.
      if (command.getCommandType() == Command.SCREEN) {
         this.launchAd();
      } else if (command.getCommandType() == Command.EXIT) {
         dismiss();
      }

   }

   private void launchAd() {
      // Cleared first so run's frame loop stops after its current pass, whether or not the URL
      // opens.
      running = false;
      String url = this.adSession.getUrl();

      try {
         // A true result from platformRequest leads to building a configuration table and showing
         // the manager's end screen; false closes the display instead.
         boolean opened = midlet.platformRequest(url);
         if (opened) {
            // Each successful launch stores a new table in the static field, replacing any earlier
            // one.
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdTemplate", "staticAd_end.txt");
            configHashTable.put("showAds", "true");
            VservManager manager = new VservManager(midlet, configHashTable);
            manager.showAtEnd();
         } else {
            closeDisplay();
         }
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }

   }

   private static void dismiss() {
      running = false;
      closeDisplay();
   }

   protected static void wakeWaiter() {
      synchronized (lock) {
         // Clearing waiting after notify still reaches the woken thread: it cannot return from
         // wait until this block releases the lock, and its loop then rechecks waiting. notify
         // wakes only one waiter.
         try {
            lock.notify();
            waiting = false;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void pointerDragged(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      this.repaint();
   }

   public final void paint(Graphics graphics) {
      // The incoming clip is saved here and restored at the end, because the full-screen fill
      // below widens it.
      int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
      // a light grey background
      graphics.setColor(0xF5F5F5);
      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if (null != this.adSession) {
         this.adImage = this.adSession.getImage();
         if (null != this.adImage) {
            this.adWidth = this.adImage.getWidth();
            this.adHeight = this.adImage.getHeight();
            Image image;
            // Images 100 px tall or less are drawn at native size, centred. Taller ones are
            // stretched to exactly screenWidth by screenHeight.
            if (this.adHeight > 100) {
               // stretch the ad to the full screen, first horizontally, then vertically
               Image source = this.adImage;
               int sourceWidth = source.getWidth();
               int sourceHeight = source.getHeight();
               Image wide = Image.createImage(screenWidth, sourceHeight);
               Graphics wideGraphics = wide.getGraphics();
               // The step is a 16.16 fixed-point source step per target column, and offset starts
               // at half a step for nearest-pixel sampling; each one-column clip shows source
               // column offset>>16. Example: a source 120 wide on a screen 240 wide gives step
               // 32768, and offsets 16384, 49152 and 81920 give source columns 0, 0 and 1, so each
               // source column is doubled.
               int step = (sourceWidth << 16) / screenWidth;
               int offset = step / 2;

               for (int column = 0; column < screenWidth; ++column) {
                  wideGraphics.setClip(column, 0, 1, sourceHeight);
                  wideGraphics.drawImage(source, column - (offset >> 16), 0, Graphics.LEFT | Graphics.TOP);
                  offset += step;
               }

               Image full = Image.createImage(screenWidth, screenHeight);
               Graphics fullGraphics = full.getGraphics();
               // The same scheme runs vertically, sampling rows of the already widened image into
               // the full-screen one.
               step = (sourceHeight << 16) / screenHeight;
               offset = step / 2;

               for (int row = 0; row < screenHeight; ++row) {
                  fullGraphics.setClip(0, row, screenWidth, 1);
                  fullGraphics.drawImage(wide, 0, row - (offset >> 16), Graphics.LEFT | Graphics.TOP);
                  offset += step;
               }

               image = full;
               this.adWidth = image.getWidth();
               this.adHeight = image.getHeight();
            } else {
               image = this.adImage;
            }

            // adX and adY give the drawn rectangle used for hit-testing in pointerPressed.
            this.adX = (screenWidth - this.adWidth) / 2;
            this.adY = (screenHeight - this.adHeight) / 2;
            graphics.drawImage(image, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
         } else {
            // A session with no image closes the display instead of leaving an empty canvas.
            closeDisplay();
         }
      }

      graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   protected final void pointerPressed(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      // Bounds are inclusive on all four edges. A hit opens the ad; anything else just repaints.
      if (this.pointerX >= this.adX && this.pointerX <= this.adX + this.adWidth && this.pointerY >= this.adY
          && this.pointerY <= this.adY + this.adHeight) {
         this.launchAd();
      }

      this.repaint();
   }

   protected final void pointerReleased(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      this.repaint();
   }

   protected final void keyReleased(int keyCode) {
   }

   protected final void keyPressed(int keyCode) {
      // FIRE opens the ad only after RIGHT was last chosen. Otherwise FIRE dismisses the canvas.
      switch (this.getGameAction(keyCode)) {
         case Canvas.LEFT:
            this.keyAction = 2;
            break;
         case Canvas.RIGHT:
            this.keyAction = 1;
            break;
         case Canvas.FIRE:
            if (this.keyAction == 1) {
               this.launchAd();
            } else {
               dismiss();
            }
      }

      this.repaint();
   }

   private static void closeDisplay() {
      // Shared exit path for dismiss, a refused launch and a missing image; it sets the MIDlet's
      // current displayable to null.
      Display.getDisplay(midlet).setCurrent(null);
   }

   public final void run() {
      // Until finished is set, this repaints every 50 ms. Then the frame sequence below plays.
      while (!finished) {
         try {
            this.repaint();
            synchronized (this) {
               // Waits on the canvas's own monitor for 50 ms rather than sleeping, so a notify on
               // this object would cut the delay short.
               this.wait(50L);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      // Without a session image there is nothing to animate, so the thread ends after the first
      // phase.
      if (this.adSession == null || null == this.adSession.getImage()) {
         return;
      }

      // running is checked only after a whole pass through the sequence, so clearing it stops
      // playback at the end of the current pass.
      while (running) {
         int frameCount = this.adSession.adSequence.size();

         for (int frame = 0; frame < frameCount; ++frame) {
            this.adSession.show(this.adSession.adSequence.itemAt(frame));
            int delay = this.adSession.adSequence.delayAt(frame);
            this.repaint();
            // serviceRepaints forces each frame to be painted before that frame's delay starts, so
            // consecutive frames are not merged into one paint.
            this.serviceRepaints();

            try {
               Thread.sleep(delay);
            } catch (Exception e) {
            }
         }
      }

   }
}
