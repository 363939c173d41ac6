/*
 * Writes the text that SerialInputStream parses. openComplexObject and closeComplexObject frame an
 * object as a type name with a brace line and a closing brace line, and write puts one value per
 * line between them. Each piece goes straight to the underlying stream as UTF-8, and an
 * IOException is rethrown unchecked.
 */
package ch.tormelia.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes objects in the serial text format, in UTF-8 and without buffering.
 */
public class SerialOutputStream
{
	private OutputStream out;

	/**
	 * Writes to the given stream.
	 * @param out underlying stream.
	 */
	public SerialOutputStream(OutputStream out)
	{
		this.out = out;
	}

	/**
	 * Starts a complex object of the given type.
	 * @param type type name of the object.
	 */
	public void openComplexObject(String type)
	{
		writeBuffer(type + " {\n");
	}

	/**
	 * Ends the complex object opened last.
	 */
	public void closeComplexObject()
	{
		writeBuffer("}\n");
	}

	/**
	 * Writes the text as it is.
	 * @param text text to write.
	 */
	public void writeBuffer(String text)
	{
		try
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes one value and ends its line.
	 * @param value a String, null or a Vector of such values.
	 */
	public void write(Object value)
	{
		writeBuffer(format(value) + "\n");
	}

	/**
	 * Gives the text of a value: a String quoted, with quotes and backslashes escaped, null as null, a Vector as
	 * its values in parentheses.
	 * @param value a String, null or a Vector of such values.
	 * @return the text of the value.
	 */
	private static String format(Object value)
	{
		if(value == null)
			return "null";
		if(value instanceof Vector)
		{
			String s = "(";
			Enumeration e = ((Vector) value).elements();
			while(e.hasMoreElements())
				s += " " + format(e.nextElement());
			return s + " )";
		}
		// Backslashes are doubled before quotes are escaped, because the other order would double
		// the backslashes just added; say "hi" \ becomes "say \"hi\" \\". Other types are written
		// via toString and read back as strings.
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
