import java.util.Hashtable;
import java.util.Timer;

/**
 * Ad settings (adServer, zoneId) and the 30 s timer that refreshes the mood canvas's ads.
 */
final class AdConfig {
   static Hashtable settings = new Hashtable();
   private MoodCanvas canvas;
   private Timer timer = new Timer();

   AdConfig(MoodCanvas canvas) {
      this.canvas = canvas;
      // The first refresh comes 30 s after construction, then one every 30 s until the timer is
      // cancelled.
      this.timer.schedule(new FrameTask(this), 30000L, 30000L);
   }

   final void tick() {
      this.canvas.refreshAds();
   }
}
