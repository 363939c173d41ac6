/*
 * Stand-in for the remote server that the administration console logs in to, and for its
 * application server: a small HTTP server (JDK only) that serves the admin protocol over the
 * files of a folder. Start: java stubs/ShopServer.java <dir> <user> <password> [<port>]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves the admin service over <dir>/pool/<model>/<file> and the application server's restart.
 */
public class ShopServer
{
	private final Path dir;
	private final String user;
	private final String password;
	private final Set<String> sessions = new HashSet<>();
	private final Set<String> mounted = new HashSet<>();

	/**
	 * Initialize object.
	 * @param dir folder holding pool and upload.
	 * @param user the one user that may log in.
	 * @param password password of user.
	 */
	private ShopServer(Path dir, String user, String password)
	{
		this.dir = dir;
		this.user = user;
		this.password = password;
	}

	/**
	 * Starts the server.
	 * @param args dir, user, password and the port (3501 by default).
	 * @throws IOException if the port can't be bound.
	 */
	public static void main(String[] args) throws IOException
	{
		ShopServer shop = new ShopServer(Path.of(args[0]), args[1], args[2]);
		Files.createDirectories(shop.dir.resolve("pool"));
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 3501;
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", shop::handle);
		http.start();
		System.err.println("serving " + shop.dir + " on port " + port);
	}

	/**
	 * Answers one request: 200 with the result, 403 for a refused login or session, 400 for another failure.
	 * @param exchange the request.
	 * @throws IOException if the answer can't be sent.
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for(String pair : raw == null ? new String[0] : raw.split("&"))
			query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String body;
		try
		{
			body = answer(path, query);
		}
		catch(Exception e)
		{
			code = e instanceof SecurityException ? 403 : 400;
			body = e.getMessage();
		}
		System.err.println(path + " " + query.getOrDefault("model", "") + " " + query.getOrDefault("file", "") + ": " + code + (code == 200 ? "" : " " + body));
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Carries out one request.
	 * @param path path of the request.
	 * @param query its parameters, decoded.
	 * @return the body of the answer.
	 * @throws Exception with the message of a failure.
	 */
	private String answer(String path, Map<String, String> query) throws Exception
	{
		if(path.equals("/admin/connect") || path.equals("/appserver/restart"))
		{
			if(!user.equals(query.get("user")) || !password.equals(query.get("password")))
				throw new SecurityException("invalid user/password");
			if(path.equals("/appserver/restart"))
			{
				mounted.clear();
				System.err.println("restarted service " + query.get("server"));
				return "";
			}
			String id = UUID.randomUUID().toString();
			sessions.add(id);
			return id;
		}
		if(!sessions.contains(query.get("session")))
			throw new SecurityException("not connected");
		if(path.equals("/admin/disconnect"))
		{
			sessions.remove(query.get("session"));
			return "";
		}
		Path pool = dir.resolve("pool");
		if(path.equals("/admin/files"))
		{
			try(Stream<Path> files = Files.walk(pool, 2))
			{
				return files.filter(p -> pool.relativize(p).getNameCount() == 2 && Files.isRegularFile(p))
					.map(p -> p.getParent().getFileName() + "\\" + p.getFileName()).sorted().collect(Collectors.joining("\n"));
			}
		}
		String name = query.get("model") + "\\" + query.get("file");
		Path file = pool.resolve(query.get("model")).resolve(query.get("file"));
		if(!Files.isRegularFile(file))
			throw new IllegalArgumentException("file " + name + " not found");
		switch(path)
		{
			case "/admin/upload":
				Path upload = dir.resolve("upload").resolve(query.get("model"));
				Files.createDirectories(upload);
				Files.copy(file, upload.resolve(query.get("file")), StandardCopyOption.REPLACE_EXISTING);
				return "";
			case "/admin/mount":
				if(!mounted.add(name))
					throw new IllegalArgumentException("file " + name + " is already mounted");
				return "";
			case "/admin/dismount":
				if(!mounted.remove(name))
					throw new IllegalArgumentException("file " + name + " is not mounted");
				return "";
			case "/admin/delete":
				Files.delete(file);
				mounted.remove(name);
				return "";
			default:
				throw new IllegalArgumentException("unknown request " + path);
		}
	}
}
