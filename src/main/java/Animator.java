/**
 * Extra repaints for the mood canvas: one every 100 ms, for as long as the app runs.
 */
final class Animator implements Runnable {
   private MoodCanvas canvas;

   public Animator(MoodCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      // Never ends: there is no stop flag, and an interrupt only cuts one sleep short.
      while (true) {
         this.canvas.refresh();
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }
   }
}
