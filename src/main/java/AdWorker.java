/**
 * Background thread that drives an AdSession to completion: it sets mode 1 for a false flag or 2
 * for true, then calls finish. A failure sets status 1 and wakes fetchAd.
 */
final class AdWorker extends Thread {
   private final boolean mode;
   private final AdSession session;

   AdWorker(AdSession session, boolean mode) {
      this.session = session;
      this.mode = mode;
   }

   public final void run() {
      try {
         if (!this.mode) {
            this.session.setMode(1);
         } else {
            this.session.setMode(2);
         }

         this.session.finish(this.mode);
      } catch (Exception e) {
         e.printStackTrace();
         this.session.setStatus(1);
         AdCanvas.wakeWaiter();
      }

   }
}
