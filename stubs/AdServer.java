/*
 * Plain stand-in for the ad network, which can't be had here. It serves GET /ad?zone=&w=&h=[&mode=]:
 * a banner (w-40 wide, a tenth of h high, or the percent of h given as the second argument) with 2
 * or 3 frames of plain colours stacked top to bottom in one PNG, its click URL in X-Ad-Click and
 * the frames' delays in ms in X-Ad-Delays. Colours change with the count of ads served; 400 when
 * zone, w or h is missing. Run: java stubs/AdServer.java [port] [percent], port 8090 by default.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {
   private static int served = 0;

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
      int percent = args.length > 1 ? Integer.parseInt(args[1]) : 10;
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/ad", exchange -> serve(exchange, port, percent));
      server.start();
      System.out.println("ad server on http://localhost:" + port + "/ad");
   }

   private static void serve(HttpExchange exchange, int port, int percent) throws IOException {
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
         String[] parts = pair.split("=", 2);
         query.put(parts[0], parts.length > 1 ? parts[1] : "");
      }
      if (!query.containsKey("zone") || !query.containsKey("w") || !query.containsKey("h")) {
         exchange.sendResponseHeaders(400, -1);
         exchange.close();
         return;
      }
      int number;
      synchronized (AdServer.class) {
         number = ++served;
      }
      int width = Integer.parseInt(query.get("w")) - 40;
      int height = Integer.parseInt(query.get("h")) * percent / 100;
      int frames = 2 + number % 2;
      BufferedImage strip = new BufferedImage(width, height * frames, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = strip.createGraphics();
      StringBuilder delays = new StringBuilder();
      for (int frame = 0; frame < frames; frame++) {
         graphics.setColor(Color.getHSBColor((number * 5 + frame * 3) % 16 / 16f, 0.7f, 0.8f));
         graphics.fillRect(0, frame * height, width, height);
         delays.append(frame == 0 ? "" : ",").append(300 + 200 * frame);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(strip, "png", png);
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      exchange.getResponseHeaders().set("X-Ad-Click",
         "http://localhost:" + port + "/click?zone=" + query.get("zone") + "&ad=" + number);
      exchange.getResponseHeaders().set("X-Ad-Delays", delays.toString());
      exchange.sendResponseHeaders(200, png.size());
      try (OutputStream body = exchange.getResponseBody()) {
         png.writeTo(body);
      }
   }
}
