import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One ad request to the ad server. The answer is one image with the ad's frames stacked top to
 * bottom, with the click URL in X-Ad-Click and the frames' delays in X-Ad-Delays.
 */
final class AdSession {
   AdSequence adSequence;
   private int width;
   private int height;
   private int mode;
   /**
    * Stays -1 until a request succeeds; finish sets it to 0.
    */
   private int status = -1;
   private Image image;
   private String url;

   AdSession(MIDlet midlet, int width, int height) {
      this.width = width;
      this.height = height;
   }

   final void start(boolean mode) {
      new AdWorker(this, mode).start();
   }

   final void setMode(int mode) {
      this.mode = mode;
   }

   final void setStatus(int status) {
      this.status = status;
   }

   /**
    * Requests the ad and, on a 200 answer, hands [first frame, click URL] to the AdCanvas and wakes
    * its waiter. Any other answer throws.
    */
   final void finish(boolean mode) throws IOException {
      // Gives adServer?zone=Z&w=W&h=H&mode=M. A setting that is missing from the table is written
      // as the text "null".
      String request = AdConfig.settings.get("adServer") + "?zone=" + AdConfig.settings.get("zoneId") + "&w="
         + this.width + "&h=" + this.height + "&mode=" + this.mode;
      HttpConnection connection = (HttpConnection) Connector.open(request);
      try {
         // A non-200 answer throws before anything is read, so adResult, status and the waiter are
         // left untouched.
         if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("ad server answered " + connection.getResponseCode());
         }
         InputStream in = connection.openInputStream();
         Image strip = Image.createImage(in);
         in.close();
         this.adSequence = new AdSequence(strip, connection.getHeaderField("X-Ad-Delays"));
         // Starts on frame 0, so getImage has a frame as soon as the request ends.
         this.show(this.adSequence.itemAt(0));
         this.url = connection.getHeaderField("X-Ad-Click");
      } finally {
         connection.close();
      }
      // This is reached only after a 200 answer and after the connection is closed. The image goes
      // in first and the URL second, the order AdListener expects.
      Vector result = AdCanvas.getInstance().adResult;
      result.addElement(this.image);
      result.addElement(this.url);
      this.status = 0;
      // finished is set before the wake, so a woken waiter finds it set.
      AdCanvas.finished = true;
      AdCanvas.wakeWaiter();
   }

   final void show(Image frame) {
      this.image = frame;
   }

   final int getStatus() {
      return this.status;
   }

   final String getUrl() {
      return this.url;
   }

   final Image getImage() {
      return this.image;
   }
}
