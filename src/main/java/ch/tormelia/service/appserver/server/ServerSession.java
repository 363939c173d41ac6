/*
 * Asks the application server to restart a named service in a single AdminSession.request to the
 * stored URL plus /appserver/restart, sending the service name, user and password. No admin
 * session is involved, so no AdminSession connect is needed first.
 */
package ch.tormelia.service.appserver.server;

import ch.tormelia.service.geoshop.admin.AdminException;
import ch.tormelia.service.geoshop.admin.AdminSession;

/**
 * Client of the application server that runs the services.
 */
public class ServerSession
{
	private String url;

	/**
	 * Initialize object for the application server at the given URL.
	 * @param url URL of the application server.
	 */
	public ServerSession(String url)
	{
		this.url = url;
	}

	/**
	 * Asks the application server to restart a service.
	 * @param server name of the service.
	 * @param user username to login with.
	 * @param password password of user.
	 * @throws AdminException if the server refuses it or does not answer.
	 */
	public void restartServer(String server, String user, String password) throws AdminException
	{
		AdminSession.request(url + "/appserver/restart", "server", server, "user", user, "password", password);
	}
}
