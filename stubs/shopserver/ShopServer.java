/*
 * Stand-in for the app's shop server, which can't be had here: a small HTTP server on a loopback
 * port that answers the app's JSON posts from a data file, and serves the images and the update
 * apk that the data names. Set as the JVM's HTTP proxy, it receives the requests for the shop
 * hosts written in the app.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Answers each POST by its "action" from the data file, re-read on every request so that a
 * changed file changes the answers. Success is error_code "0000"; all values are strings.
 */
public class ShopServer {
	private static final String[] PRODUCT_FIELDS = { "id", "cname", "name", "address", "taste",
			"image_cover", "image_detail", "salestatus", "share_title", "share_desc", "share_url",
			"share_image" };
	private static final String[] GOOD_FIELDS = { "created", "goods_title", "goods_image",
			"goods_ori_price", "goods_discount_price", "click_url" };
	private static final String[] HISTORY_FIELDS = { "name", "image_history", "image_cover" };
	private static final String[] IMAGE_FIELDS = { "image_cover", "image_detail", "image_history",
			"share_image" };

	private final HttpServer server;
	private final File dataFile;

	private ShopServer(HttpServer server, File dataFile) {
		this.server = server;
		this.dataFile = dataFile;
	}

	/**
	 * Starts serving dataFile on a free port of 127.0.0.1.
	 */
	public static ShopServer start(File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final ShopServer shop = new ShopServer(server, dataFile.getAbsoluteFile());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				shop.handle(exchange);
			}
		});
		server.start();
		return shop;
	}

	/**
	 * Makes this server the JVM's HTTP proxy; loopback addresses stay direct (the JDK's default
	 * http.nonProxyHosts).
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * The file named by the system property shop.data, else stubs/shop-data.json under the
	 * working directory.
	 */
	public static File defaultDataFile() {
		return new File(System.getProperty("shop.data", "stubs/shop-data.json"));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			URI uri = exchange.getRequestURI();
			if ("POST".equals(exchange.getRequestMethod())) {
				if (!"q=xxapi".equals(uri.getQuery())) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				byte[] reply = answer(data, body).toString().getBytes(StandardCharsets.UTF_8);
				send(exchange, 200, "application/json; charset=utf-8", reply);
			} else {
				// Through a proxy the request line holds the whole URL; sent direct, only the path.
				String url = uri.isAbsolute() ? uri.toString()
						: "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
				serveFile(exchange, data, url);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/**
	 * Computes the answer to one API post.
	 */
	private JSONObject answer(JSONObject data, String body) throws JSONException {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (JSONException e) {
			return error("1002", "missing or bad field: the body is not a JSON object");
		}
		String action = req.optString("action");
		JSONObject out = new JSONObject();
		out.put("error_code", "0000");
		try {
			if ("app_version".equals(action)) {
				JSONObject v = data.getJSONObject("app_version");
				out.put("version", v.getString("version"));
				out.put("force", v.getString("force"));
				out.put("url", v.getString("url"));
				out.put("description", v.getString("description"));
			} else if ("products".equals(action)) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray products = data.getJSONArray("products");
				// On-sale products first, each group in the data's order.
				for (String status : new String[] { "1", "0" }) {
					for (int i = 0; i < products.length(); i++) {
						if (status.equals(products.getJSONObject(i).getString("salestatus"))) {
							list.add(products.getJSONObject(i));
						}
					}
				}
				putPage(out, "products", list, PRODUCT_FIELDS, req);
			} else if ("goods".equals(action)) {
				String productId = field(req, "product_id");
				int page = number(req, "page");
				String timestamp = req.optString("timestamp");
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray products = data.getJSONArray("products");
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					JSONArray goods = p.optJSONArray("goods");
					if (!productId.equals(p.getString("id")) || goods == null) {
						continue;
					}
					for (int k = 0; k < goods.length(); k++) {
						JSONObject g = goods.getJSONObject(k);
						// Later pages keep to what existed at the first page's newest item.
						if (page == 1 || timestamp.isEmpty() || g.getString("created").compareTo(timestamp) <= 0) {
							list.add(g);
						}
					}
				}
				// Newest first; the "yyyy-MM-dd HH:mm:ss" text sorts as the time does.
				list.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
				putPage(out, "goods", list, GOOD_FIELDS, req);
			} else if ("hot_keywords".equals(action)) {
				JSONArray words = data.getJSONArray("hot_keywords");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < words.length(); i++) {
					sb.append(i > 0 ? "," : "").append(words.getString(i));
				}
				out.put("keywords", sb.toString());
			} else if ("products_search".equals(action)) {
				String keyword = field(req, "keywords");
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray products = data.getJSONArray("products");
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					if (p.optString("name").contains(keyword) || p.optString("cname").contains(keyword)
							|| p.optString("taste").contains(keyword)) {
						list.add(p);
					}
				}
				putPage(out, "products", list, PRODUCT_FIELDS, req);
			} else if ("history".equals(action)) {
				int month = number(req, "month");
				if (month > 12) {
					throw new BadField("month");
				}
				JSONArray found = new JSONArray();
				JSONArray products = data.getJSONArray("products");
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					// "yyyy-MM-dd": the month is the text between the dashes, the year is ignored.
					if (Integer.parseInt(p.getString("released").substring(5, 7)) == month) {
						found.put(pick(p, HISTORY_FIELDS));
					}
				}
				out.put("products", found);
			} else {
				return error("1001", "unknown action: " + action);
			}
		} catch (BadField e) {
			return error("1002", "missing or bad field: " + e.getMessage());
		}
		return out;
	}

	/**
	 * Puts the requested page of list under key, and page_total (at least 1).
	 */
	private static void putPage(JSONObject out, String key, List<JSONObject> list, String[] fields,
			JSONObject req) throws JSONException, BadField {
		int page = number(req, "page");
		int size = number(req, "page_size");
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
			items.put(pick(list.get(i), fields));
		}
		out.put(key, items);
		out.put("page_total", String.valueOf(Math.max(1, (list.size() + size - 1) / size)));
	}

	private static JSONObject pick(JSONObject from, String[] fields) throws JSONException {
		JSONObject to = new JSONObject();
		for (String f : fields) {
			to.put(f, from.optString(f));
		}
		return to;
	}

	private static String field(JSONObject req, String name) throws BadField {
		if (!req.has(name)) {
			throw new BadField(name);
		}
		return req.optString(name);
	}

	/** A field holding a whole number of at least 1. */
	private static int number(JSONObject req, String name) throws BadField {
		try {
			int n = Integer.parseInt(field(req, name));
			if (n >= 1) {
				return n;
			}
		} catch (NumberFormatException e) {
			// answered below as a bad field
		}
		throw new BadField(name);
	}

	private static JSONObject error(String code, String msg) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("error_code", code);
		out.put("error_msg", msg);
		return out;
	}

	/**
	 * A GET: a solid-colour PNG for an image URL of the data, the apk file for app_version's url,
	 * else 404.
	 */
	private void serveFile(HttpExchange exchange, JSONObject data, String url) throws Exception {
		JSONObject version = data.optJSONObject("app_version");
		if (version != null && url.equals(version.optString("url"))) {
			File apk = new File(dataFile.getParentFile(), version.getString("apk_file"));
			send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			return;
		}
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			boolean named = false;
			for (String f : IMAGE_FIELDS) {
				named |= url.equals(p.optString(f));
			}
			JSONArray goods = p.optJSONArray("goods");
			for (int k = 0; goods != null && k < goods.length(); k++) {
				named |= url.equals(goods.getJSONObject(k).optString("goods_image"));
			}
			if (named) {
				send(exchange, 200, "image/png", png(url));
				return;
			}
		}
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A 64x64 PNG in a colour taken from the URL's hash. */
	private static byte[] png(String url) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = url.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A request field that is missing or does not hold what the action needs. */
	private static class BadField extends Exception {
		BadField(String name) {
			super(name);
		}
	}
}
