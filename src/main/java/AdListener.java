import java.util.Vector;

/**
 * Receives the result of an ad load: element 0 is the ad Image and element 1 its click URL, or null
 * when no ad came.
 */
interface AdListener {
   /**
    * Called on AdLoader's own thread; ads is null when the load failed.
    */
   void onAdsReceived(Vector ads);
}
