/*
 * Splits UTF-8 text into tokens, one character at a time, with one character of look-ahead.
 * readNextToken gives type names, keys and braces. read parses one value: a quoted string, the
 * bare word null, another bare word, or a parenthesized list that nests by recursion. Only the
 * bare word null reads as null, so a quoted "null" stays a string. Each reader leaves the
 * character that stopped it in ahead, so the next call starts exactly there.
 */
package ch.tormelia.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads tokens and values of the serial text format that SerialOutputStream writes.
 */
public class SerialInputStream
{
	private Reader in;
	// character read ahead, -2 if none
	private int ahead = -2;

	/**
	 * Reads from the given stream.
	 * @param in underlying stream, UTF-8 text.
	 */
	public SerialInputStream(InputStream in)
	{
		this.in = new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/**
	 * Gives the next token: a key or type name, "{" or "}".
	 * @return the token, or null at the end of the stream.
	 */
	public String readNextToken()
	{
		int c = skipSpace();
		if(c < 0)
			return null;
		if(c == '{' || c == '}')
			return String.valueOf((char) c);
		return word(c);
	}

	/**
	 * Reads one whole value.
	 * @return a String, null or a Vector of such values.
	 */
	public Object read()
	{
		int c = skipSpace();
		if(c == '"')
		{
			StringBuilder s = new StringBuilder();
			for(c = next(); c != '"' && c >= 0; c = next())
				s.append((char) (c == '\\' ? next() : c));
			return s.toString();
		}
		if(c == '(')
		{
			Vector values = new Vector();
			for(c = skipSpace(); c != ')' && c >= 0; c = skipSpace())
			{
				// Push the first character back so the recursive read sees it through its own
				// skipSpace; for example ( "x" null ) gives a Vector holding "x" and null.
				ahead = c;
				values.addElement(read());
			}
			return values;
		}
		String s = word(c);
		return s.equals("null") ? null : s;
	}

	/**
	 * Reads a word that starts with c, up to white space, a brace, a parenthesis or a quote.
	 * @param c first character.
	 * @return the word.
	 */
	private String word(int c)
	{
		StringBuilder s = new StringBuilder();
		for(; c >= 0 && !Character.isWhitespace(c) && "{}()\"".indexOf(c) < 0; c = next())
			s.append((char) c);
		// Keeping the stop character, -1 included, means a quote or parenthesis right after a word
		// is not lost, and the end of the stream is reported again on the next call.
		ahead = c;
		return s.toString();
	}

	/**
	 * Reads up to the next character that is not white space.
	 * @return that character, or -1 at the end of the stream.
	 */
	private int skipSpace()
	{
		int c = next();
		while(c >= 0 && Character.isWhitespace(c))
			c = next();
		return c;
	}

	/**
	 * Reads the next character.
	 * @return the character, or -1 at the end of the stream.
	 */
	private int next()
	{
		int c = ahead;
		ahead = -2;
		try
		{
			return c != -2 ? c : in.read();
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
