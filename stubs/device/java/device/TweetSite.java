/*
 * Stand-in for the tweet service ("mortweet") that the viewer's tweets talk to: the issue's info (on
 * which pages the publisher lets readers tweet), the tweets of a book's pages, posting a tweet at a
 * point of a page, and the sign-in: a plain page with the service's two choices, ending on the
 * callback page whose window.oauthCallback() hands the signed-in account back to the app. It keeps
 * the tweets posted to it, per book and page, while it runs. Registered for Twitter's picture host
 * (pbs.twimg.com) too, it answers every avatar picture that its tweets point at with one plain
 * picture, a 48x48 teal square.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetSite implements HttpHandler {
	private static final String ACCOUNT_ID = "1001";
	private static final byte[] AVATAR = avatar();
	private final String screenName;
	private final List<String> pages;
	private final List<JSONObject> tweets = new ArrayList<>();

	/**
	 * @param screenName the account its sign-in page signs in as, or null for a service that
	 *                   refuses every sign-in (its callback hands back no account)
	 * @param pages      the page ids on which the publisher lets readers tweet
	 */
	public TweetSite(String screenName, String... pages) {
		this.screenName = screenName;
		this.pages = Arrays.asList(pages);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/profile_images/")) {
				send(exchange, "image/png", AVATAR);
				return;
			}
			switch (path) {
				case "/mortweet/api/app/oauth":
					exchange.getResponseHeaders().add("Set-Cookie", "mortweet_session=s1; Path=/");
					send(exchange, "text/html", "<!DOCTYPE html>\n<html><body><p>Sign in to Twitter to use Mortweet.</p>"
							+ "<p><a href=\"/mortweet/api/app/twitter/callback?oauth_token=t1&amp;oauth_verifier=v1\">Authorize app</a></p>"
							+ "<p><a href=\"/mortweet/api/app/twitter/callback?denied=t1\">Cancel</a></p></body></html>\n");
					break;
				case "/mortweet/api/app/twitter/callback":
					send(exchange, "text/html", callbackPage(query.containsKey("denied")));
					break;
				case "/mortweet/api/admin/info":
					send(exchange, "application/json", info(query.get("issue_id")));
					break;
				case "/mortweet/api/twitter/list":
					send(exchange, "application/json", list(query.get("book_code"), query.get("page_no")));
					break;
				case "/mortweet/api/twitter/tweet":
					send(exchange, "application/json",
							post(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
					break;
				default:
					exchange.sendResponseHeaders(404, -1);
					break;
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The page's script hands the signed-in account to the app. */
	private String callbackPage(boolean denied) throws JSONException {
		if (denied) {
			return "<!DOCTYPE html>\n<html><body><p>Sign-in cancelled.</p></body></html>\n";
		}
		JSONObject account = new JSONObject();
		if (screenName != null) {
			account.put("mortweet_id", ACCOUNT_ID).put("screen_name", screenName);
		}
		return "<!DOCTYPE html>\n<html><head><script>window.oauthCallback = function () { return '" + account
				+ "'; };</script></head><body>"
				+ (screenName != null ? "<p>Signed in as @" + screenName + "</p>" : "<p>Sign-in failed.</p>")
				+ "</body></html>\n";
	}

	private static JSONObject answer(int code, String message) throws JSONException {
		return new JSONObject().put("result", code == 0)
				.put("error", new JSONObject().put("error_code", code).put("error_message", message));
	}

	/** Tweets are allowed on the whole of each page given (in page pixels). */
	private String info(String issueId) throws JSONException {
		JSONObject acl = new JSONObject();
		for (String page : pages) {
			acl.put(page, new JSONArray().put(new JSONObject().put("accounts", new JSONArray())
					.put("rect", new JSONArray().put(0).put(0).put(600).put(800))));
		}
		return answer(0, "")
				.put("issue_info", new JSONObject().put("issue_id", issueId).put("title", "Sample issue").put("acl", acl))
				.put("publisher_info", new JSONObject().put("publisher_id", "1").put("name", "Sample publisher")
						.put("account_info", new JSONObject().put("accounts", new JSONArray()).put("attributes", new JSONArray())))
				.toString();
	}

	/** page_no: one page id, or several joined by commas. */
	private synchronized String list(String book, String pageNo) throws JSONException {
		List<String> asked = Arrays.asList(String.valueOf(pageNo).split(","));
		JSONArray found = new JSONArray();
		for (JSONObject tweet : tweets) {
			if (tweet.getString("book_code").equals(book) && asked.contains(tweet.getString("page_no"))) {
				found.put(tweet);
			}
		}
		return answer(0, "").put("data", new JSONObject().put("total_count", String.valueOf(found.length()))
				.put("page", "1").put("limit", "100").put("tweets", found)).toString();
	}

	/** area is "XxY", the point's place on the page as fractions of its width and height. */
	private String post(Map<String, String> form) throws JSONException {
		if (!ACCOUNT_ID.equals(form.get("mortweet_id")) || screenName == null) {
			return answer(2, "unknown account.").toString();
		}
		String message = form.get("message");
		String area = form.get("area");
		if (message == null || message.isEmpty() || area == null || !area.contains("x")
				|| form.get("book_code") == null || form.get("page_no") == null) {
			return answer(2, "parameter error.").toString();
		}
		tweet(form.get("book_code"), form.get("page_no"), area, screenName, message);
		return answer(0, "").toString();
	}

	/** A tweet on a book's page, by that account (as another reader's, posted elsewhere). */
	public synchronized TweetSite tweet(String book, String page, String area, String account, String message) {
		try {
			tweets.add(new JSONObject().put("t_tweet_id", String.valueOf(tweets.size() + 1))
					.put("book_code", book).put("page_no", page).put("area", area)
					.put("area_x", area.split("x")[0]).put("area_y", area.split("x")[1])
					.put("screen_name", account).put("message", message)
					.put("icon_url", "https://pbs.twimg.com/profile_images/" + account + "/avatar_normal.png")
					.put("account_type", "twitter").put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return values;
	}

	private static byte[] avatar() {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, 0x00897B);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
