import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Test fixture, started once for the run: the stub ad server (8090, and 8091 with ads taller than
 * 100 px), then the real SMSMidlet in the headless emulator with the project's JAD. It records the
 * URLs the app asks the emulator to open.
 */
final class Emulator {
   static final SMSMidlet midlet;
   static final MoodCanvas mood;
   static final AdConfig adConfig;
   static final Displayable startScreen;
   static final Vector urls = new Vector();

   interface Check {
      boolean ok() throws Exception;
   }

   static {
      try {
         // Both servers must be listening before the app starts, since setup waits for the first
         // ad below.
         server("8090", "10");
         // The 8091 server serves banners 60% of the screen height for the full-screen ad test.
         server("8091", "60");
         Logger.addAppender(event -> {
            String message = String.valueOf(event.getMessage());
            // The URL follows this phrase in the log message; 15 is the phrase's length.
            int at = message.indexOf("following URL: ");
            if (at >= 0) {
               urls.addElement(message.substring(at + 15));
            }
         });
         // The system class loader makes the app's classes the tests' own, so static fields such
         // as SMSMidlet.midlet are shared.
         Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "thumb-scanner.jad", "SMSMidlet"});
         waitFor("the app to start", () -> SMSMidlet.midlet != null && current() != null);
         midlet = SMSMidlet.midlet;
         startScreen = current();
         mood = (MoodCanvas) get(midlet, "moodCanvas");
         adConfig = (AdConfig) get(midlet, "adConfig");
         // the tests refresh the ads themselves
         ((Timer) get(adConfig, "timer")).cancel();
         // adCount 2 is the state the tests begin from; one tick takes it to 3.
         waitFor("the first ad", () -> (Integer) get(mood, "adCount") == 2);
      } catch (Exception e) {
         // A setup failure fails every test class that touches Emulator.
         throw new ExceptionInInitializerError(e);
      }
   }

   private static void server(String port, String percent) throws Exception {
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      Process process = new ProcessBuilder(java, "stubs/AdServer.java", port, percent).redirectErrorStream(true)
         .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/ad-server-" + port + ".log"))).start();
      // Kills the server when the test JVM exits; its log file is appended to, not replaced.
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      waitFor("the ad server on " + port, () -> {
         // The server counts as ready once its port accepts a connection.
         try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
            return true;
         } catch (Exception e) {
            return false;
         }
      });
   }

   static void waitFor(String what, Check check) throws Exception {
      // 300 tries 50 ms apart: about 15 s before failing.
      for (int i = 0; i < 300; i++) {
         if (check.ok()) {
            return;
         }
         Thread.sleep(50);
      }
      Assert.fail("timed out waiting for " + what);
   }

   static Displayable current() {
      return Display.getDisplay(SMSMidlet.midlet).getCurrent();
   }

   /** Reads a field, static when target is a Class. */
   static Object get(Object target, String name) throws Exception {
      Field field = field(target, name);
      return field.get(target instanceof Class ? null : target);
   }

   static void set(Object target, String name, Object value) throws Exception {
      field(target, name).set(target instanceof Class ? null : target, value);
   }

   private static Field field(Object target, String name) throws Exception {
      // getDeclaredField finds only fields declared by that class itself, not inherited ones.
      Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   /** Clears the recorded URLs, so that opened() sees only what follows. */
   static void clearUrls() {
      urls.removeAllElements();
   }

   /** Waits for the next URL the app asks the emulator to open. */
   static String opened() throws Exception {
      waitFor("a URL to be opened", () -> !urls.isEmpty());
      // URLs come out in the order they were logged.
      String url = (String) urls.elementAt(0);
      urls.removeElementAt(0);
      return url;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Drops alpha, so colours compare as 0xRRGGBB.
      return rgb[0] & 0xFFFFFF;
   }
}
