import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Sizing, scaling and text wrapping for the canvases, and the mood texts.
 */
final class Layout {
   /** Colour of the band behind a focused ad. */
   static int highlightColor = 0x66CCFF;

   /** Mood titles. moodBodies holds each one's text at the same index. */
   static String[] moodTexts = {
      "Happy",
      "Calm",
      "Excited",
      "Romantic",
      "Sleepy",
      "Angry",
      "Thoughtful",
      "Confident",
      "Lonely"
   };

   /**
    * Must keep the length and order of moodTexts; the tests pair each body with its title by
    * index.
    */
   static String[] moodBodies = {
      "Your thumb is glowing. Share the smile with someone today.",
      "You are at peace with the world. Enjoy the quiet while it lasts.",
      "Something big is on its way, and you can feel it coming.",
      "Love is in the air. Maybe it is time to send that message.",
      "Your battery is low. A short nap would do you good.",
      "Take a deep breath and count to ten before you answer anyone.",
      "Your mind is busy with big questions. Write your ideas down.",
      "Nothing can stop you today. Go for what you want.",
      "You miss your friends. Give one of them a call."
   };

   /**
    * Returns percent of size.
    */
   static int scale(int size, int percent) {
      // Integer maths truncates: scale(220, 10) is 22 and scale(25, 10) is 2. A size * percent
      // above Integer.MAX_VALUE overflows.
      return size * percent / 100;
   }

   /**
    * Resizes an image to width x height with nearest-neighbour sampling, keeping its alpha.
    */
   static Image scale(Image source, int width, int height) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      int[] sourcePixels = new int[sourceWidth * sourceHeight];
      source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
      int[] pixels = new int[width * height];
      for (int y = 0; y < height; ++y) {
         // Gives the offset of the sampled source row. Scaling 2 rows up to 6 maps rows 0-2 to row
         // 0 and rows 3-5 to row 1.
         int row = y * sourceHeight / height * sourceWidth;
         for (int x = 0; x < width; ++x) {
            // x * sourceWidth / width stays below sourceWidth, so sampling never runs past the
            // row.
            pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
         }
      }
      // The sampled ARGB values are copied unchanged, and true keeps their alpha.
      return Image.createRGBImage(pixels, width, height, true);
   }

   /**
    * Greedy word wrap into lines no wider than width. A word wider than width stands alone on its
    * line.
    */
   static String[] wrap(String text, Font font, int width) {
      Vector lines = new Vector();
      String line = "";
      int start = 0;
      // Empty text gives an empty array. Runs of spaces give empty words, which are skipped below.
      while (start < text.length()) {
         int end = text.indexOf(' ', start);
         if (end < 0) {
            end = text.length();
         }
         String word = text.substring(start, end);
         start = end + 1;
         if (word.length() == 0) {
            continue;
         }
         // The first word on a line is taken without being measured, so a word that is too wide
         // still gets a line of its own.
         String joined = line + " " + word;
         if (line.length() == 0) {
            line = word;
         } else if (font.stringWidth(joined) > width) {
            lines.addElement(line);
            line = word;
         } else {
            line = joined;
         }
      }
      // Adds the last line; text made only of spaces adds nothing.
      if (line.length() > 0) {
         lines.addElement(line);
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
