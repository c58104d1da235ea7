/*
 * Stand-in for the ad server that the SDK talks to; the real one can't be had here. JDK only.
 * Every answer is computed from the catalogue file (see catalogue.txt): the config, the ad list
 * with image and APK addresses pointing back here, the list's version, a solid PNG in each ad's
 * colour, and APK bytes made from the ad. Stats and install reports are kept and printed.
 * Run: java stubs/AdServer.java [port] [catalogue]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves each request from a fresh read of the catalogue, so edits show on the next request
 * without a restart, and listens only on the loopback address. Images, APKs and /received need no
 * app_id; any other path without one gets 400, and an unknown path or ad id gets 404 when app_id
 * is present. The list version is the hex CRC32 of the catalogue's lines, so any edit to them
 * changes it. Reports go into one list under the server's lock, and received() hands back a copy
 * that /received prints one per line.
 */
public class AdServer implements HttpHandler {

	final File catalogue;

	final HttpServer server;

	final List<String> received = new ArrayList<String>();

	/**
	 * Port 0 takes a free one.
	 */
	public AdServer(File catalogue, int port) throws IOException {
		this.catalogue = catalogue;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(new File(args.length > 1 ? args[1] : "stubs/catalogue.txt"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("ad server on " + server.url());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Each stats and install report, as "path app_id body", in the order it came.
	 */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String appId = param(ex.getRequestURI().getQuery(), "app_id");
		List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] answer;
		String type = "application/json";
		if (path.startsWith("/image/") && ad(lines, path) != null) {
			answer = image(ad(lines, path)[4]);
			type = "image/png";
		} else if (path.startsWith("/apk/") && ad(lines, path) != null) {
			answer = apk(ad(lines, path));
			type = "application/vnd.android.package-archive";
		} else if (path.equals("/received")) {
			answer = String.join("\n", received()).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		} else if (appId == null) {
			answer = null;
		} else if (path.equals("/config")) {
			String[] config = find(lines, "config");
			answer = json("{\"open\":" + config[1] + ",\"frequency\":" + config[2] + "}");
		} else if (path.equals("/version")) {
			answer = json("{\"version\":\"" + version(lines) + "\"}");
		} else if (path.equals("/ads")) {
			StringBuilder ads = new StringBuilder();
			for (String line : lines) {
				String[] ad = line.split("\\s+");
				if (!ad[0].equals("ad"))
					continue;
				ads.append(ads.length() == 0 ? "" : ",").append("{\"id\":\"").append(ad[1])
						.append("\",\"name\":\"").append(ad[2])
						.append("\",\"package\":\"").append(ad[3])
						.append("\",\"image\":\"").append(base).append("/image/").append(ad[1]).append(".png")
						.append("\",\"apk\":\"").append(base).append("/apk/").append(ad[1]).append(".apk\"}");
			}
			answer = json("{\"version\":\"" + version(lines) + "\",\"ads\":[" + ads + "]}");
		} else if (path.equals("/stats") || path.equals("/active")) {
			String report = path + " " + appId + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				received.add(report);
			}
			System.out.println("ad server got " + report);
			answer = json("{\"ok\":true}");
		} else {
			answer = null;
		}
		if (answer == null) {
			ex.sendResponseHeaders(appId == null ? 400 : 404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	static String param(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return null;
	}

	static String[] find(List<String> lines, String kind) {
		for (String line : lines) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].equals(kind))
				return fields;
		}
		return null;
	}

	/**
	 * The ad that /image/ID.png or /apk/ID.apk names.
	 */
	static String[] ad(List<String> lines, String path) {
		String id = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
		for (String line : lines) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].equals("ad") && fields[1].equals(id))
				return fields;
		}
		return null;
	}

	static String version(List<String> lines) {
		CRC32 crc = new CRC32();
		crc.update(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(crc.getValue());
	}

	static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] image(String colour) throws IOException {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A zip, as an APK is, naming the ad's package.
	 */
	static byte[] apk(String[] ad) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("package.txt"));
		zip.write((ad[3] + " " + ad[1] + " " + ad[2] + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}
}
