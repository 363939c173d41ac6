/*
 * Turns command line arguments into a table of options, and applies the proxy options as JVM-wide
 * system properties that later HTTP connections read.
 */
package ch.tormelia.util;

import java.util.Hashtable;

/**
 * Reads options from command line arguments.
 */
public class ArgumentUtil
{
	/**
	 * Gets the -name value options in the arguments; an option with no value maps to "".
	 * @param args command line arguments.
	 * @return the values by option name, dash included.
	 */
	public static Hashtable getArguments(String[] args)
	{
		Hashtable arguments = new Hashtable();
		for(int i = 0; i < args.length; i++)
			if(args[i].startsWith("-"))
				arguments.put(args[i], i + 1 < args.length && !args[i + 1].startsWith("-") ? args[++i] : "");
		return arguments;
	}

	/**
	 * Sets the JVM's http proxy where the arguments hold -proxyHost and -proxyPort.
	 * @param arguments options from getArguments.
	 */
	public static void setProxy(Hashtable arguments)
	{
		if(arguments.containsKey("-proxyHost") && arguments.containsKey("-proxyPort"))
		{
			System.setProperty("http.proxyHost", (String) arguments.get("-proxyHost"));
			System.setProperty("http.proxyPort", (String) arguments.get("-proxyPort"));
		}
	}
}
