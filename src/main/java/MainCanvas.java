/*
 * Start screen that paints one image scaled to the whole screen and, on any key or touch, asks the
 * shared SMSMidlet to show the mood screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start screen: /main.png over the whole screen. Any key or touch opens the mood screen.
 */
public final class MainCanvas extends Canvas {
   private Image mainImage;

   public MainCanvas() {
      setFullScreenMode(true);
      try {
         // Full-screen mode is set first so that getWidth and getHeight give the size the image is
         // scaled to. A failed load leaves mainImage null, so paint draws nothing.
         mainImage = Layout.scale(Image.createImage("/main.png"), getWidth(), getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   protected final void paint(Graphics g) {
      if (mainImage != null) {
         g.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
   }

   protected final void keyPressed(int keyCode) {
      SMSMidlet.midlet.callMoodCanvas();
   }

   protected final void pointerPressed(int x, int y) {
      SMSMidlet.midlet.callMoodCanvas();
   }
}
