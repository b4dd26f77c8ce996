import javax.microedition.lcdui.Image;

/**
 * The frames of one ad, cut from the server's image with the frames stacked top to bottom, each with
 * its delay in ms.
 */
final class AdSequence {
   private Image[] frames;
   private int[] delays;

   /**
    * delayList holds the delays comma-separated, one per frame.
    */
   AdSequence(Image strip, String delayList) {
      // Frames are commas plus one: "300,500,700" gives 3. A null delayList throws here.
      int count = 1;
      for (int i = delayList.indexOf(','); i >= 0; i = delayList.indexOf(',', i + 1)) {
         count++;
      }
      this.frames = new Image[count];
      this.delays = new int[count];
      int width = strip.getWidth();
      // Integer division: a 61 px strip of 3 frames gives 20 px frames, and the last row is
      // dropped.
      int height = strip.getHeight() / count;
      int start = 0;
      for (int frame = 0; frame < count; ++frame) {
         int end = delayList.indexOf(',', start);
         if (end < 0) {
            end = delayList.length();
         }
         // Each entry must be a plain integer with optional spaces around it; an empty entry
         // throws NumberFormatException.
         this.delays[frame] = Integer.parseInt(delayList.substring(start, end).trim());
         this.frames[frame] = Image.createImage(strip, 0, frame * height, width, height, 0);
         start = end + 1;
      }
   }

   final int size() {
      return this.frames.length;
   }

   final Image itemAt(int i) {
      return this.frames[i];
   }

   final int delayAt(int i) {
      return this.delays[i];
   }
}
