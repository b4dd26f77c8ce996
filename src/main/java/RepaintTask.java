import java.util.TimerTask;

/**
 * Timer task that repaints the mood canvas on each tick.
 */
final class RepaintTask extends TimerTask {
   private MoodCanvas canvas;

   public RepaintTask(MoodCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      // Runs on the Timer's thread, not the display thread.
      this.canvas.refresh();
   }
}
