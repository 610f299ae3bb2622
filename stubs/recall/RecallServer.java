/*
 * Stand-in for the recall web service, which cannot be reached from here. It answers the calls
 * the app makes, every one a POST to /?eID=ages_recall_webservice&action=NAME, from a data folder:
 * categories.json (an array of {"id", "name"}), warnings/*.json (one warning object each, with
 * model.Item's field names) and images/ID.png. Registered push tokens are kept and printed.
 *
 * Start: java stubs/recall/RecallServer.java PORT DATA_FOLDER
 */
package recall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RecallServer {

	private static final Pattern ACTION = Pattern.compile("(?:^|&)action=([^&]*)");
	private static final Pattern SINCE = Pattern.compile("\"since\"\\s*:\\s*(\\d+)");
	private static final Pattern DATE = Pattern.compile("\"date\"\\s*:\\s*(\\d+)");
	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)");
	private static final Pattern TOKEN = Pattern.compile("(?:^|&)registration_id=([^&]*)");

	private final Path data;
	private final HttpServer server;
	public final List<String> registeredTokens = new CopyOnWriteArrayList<>();

	public RecallServer(int port, Path data) throws IOException {
		this.data = data;
		// Binds the loopback address only, so only the same machine can reach it, unlike the
		// remote web service.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Matcher action = ACTION.matcher(query == null ? "" : query);
		String name = "POST".equals(exchange.getRequestMethod()) && action.find() ? action.group(1) : "";
		System.out.println("recall stand-in: " + name + " " + body);
		switch (name) {
			case "get_categories":
				send(exchange, 200, Files.readAllBytes(data.resolve("categories.json")));
				break;
			case "get_warnings":
				Matcher since = SINCE.matcher(body);
				send(exchange, 200, warningsSince(since.find() ? Long.parseLong(since.group(1)) : 0L));
				break;
			case "get_image_by_id":
				Matcher id = ID.matcher(body);
				Path image = id.find() ? data.resolve("images").resolve(id.group(1) + ".png") : null;
				if (image != null && Files.isRegularFile(image)) {
					send(exchange, 200, Files.readAllBytes(image));
				} else {
					send(exchange, 404, new byte[0]);
				}
				break;
			case "register_android":
				Matcher token = TOKEN.matcher(body);
				if (token.find()) {
					String registrationId = URLDecoder.decode(token.group(1), StandardCharsets.UTF_8);
					registeredTokens.add(registrationId);
					System.out.println("recall stand-in: registered token " + registrationId);
				}
				send(exchange, 200, new byte[0]);
				break;
			default:
				send(exchange, 404, new byte[0]);
		}
	}

	/** All warnings when since is 0, else those whose date is greater, as one JSON array. */
	private byte[] warningsSince(long since) throws IOException {
		List<String> warnings;
		try (Stream<Path> files = Files.list(data.resolve("warnings"))) {
			warnings = files.filter(f -> f.toString().endsWith(".json")).sorted().map(RecallServer::read)
					.filter(w -> {
						Matcher date = DATE.matcher(w);
						return since == 0 || (date.find() && Long.parseLong(date.group(1)) > since);
					}).collect(Collectors.toList());
		}
		return ("[" + String.join(",", warnings) + "]").getBytes(StandardCharsets.UTF_8);
	}

	private static String read(Path file) {
		try {
			return Files.readString(file, StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new RecallServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("recall stand-in listening on http://127.0.0.1:" + args[0] + "/?eID=ages_recall_webservice");
	}
}
