/*
 * Runs a full-screen mood scanner. The user holds the select key or touches the thumb image, and a
 * hold longer than 8 s picks a random mood. The canvas then shows an analyzing message for 40
 * paints, followed by the mood title and wrapped body in the message box. paint itself and the key
 * and pointer handlers move between the idle, analyzing and result codes. A Timer schedules a
 * RepaintTask every 50 ms, and an Animator thread is started. The top and bottom banners start
 * from bundled images and are replaced alternately by AdLoader callbacks in onAdsReceived; up and
 * down move focus between them, and select opens the focused banner's URL.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoodCanvas extends Canvas implements AdListener {
   private Image thumbImage;
   private Image thumbsImage;
   private int screenHeight;
   private int screenWidth;
   /**
    * While pressed, the ray moves 2 px per paint between the thumb's top edge and its bottom edge
    * minus the ray height; rayDown gives the direction.
    */
   private int rayY;
   /* ---------- Mood state ---------- */

   private boolean rayDown = true;
   /**
    * The constructor sets this to centre the thumb vertically, and the ray starts 5 px below it.
    */
   private int thumbTop = 0;

   /**
    * Start of the current hold in ms. paint and pointerReleased compare the elapsed time against
    * pressThreshold (8000 ms).
    */
   public static long lastPressTime;
   private static long lastReleaseTime;
   private static long pressThreshold = 8000L;
   /**
    * pressed drives the ray and slide animations and the long-press check. The select key sets
    * pressedKey, the next paint turns it into pressed, and keyReleased clears both.
    */
   private boolean pressed = false;
   private boolean showMood = false;
   private String moodText = "";

   /**
    * topAdFocused and bottomAdFocused highlight a banner and let select open it. adFocused marks
    * the middle position between them that the up and down keys pass through.
    */
   private boolean topAdFocused;
   private boolean bottomAdFocused;
   private boolean adFocused;

   private static Image topAdImage;
   private static Image bottomAdImage;
   private static Image msgBoxImage;

   private static Image rayImage;       // scanning ray drawn over the thumb

   private static Image tryAgainImage;
   private static Image nextImage;
   private static Image mainImage;
   /**
    * Empty until onAdsReceived supplies a URL for that banner.
    */
   private static String topAdUrl = "";
   private static String bottomAdUrl = "";

   private AdLoader adLoader = null;
   /**
    * Space kept for the bottom banner, used to place the try-again and next icons above it. It
    * starts at the scaled bar height and becomes the received image's height.
    */
   private int bottomAdHeight;
   /**
    * State codes.
    */
   private int idleState = 0;
   private int analyzingState = 1;
   private int resultState = 2;
   /**
    * Starts idle. paint switches idle to analyzing on a long hold, and analyzing to result after
    * 40 paints.
    */
   private int state = 0;

   /**
    * Y of the sliding thumbs image. It starts at the bottom edge and moves 5 px up per paint to
    * the centre while a hold is active and ads are not ready.
    */
   private int barY;
   /**
    * Counts paints spent in the analyzing state; reset to 0 on leaving it.
    */
   private int frameCount = 0;
   private int textY;
   private Font font;
   private Timer timer;
   private String[] moodLines;
   private int pressedKey = -1;
   /**
    * Number of ad callbacks so far plus one: odd values fill the top banner, even values the
    * bottom.
    */
   private int adCount = 1;


   public MoodCanvas() {
      setFullScreenMode(true);
      screenHeight = getHeight();
      screenWidth = getWidth();
      barY = screenHeight;
      adLoader = new AdLoader(SMSMidlet.midlet, 10030, screenWidth, screenHeight, AdConfig.settings, this);
      int adBarHeight = Layout.scale(screenHeight, 10);
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);


      try {
         thumbImage = Image.createImage("/thumb.png");
         thumbsImage = Image.createImage("/thumbs.png");
         rayImage = Image.createImage("/ray.png");
         msgBoxImage = Image.createImage("/msg-box.png");
         tryAgainImage = Image.createImage("/try-again.png");
         nextImage = Image.createImage("/next.png");
         mainImage = Image.createImage("/main.png");

         // Screens under 240 wide or 320 tall get every artwork rescaled. Larger screens only set
         // the message box width to screenWidth - 20.
         if (screenHeight < 320 || screenWidth < 240) {
            mainImage = Layout.scale(mainImage, screenWidth, screenHeight);
            thumbImage = Layout.scale(thumbImage, Layout.scale(screenWidth, 33), Layout.scale(screenHeight, 50));
            thumbsImage = Layout.scale(thumbsImage, Layout.scale(screenWidth, 41), Layout.scale(screenHeight, 31));
            msgBoxImage = Layout.scale(msgBoxImage, screenWidth - 20, Layout.scale(screenHeight, 62));
            nextImage = Layout.scale(nextImage, Layout.scale(screenWidth, 41), Layout.scale(screenHeight, 13));
            tryAgainImage = Layout.scale(tryAgainImage, Layout.scale(screenWidth, 41), Layout.scale(screenHeight, 13));

         } else {
            msgBoxImage = Layout.scale(msgBoxImage, screenWidth - 20, msgBoxImage.getHeight());
         }

         topAdImage = Image.createImage("/topadd.png");
         topAdImage = Layout.scale(topAdImage, screenWidth - 40, adBarHeight);
         bottomAdHeight = adBarHeight;
         bottomAdImage = Image.createImage("/bottamad.png");
         bottomAdImage = Layout.scale(bottomAdImage, screenWidth - 40, adBarHeight);


         if (timer == null) {
            timer = new Timer();
            timer.schedule(new RepaintTask(this), 0L, 50L);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }

      // Needs thumbImage loaded above; the ray's start is placed relative to the thumb's top.
      thumbTop = screenHeight / 2 - thumbImage.getHeight() / 2;
      rayY = thumbTop + 5;

      adLoader.load();

      new Thread(new Animator(this)).start();
   }

   // ============================================================
   // RANDOM MOOD SELECTION (0–8)
   // ============================================================
   private static int randomIndex(int min, int max) {
      Random random = new Random();
      // Example: nextInt gives -25, abs gives 25, and 25 % (9 - 0) is 7, so randomIndex(0, 9)
      // returns 7. Results run from min to max - 1.
      int value = Math.abs(random.nextInt());
      return min + (value % (max - min));
   }

   // ============================================================
   // PAINT
   // ============================================================
   protected final void paint(Graphics g) {

      g.setColor(0xFFFFFF);
      g.fillRect(0, 0,screenWidth,screenHeight);
      g.drawImage(msgBoxImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(msgBoxImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      g.setFont(font);
      if(state == idleState) {

         // ======= DRAW THUMB IMAGE =======
         if (pressedKey != -1){
            // A held select key becomes an active hold here, on the next paint.
            pressed = true;
         }
         if (thumbImage != null) {
            g.drawImage(thumbImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         // The sliding thumbs image shows only while ads are not ready, and it stops at the screen
         // centre.
         if (!AdState.adsReady && pressed) {
            g.drawImage(thumbsImage, screenWidth / 2, barY, Graphics.HCENTER | Graphics.VCENTER);
            if (barY > screenHeight / 2) {
               barY -= 5;
            } else {
               barY = screenHeight / 2;
            }
         }

         g.setColor(0xFFFFFF);
         g.drawImage(rayImage, screenWidth / 2, rayY, Graphics.TOP | Graphics.HCENTER);




         if (pressed) {
            if (rayDown) {
               rayY += 2; // move downward
               // Turn points: the ray turns up when it reaches the thumb's bottom minus the ray
               // height, and turns down when it reaches the thumb's top.
               if (rayY >= (screenHeight / 2) + (thumbImage.getHeight() / 2 - rayImage.getHeight())) {
                  rayDown = false;
               }
            } else {
               rayY -= 2; // move upward
               if (rayY <= (screenHeight / 2) - (thumbImage.getHeight() / 2)) {
                  rayDown = true;
               }
            }
         }

         // ======= SHOW MOOD TEXT OVER IMAGE =======
         if (showMood) {
            g.setColor(0x000000);
            g.drawString(moodText, (screenWidth / 2), (screenHeight / 2), Graphics.TOP | Graphics.HCENTER);
         }

         // ======= LONG PRESS DETECTED =======
         if (pressed) {
            // This long-press check runs on every repaint while a key or touch is held. A hold
            // longer than 8 s moves to the analyzing state without waiting for the release.
            long now = System.currentTimeMillis();

            if (now - lastPressTime > pressThreshold) {

               System.out.println(" obeservTime Anylyse Mood  ");

               showMood = true;

               // One index, 0 to 8, picks both the title and the body, so they belong to the same
               // mood; the body is wrapped to screenWidth - 50.
               int i = randomIndex(0, 9);
               moodText = Layout.moodTexts[i];
               moodLines = Layout.wrap(Layout.moodBodies[i], font, screenWidth - 50);
               // Switching to analyzing here means a later pointerReleased sees a non-idle state
               // and does not pick a second mood.
               state = analyzingState;

               System.out.println(" Mood Text " + moodText);
            }
         }
      }else if( state == analyzingState ) {

         g.setColor(0x0);
         if(screenHeight > 160){
            g.drawString("Analyze Your Mood...", screenWidth/2, screenHeight/2, Graphics.TOP|Graphics.HCENTER);
         }
         else{
            g.drawString("Analyze Your ", screenWidth/2, screenHeight/2, Graphics.TOP|Graphics.HCENTER);
            g.drawString("Mood...", screenWidth/2, screenHeight/2 + font.getHeight() + 2, Graphics.TOP|Graphics.HCENTER);
         }

         frameCount++;
         // Analyzing lasts 40 paints, for example 2 s at one paint every 50 ms, then moves to
         // result.
         if(frameCount == 40) {
            state = resultState;
            frameCount = 0;
         }
      }else if (state == resultState) {

         g.setColor(0x0);
         // The title sits 10 px below the message box top. Example: screenHeight 320 and box
         // height 200 give h = 160 - 100 + 10 = 70, and on that tall screen the body starts at 80
         // plus the font height.
         int h = ((screenHeight / 2) - msgBoxImage.getHeight()/2) + 10;
         g.drawString(moodText,screenWidth/2, h, Graphics.TOP|Graphics.HCENTER);

         if(screenHeight > 160){
            textY = h + 10 + font.getHeight();
         }else{
            textY = h + 1 + font.getHeight();
         }
         // moodLines is always set in the same step that enters analyzing, so it exists by the
         // time result is drawn.
         drawMoodLines(g);
      }


      // With ads ready, image buttons sit above the bottom banner, and try again appears only in
      // result. Otherwise a white soft-key bar with text labels is drawn, and the banner is lifted
      // above it.
      if (AdState.adsReady) {
         if(state == resultState) {
            g.drawImage(tryAgainImage,10,screenHeight - (bottomAdHeight + 5), Graphics.BOTTOM|Graphics.LEFT);
         }
         g.drawImage(nextImage,screenWidth - 10,screenHeight - (bottomAdHeight + 5), Graphics.BOTTOM|Graphics.RIGHT);
         drawBottomAd(g,0);
      }
      else {
         g.setColor(0xFFFFFF);
         g.fillRect(0,(screenHeight - (font.getHeight() + 4)),screenWidth,font.getHeight() + 5);
         if(screenHeight > 160) {
               g.setColor(0x000000);
               g.drawLine(0, (screenHeight - (font.getHeight() + 3)),
                       screenWidth, (screenHeight - (font.getHeight() + 3)));
            }
         g.setColor(0x000000);
         if (state == resultState) {
            g.drawString("Restart",0,screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            // On screens 160 px or shorter, Back appears only in the result state; taller screens
            // always show it.
            if (screenHeight <= 160) {
               g.drawString("Back", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
         }
            if(screenHeight > 160) {
               g.drawString("Back", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
            drawBottomAd(g,font.getHeight() + 4);
         }

      // Drawn last so the top banner and its highlight stay over everything else.
      if(topAdImage != null) {
         if (topAdFocused) {
            g.setColor(Layout.highlightColor);
            g.fillRect(0, 0, screenWidth, topAdImage.getHeight() + 5);// focus highlight
         }
         g.drawImage(topAdImage, screenWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * Draws each wrapped line centred, starting at textY. Each line sits 2 px below the running y,
    * and the gap between lines is 2 px on tall screens and 1 px on short ones.
    */
   private void drawMoodLines(Graphics g) {
      int currentY = textY;
      for (int i = 0; i < moodLines.length; i++) {
         g.drawString(moodLines[i], screenWidth / 2, currentY + 2, Graphics.HCENTER | Graphics.TOP);

         if (screenHeight > 160) {
            currentY += font.getHeight() + 2; // increase gap between lines
         } else {
            currentY += font.getHeight() + 1;
         }
      }
   }

   /**
    * The bottom ad is only drawn on screens taller than 160 px. The y offset lifts it above the
    * soft-key bar.
    */
   private void drawBottomAd(Graphics g,int y) {
      if (bottomAdImage != null && screenHeight > 160) {
         // The highlight band covers the image plus 2 px above and below its lifted position.
         if (bottomAdFocused) {
            g.setColor(Layout.highlightColor);
            g.fillRect(0, (screenHeight - (bottomAdImage.getHeight() + 2 + y)), screenWidth, bottomAdImage.getHeight() + 4);
         }
         g.drawImage(bottomAdImage, screenWidth / 2,
                 screenHeight - y,
                 Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   // ============================================================
   // KEYS
   // ============================================================
   protected final void keyPressed(int keyCode) {

      // raw key codes: -1 up, -2 down, -3/-4 sideways, -5 select, -6/-7 soft keys
      switch (keyCode) {

         // Select opens the focused banner's URL if one is focused; otherwise it starts a hold
         // timed from now.
         case -5:
            if(topAdFocused) {
               SMSMidlet.midlet.iOpenUrl(topAdUrl);
               break;
            }
            if(bottomAdFocused){
               SMSMidlet.midlet.iOpenUrl(bottomAdUrl);
               break;
            }

            pressedKey = 1;
            showMood = false;
            lastPressTime = System.currentTimeMillis();
            break;

         // Sideways keys drop top and bottom focus but leave adFocused unchanged.
         case -4:
         case -3:
            topAdFocused = false;
            bottomAdFocused = false;
            break;

         // Down moves top focus to the middle position; every other state lands on the bottom
         // banner.
         case -2:
            if(topAdFocused){
               adFocused = true;
               topAdFocused = false;
               bottomAdFocused = false;
            }else if(adFocused){
               adFocused = false;
               topAdFocused = false;
               bottomAdFocused = true;
            }else if(bottomAdFocused){
               adFocused = false;
               topAdFocused = false;
               bottomAdFocused = true;
            }else{
               adFocused = false;
               topAdFocused = false;
               bottomAdFocused = true;
            }
            break;

         // Up moves bottom focus to the middle position; every other state lands on the top
         // banner.
         case -1:
            if(topAdFocused){
               adFocused = false;
               topAdFocused = true;
               bottomAdFocused = false;
            }else if(adFocused){
               adFocused = false;
               topAdFocused = true;
               bottomAdFocused = false;
            }else if(bottomAdFocused){
               adFocused = true;
               topAdFocused = false;
               bottomAdFocused = false;
            }else{
               adFocused = false;
               topAdFocused = true;
               bottomAdFocused = false;
            }
            break;

         // The left soft key returns to idle and hides the mood. The right soft key also returns
         // to idle and hands over to the main canvas.
         case -6:
            showMood = false;
            state = idleState;
            break;

         case -7:
            state = idleState;
            SMSMidlet.midlet.callMainCanvas();
            break;

      }
      repaint();
   }

   // ============================================================
   // KEY RELEASE
   // ============================================================
   protected final void keyReleased(int keyCode) {
      super.keyReleased(keyCode);


      // Any key release ends the hold and resets the slide, so the next hold starts it from the
      // bottom again.
      pressedKey = -1;
      pressed = false;
      barY = screenHeight;
      repaint();
   }

   // ============================================================
   // POINTER
   // ============================================================
   protected final void pointerPressed(int x, int y) {
      System.out.println("pointerPressed x " + x + " y " + y);
      // A press inside the thumb's inclusive bounds starts a hold. A press anywhere still resets
      // lastPressTime and hides the mood.
      if (y >= (screenHeight / 2) - (thumbImage.getHeight() / 2) && y <= (screenHeight / 2)
          + (thumbImage.getHeight() / 2)) {
         if (x >= (screenWidth / 2) - (thumbImage.getWidth() / 2) && x <= (screenWidth / 2)
             + (thumbImage.getWidth() / 2)) {
            pressed = true;
         }
      }
      showMood = false;
      lastPressTime = System.currentTimeMillis();

      int iconX = 10;
      // Both icons share this y band, placed bottomAdHeight + 5 above the bottom edge where paint
      // anchors them; the bounds here are exclusive.
      int iconY = screenHeight - (bottomAdHeight + 5 + (tryAgainImage.getHeight()));

      // On try again
      if(x > iconX &&
              x < iconX + (tryAgainImage.getWidth()) &&
              y > iconY &&
              y < iconY + (tryAgainImage.getHeight())) {
         System.out.println("Touch retry");
         state = idleState;
      }
      // The next icon is right-aligned 10 px from the edge, so its left x is screenWidth - 10 -
      // its width.
      iconX = screenWidth - ((10 + nextImage.getWidth()));
      // On back page
      if(x > iconX &&
              x < iconX + nextImage.getWidth() &&
              y > iconY &&
              y < iconY + (tryAgainImage.getHeight())) {
         System.out.println("Touch back");
         state = idleState;
         SMSMidlet.midlet.callMainCanvas();
      }

      // Touch on top Ad
      if(topAdImage != null) {
         // The top banner is hit between y 1 and its height, across its centred width.
         if (y > 1 &&
             y < (topAdImage.getHeight()) &&
             x > (screenWidth / 2) - (topAdImage.getWidth() / 2) &&
             x < (screenWidth / 2) + (topAdImage.getWidth() / 2)) {
            SMSMidlet.midlet.iOpenUrl(topAdUrl);
         }
      }

      // Touch on bottom Ad
      if(bottomAdImage != null) {
         // The bottom banner's hit area is the image's height at the very bottom of the screen.
         if (y > screenHeight - (bottomAdImage.getHeight()) &&
             y < screenHeight &&
             x > (screenWidth / 2) - (bottomAdImage.getWidth() / 2) &&
             x < (screenWidth / 2) + (bottomAdImage.getWidth() / 2) &&
             x < screenWidth) {
            SMSMidlet.midlet.iOpenUrl(bottomAdUrl);
         }
      }
      repaint();
   }

   protected final void pointerReleased(int x, int y) {

      System.out.println("pointerReleased x " + x + " y " + y);
      pressed = false;
      // lastPressTime is 0 until the first press, so a release before any press times nothing.
      // Example: 9000 ms between press and release exceeds 8000 and picks a mood if the state is
      // still idle.
      if (lastPressTime > 0) {

         lastReleaseTime = System.currentTimeMillis();
         long totalTime = lastReleaseTime - lastPressTime;
         System.out.println(" TotalPressesTime " + totalTime);
         if (totalTime > pressThreshold && state == idleState) {

            System.out.println("  Anylyse Mood  ");
            showMood = true;

            int i = randomIndex(0, 9);
            moodText = Layout.moodTexts[i];
            moodLines = Layout.wrap(Layout.moodBodies[i], font, screenWidth - 50);
            state = analyzingState;
            System.out.println(" Mood Text " + moodText);

         } else {
            System.out.println("  Less Time  ");
         }
      }
      repaint();
   }

   protected final void pointerDragged(int x, int y) {
      System.out.println("pointerDragged x " + x + " y " + y);
      // Dragging onto the thumb starts the hold animations but does not reset lastPressTime, so
      // the hold is still timed from the original press.
      if (y >= (screenHeight / 2) - (thumbImage.getHeight() / 2) && y <= (screenHeight / 2)
          + (thumbImage.getHeight() / 2)) {
         if (x >= (screenWidth / 2) - (thumbImage.getWidth() / 2) && x <= (screenWidth / 2)
             + (thumbImage.getWidth() / 2)) {
            pressed = true;
         }
      }
      repaint();
   }

   /**
    * Public repaint hook for code outside the canvas.
    */
   public final void refresh() {
      repaint();
   }

   final void refreshAds() {
      // Asks the loader again; results arrive through onAdsReceived.
      adLoader.load();
   }

   public final void onAdsReceived(Vector vector) {
      try {
         System.out.println("adsReceived "+vector);
         // Needs an Image at index 0 and a URL String at index 1; null or shorter vectors change
         // no banner.
         if(vector != null && vector.size() >= 2){
            // Example: the first callback (adCount 1) fills the top banner, the second (2) the
            // bottom, and the third (3) the top again.
            if(adCount % 2 != 0) {
               topAdImage = (Image) vector.elementAt(0);
               topAdImage.getHeight();
               topAdUrl = (String) vector.elementAt(1);
               System.out.println("topAddURL recive "+topAdUrl);
            }else{
               bottomAdImage = (Image) vector.elementAt(0);
               bottomAdHeight = bottomAdImage.getHeight();
               bottomAdUrl = (String) vector.elementAt(1);
               System.out.println("bottomAddURL recive "+bottomAdUrl);
            }
         }
         repaint();
         // Incremented even for null or short vectors. An exception earlier in the block skips the
         // increment.
         adCount++;
      } catch (Exception e) {

      }
   }


}
