/*
 * Stand-in for the advertisement service: answers every page it is asked for with one plain HTML
 * page (a grey banner saying "Advertisement"), of the kind the viewer shows in its ad layer.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class AdSite implements HttpHandler {
	private static final byte[] PAGE = ("<!DOCTYPE html>\n<html><body style=\"margin:0;background:#9E9E9E\">"
			+ "<p style=\"margin:0;font:14px sans-serif;text-align:center;line-height:50px\">Advertisement</p>"
			+ "</body></html>\n").getBytes(StandardCharsets.UTF_8);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, PAGE.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(PAGE);
			}
		} finally {
			exchange.close();
		}
	}
}
