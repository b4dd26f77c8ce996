import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Loads an ad for one zone on its own thread, since AdCanvas.fetchAd blocks, and hands the result to
 * its listener.
 */
final class AdLoader implements Runnable {
   private MIDlet midlet;
   private AdListener listener;

   AdLoader(MIDlet midlet, int zoneId, int width, int height, Hashtable settings, AdListener listener) {
      this.midlet = midlet;
      this.listener = listener;
      // AdSession reads zoneId from AdConfig.settings, so the zone reaches the request only when
      // settings is that table.
      settings.put("zoneId", String.valueOf(zoneId));
   }

   final void load() {
      new Thread(this).start();
   }

   public final void run() {
      Vector ads = AdCanvas.fetchAd(this.midlet);
      // A failed load leaves adsReady as it was; nothing here clears it.
      if (ads != null) {
         AdState.adsReady = true;
      }
      this.listener.onAdsReceived(ads);
   }
}
