/*
 * Timer task whose every run calls tick on its AdConfig owner.
 */
import java.util.TimerTask;

final class FrameTask extends TimerTask {
   private AdConfig owner;

   public FrameTask(AdConfig owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.tick();
   }
}
