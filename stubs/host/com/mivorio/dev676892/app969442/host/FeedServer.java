/*
 * Stand-in for the feed publisher's web server, which can't be had here: it serves a sample
 * RSS 2.0 feed for each of the ten feed screens at /rss/<id>.xml, and the small plain placeholder
 * photos that their items name at /photos/<id>-<n>.png, on this machine's loopback address. Its
 * port is the setting feedserver.port (8089 by default, as the app's feed URLs say).
 */
package com.mivorio.dev676892.app969442.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every request goes to handle(). A known feed id gets an RSS document built afresh with three
 * items, dated one, two and three hours before the request, each naming its PNG. A photo path with
 * a known id and a digit from 0 to 2 gets a 160 by 90 PNG in that item's single colour. Any other
 * path gets a 404 with no body.
 */
public final class FeedServer {

    static final List<String> FEEDS = Arrays.asList(
            "96576", "96577", "96618", "96619", "96620", "96621", "96622", "96623", "96624", "96625");
    private static final int ITEMS = 3;
    private static final Color[] COLORS = { new Color(0x1E88E5), new Color(0x43A047), new Color(0xE53935) };
    private static final Pattern FEED = Pattern.compile("/rss/(\\d+)\\.xml");
    private static final Pattern PHOTO = Pattern.compile("/photos/(\\d+)-(\\d)\\.png");

    private FeedServer() {
    }

    public static int port() {
        return Integer.getInteger("feedserver.port", 8089);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FeedServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(port());
        System.out.println("Serving sample feeds on http://localhost:" + port() + "/rss/<id>.xml");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://localhost:" + exchange.getLocalAddress().getPort();
        Matcher feed = FEED.matcher(path);
        Matcher photo = PHOTO.matcher(path);
        if (feed.matches() && FEEDS.contains(feed.group(1))) {
            send(exchange, "application/rss+xml", feed(base, feed.group(1)).getBytes(StandardCharsets.UTF_8));
        } else if (photo.matches() && FEEDS.contains(photo.group(1)) && Integer.parseInt(photo.group(2)) < ITEMS) {
            send(exchange, "image/png", photo(COLORS[Integer.parseInt(photo.group(2))]));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String feed(String base, String id) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
                + "<title>Sample feed " + id + "</title>\n<link>" + base + "/</link>\n"
                + "<description>Sample photos</description>\n");
        for (int n = 0; n < ITEMS; n++) {
            String photo = base + "/photos/" + id + "-" + n + ".png";
            long published = System.currentTimeMillis() - (n + 1) * 3_600_000L;
            xml.append("<item>\n<title>Photo ").append(n + 1).append(" of feed ").append(id).append("</title>\n")
                    .append("<link>").append(base).append("/photos/").append(id).append("-").append(n).append(".html</link>\n")
                    .append("<description>&lt;p&gt;Sample photo ").append(n + 1).append("&lt;/p&gt;</description>\n")
                    .append("<pubDate>").append(rfc822.format(published)).append("</pubDate>\n")
                    .append("<enclosure url=\"").append(photo).append("\" type=\"image/png\" length=\"0\"/>\n")
                    .append("<media:thumbnail url=\"").append(photo).append("\"/>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static byte[] photo(Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
