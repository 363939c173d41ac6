/*
 * Checks getArguments and setProxy together through the JVM's system properties, which the test
 * clears afterwards.
 */
package ch.tormelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Tests the options read from command line arguments and the proxy they set.
 */
public class ArgumentUtilTest
{
	/**
	 * The proxy is set only where both -proxyHost and -proxyPort are given; an option without value maps to "".
	 */
	@Test
	public void proxyArguments()
	{
		try
		{
			// -proxyHost alone sets nothing; this check assumes http.proxyHost was unset when the
			// test began.
			ArgumentUtil.setProxy(ArgumentUtil.getArguments(new String[] {"host", "-proxyHost", "proxy"}));
			assertNull(System.getProperty("http.proxyHost"));
			Hashtable arguments = ArgumentUtil.getArguments(new String[] {"host", "-ping", "-proxyHost", "proxy", "-proxyPort", "8080"});
			assertEquals("", arguments.get("-ping"));
			ArgumentUtil.setProxy(arguments);
			assertEquals("proxy", System.getProperty("http.proxyHost"));
			assertEquals("8080", System.getProperty("http.proxyPort"));
		}
		finally
		{
			// Clearing in finally keeps a proxy named proxy from reaching later HTTP requests in
			// the same JVM.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
