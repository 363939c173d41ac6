/*
 * Talks to the admin service over HTTP GET. connect stores the server URL and the session id that
 * the server returns as its body, and every later call sends that id to url/admin/<command>.
 * connect must come first: before it the URL is null, the query starts with null/, and the request
 * fails with AdminException. All calls go through the static request, which ServerSession also
 * uses and which turns any non-200 answer or I/O failure into AdminException.
 */
package ch.tormelia.service.geoshop.admin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * HTTP client of the server's admin service.
 */
public class AdminSession
{
	private String url;
	private String session;

	/**
	 * Logs in to the server.
	 * @param url URL of the server.
	 * @param user username to login with.
	 * @param password password of user.
	 * @throws AdminException if the login is refused or the server does not answer.
	 */
	public void connect(String url, String user, String password) throws AdminException
	{
		this.url = url;
		session = request(url + "/admin/connect", "user", user, "password", password);
	}

	/**
	 * Ends the session.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void disconnect() throws AdminException
	{
		request(url + "/admin/disconnect", "session", session);
		// The session is cleared only after the server accepts the disconnect, so a failed
		// disconnect keeps it. Calls made afterwards send the text null as the session.
		session = null;
	}

	/**
	 * Gets the files in the pool directory of the server.
	 * @return the names, each as model\file.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public Vector getFiles() throws AdminException
	{
		Vector files = new Vector();
		// The body lists one name per line. Empty pieces are dropped, so an empty body gives an
		// empty Vector rather than one holding "".
		for(String name : request(url + "/admin/files", "session", session).split("\n"))
			if(!name.isEmpty())
				files.addElement(name);
		return files;
	}

	/**
	 * Copies a pool file to the server's upload folder.
	 * @param model model name.
	 * @param file file name.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void uploadFile(String model, String file) throws AdminException
	{
		fileRequest("upload", model, file);
	}

	/**
	 * Mounts a pool file.
	 * @param model model name.
	 * @param file file name.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void mountFile(String model, String file) throws AdminException
	{
		fileRequest("mount", model, file);
	}

	/**
	 * Dismounts a pool file.
	 * @param model model name.
	 * @param file file name.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void dismountFile(String model, String file) throws AdminException
	{
		fileRequest("dismount", model, file);
	}

	/**
	 * Deletes a file from the pool directory.
	 * @param model model name.
	 * @param file file name.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void deleteFile(String model, String file) throws AdminException
	{
		fileRequest("delete", model, file);
	}

	/**
	 * Sends a command of the admin service on one file.
	 * @param command command name.
	 * @param model model name.
	 * @param file file name.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	private void fileRequest(String command, String model, String file) throws AdminException
	{
		request(url + "/admin/" + command, "session", session, "model", model, "file", file);
	}

	/**
	 * Sends a GET request with the given parameters, URL-encoded in UTF-8.
	 * @param url URL of the service.
	 * @param params names and values, in turn.
	 * @return the body of the answer.
	 * @throws AdminException with the body of an answer other than 200, or the I/O failure.
	 */
	public static String request(String url, String... params) throws AdminException
	{
		String query = url;
		for(int i = 0; i < params.length; i += 2)
			query += (i == 0 ? "?" : "&") + params[i] + "=" + URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8);
		try
		{
			HttpURLConnection http = (HttpURLConnection) new URL(query).openConnection();
			int code = http.getResponseCode();
			// A non-200 answer's body comes from the error stream, which is null when there is
			// none; that case reads as an empty message.
			InputStream body = code == 200 ? http.getInputStream() : http.getErrorStream();
			String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
			if(code != 200)
				throw new AdminException(text);
			return text;
		}
		catch(IOException e)
		{
			// A refused connection surfaces here from getResponseCode, and the message is the
			// exception's class name and text.
			throw new AdminException(e.toString());
		}
	}
}
