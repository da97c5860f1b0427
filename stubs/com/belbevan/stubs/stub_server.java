/*
 * Each request runs through answer on its own pool thread: the URL is recorded, the request is
 * closed if dropped, a body is picked by path, and 404 is sent when none fits.
 */
package com.belbevan.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the two servers the game names, on this machine: the studio's sound server
 * (GET /sounds/NAME answers the file NAME of the folder it is given, with its Content-Length)
 * and the analytics server (CREATE_USER.php answers a fresh decimal id; every other .php call
 * answers "1"). Every request is kept in requests, full URL first, so a test can read what
 * arrived. use_as_proxy() points the JVM's http proxy at it, so the game's own URLs reach it.
 * A call whose path ends with a name in dropped is recorded, then closed with no answer.
 * A call whose path ends with held sends half its body, then waits for release before the rest.
 */
public class stub_server {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<String> dropped = new CopyOnWriteArrayList<String>();
	public volatile String held;
	public final CountDownLatch release = new CountDownLatch(1);
	public File sounds_folder;
	private final HttpServer server;
	private int next_user_id = 1;
	
	public stub_server(File sounds) throws IOException {
		sounds_folder = sounds;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		//one thread a request: a GET read only for its Content-Length (the game sizes the sounds
		//so) leaves its body unread, which must not hold up the next request
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		server.start();
	}
	
	public int port() {
		return server.getAddress().getPort();
	}
	
	public stub_server use_as_proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port()));
		return this;
	}
	
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
	
	//the requests whose URL holds the given text
	public List<String> requests_to(String text) {
		List<String> found = new CopyOnWriteArrayList<String>();
		for(String r : requests) if(r.contains(text)) found.add(r);
		return found;
	}
	
	private void answer(HttpExchange exchange) throws IOException {
		String url = exchange.getRequestURI().toString();
		String path = exchange.getRequestURI().getPath();
		requests.add(url);
		for(String d : dropped) if(path.endsWith(d)) { exchange.close(); return; }
		byte[] body = null;
		if(path.startsWith("/sounds/")) {
			File f = new File(sounds_folder, path.substring("/sounds/".length()));
			if(f.isFile()) body = Files.readAllBytes(f.toPath());
		} else if(path.endsWith("/CREATE_USER.php")) {
			// Ids start at 1 for each stub_server and rise by one per call; the lock keeps
			// concurrent calls from getting the same id.
			synchronized(this) { body = Integer.toString(next_user_id++).getBytes("US-ASCII"); }
		} else if(path.endsWith(".php")) {
			body = "1".getBytes("US-ASCII");
		}
		if(body==null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			int half = held!=null && path.endsWith(held) ? body.length/2 : body.length;
			os.write(body, 0, half);
			os.flush();
			if(half<body.length) try { release.await(); } catch(InterruptedException e) { }
			os.write(body, half, body.length-half);
			os.close();
		}
		exchange.close();
	}
}
