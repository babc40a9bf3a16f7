package sample;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The two calls that the panel makes to Adafruit IO's REST API v2. The base address, such as
 * https://io.adafruit.com/api/v2/USERNAME, is the system property aio.url.
 */
class AioClient {

	private static final HttpClient HTTP = HttpClient.newHttpClient();
	/**
	 * Captures the first "value" given as a quoted string; a number without quotes fails to match,
	 * and last then throws.
	 */
	private static final Pattern VALUE = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]*)\"");

	/** Adds the value to the feed as one data point. */
	static void send(String key, String feed, String value) throws IOException, InterruptedException {
		call(key, feed + "/data", "{\"value\": \"" + value + "\"}");
	}

	/** The last value of the feed. */
	static String last(String key, String feed) throws IOException, InterruptedException {
		Matcher value = VALUE.matcher(call(key, feed + "/data/last", null));
		if (!value.find())
			throw new IOException("no value in the last data of " + feed);
		return value.group(1);
	}

	private static String call(String key, String path, String json) throws IOException, InterruptedException {
		// The property is read on every call, so it can be set after this class loads.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(System.getProperty("aio.url") + "/feeds/" + path))
				.header("X-AIO-Key", key);
		// Without a body the builder keeps its default GET.
		if (json != null)
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
		HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Any 2xx passes; others, such as 401 for a wrong key, become an IOException carrying the
		// body.
		if (response.statusCode() / 100 != 2)
			throw new IOException(response.statusCode() + " from " + path + ": " + response.body());
		return response.body();
	}
}
