/*
 * Checked exception whose message is the body of a refused answer or the text of an I/O failure.
 */
package ch.tormelia.service.geoshop.admin;

/**
 * A failure of the admin service, carrying the server's message.
 */
public class AdminException extends Exception
{
	/**
	 * Initialize object with the given message.
	 * @param message the server's message, or the cause of the failure.
	 */
	public AdminException(String message)
	{
		super(message);
	}
}
