/*
 * Runs a loopback HTTP server that forwards every request from the app to the stub server and
 * copies the stub's status and body back. The constructor starts the server and points StubServer
 * at it, and close points StubServer back at the stub's port. Answers to paths ending in "!" + op
 * + ".do" are parsed as JSON, rewritten by the Edit, and re-serialised. Before each rewrite, the
 * request's pageStart is recorded in pageStarts.
 */
package com.torvetra.android.tvme.tv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

/**
 * 测试用：把应用的请求原样转给 stubs/server；操作 op 的回答先交给 edit 改写（按请求的 pageStart），
 * 好造出 stubs/server 的数据给不了的页长。每次 op 请求的 pageStart 记在 pageStarts 里。
 */
final class Relay {

	/**
	 * Changes the parsed answer in place. The changed object is what the app receives.
	 */
	interface Edit {
		void apply(JsonObject answer, int pageStart);
	}

	/**
	 * Takes the first "pageStart=" followed by digits.
	 */
	private static final Pattern PAGE_START = Pattern.compile("pageStart=(\\d+)");

	/**
	 * Handler threads add to this list while a test reads it, so every access locks the list
	 * itself.
	 */
	final List<Integer> pageStarts = new ArrayList<Integer>();
	private final HttpServer http;

	/** 启动并让应用经它访问 stubs/server，用完调 close */
	Relay(final int stubPort, final String op, final Edit edit) throws IOException {
		// Port 0 lets the system pick a free port on loopback. The constructor reads the chosen
		// port back.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context matches every path, so all of the app's requests pass through here.
		http.createContext("/", ex -> {
			try {
				relay(ex, stubPort, op, edit);
			} catch (Throwable t) {
				// A failure is printed rather than rethrown. The finally block still closes the
				// exchange, so the app's connection does not stay open waiting.
				t.printStackTrace(System.out);
			} finally {
				ex.close();
			}
		});
		http.start();
		StubServer.useAsProxy(http.getAddress().getPort());
	}

	private void relay(HttpExchange ex, int stubPort, String op, Edit edit) throws IOException {
		URI uri = ex.getRequestURI();
		byte[] body = readAll(ex.getRequestBody());
		// Raw path and raw query are reused, so percent-escapes reach the stub unchanged.
		String target = "http://127.0.0.1:" + stubPort + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		// NO_PROXY makes this forward go straight to the stub port, not through any configured
		// proxy.
		HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(ex.getRequestMethod());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			c.setRequestProperty("Content-Type", type);
		}
		// The output stream is opened only when the app sent a body.
		if (body.length > 0) {
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		int status = c.getResponseCode();
		// Error statuses carry their body on the error stream. readAll turns a null stream into an
		// empty body.
		byte[] answer = readAll(status < 400 ? c.getInputStream() : c.getErrorStream());
		// For op "findMomentInfo_new", only paths ending in "!findMomentInfo_new.do" are parsed. A
		// body that is not a JSON object throws, and the exception lands in the handler's catch.
		JsonObject o = uri.getPath().endsWith("!" + op + ".do") ? JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject() : null;
		// 带返回码的回答（如会话过期）原样转回
		if (o != null && !o.has("responsecode")) {
			// The body is searched before the query, so a pageStart in the body wins. For example,
			// body "a=1&pageStart=60" gives 60. With neither present, pageStart is 0.
			Matcher m = PAGE_START.matcher(new String(body, StandardCharsets.UTF_8) + "&" + uri.getRawQuery());
			int pageStart = m.find() ? Integer.parseInt(m.group(1)) : 0;
			synchronized (pageStarts) {
				pageStarts.add(pageStart);
			}
			edit.apply(o, pageStart);
			answer = o.toString().getBytes(StandardCharsets.UTF_8);
		}
		// Every relayed answer is labelled as UTF-8 JSON, whatever the stub sent.
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(status, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
	}

	/**
	 * Returns a copy, so callers can keep it while more requests arrive.
	 */
	List<Integer> pageStarts() {
		synchronized (pageStarts) {
			return new ArrayList<Integer>(pageStarts);
		}
	}

	/** 停下并让应用重新直接访问 stubs/server */
	void close(int stubPort) {
		// Zero means the server stops without waiting for exchanges still in progress.
		http.stop(0);
		StubServer.useAsProxy(stubPort);
	}

	/**
	 * Reads to end of stream and closes it. A null stream gives an empty array.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
