package ch.tormelia.io;

/**
 * An object that writes itself to a SerialOutputStream and reads itself back from a SerialInputStream.
 */
public interface Serial
{
	/**
	 * Writes this object to the stream.
	 * @param out stream to write to.
	 */
	void writeTo(SerialOutputStream out);

	/**
	 * Reads the data of this object from the stream, up to its closing brace.
	 * @param in stream to read from, positioned after the object's opening brace.
	 * @return the object read.
	 */
	Object readFrom(SerialInputStream in);
}
