/*
 * Stand-in for the Adafruit IO REST API v2, for trying the irrigation panel on one machine; it is not
 * part of the program. Start it with `java stubs/AdafruitIO.java PORT KEY` (PORT 0 takes a free one).
 * It serves on loopback only and keeps the last value of each feed in memory:
 * POST /api/v2/USERNAME/feeds/FEED/data with {"value": "..."} stores a value, GET .../data/last
 * answers {"value": "..."}, or 404 when the feed has no data. A request whose X-AIO-Key is not KEY
 * gets 401.
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdafruitIO {

	public static void main(String[] args) throws Exception {
		Map<String, String> last = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/api/v2/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String feed = path.replaceFirst("/data(/last)?$", "");
			String answer = "{\"error\": \"not found\"}";
			int status = 404;
			if (!args[1].equals(exchange.getRequestHeaders().getFirst("X-AIO-Key"))) {
				status = 401;
				answer = "{\"error\": \"invalid AIO key\"}";
			} else if (path.endsWith("/data") && exchange.getRequestMethod().equals("POST")) {
				Matcher value = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]*)\"")
						.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				status = 400;
				answer = "{\"error\": \"no value\"}";
				if (value.find()) {
					// Keeps only the latest value per feed, unlike Adafruit IO, which stores every
					// data point.
					last.put(feed, value.group(1));
					status = 200;
					answer = "{\"value\": \"" + value.group(1) + "\"}";
				}
			} else if (path.endsWith("/data/last") && last.containsKey(feed)) {
				status = 200;
				answer = "{\"value\": \"" + last.get(feed) + "\"}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Adafruit IO stand-in on http://localhost:" + server.getAddress().getPort() + "/api/v2/");
	}
}
