/**
 * Shared ad state: adsReady is set once an ad has arrived.
 */
final class AdState {
   /**
    * AdLoader sets it whenever an ad arrives; no code in AdLoader clears it.
    */
   static boolean adsReady = false;
}
