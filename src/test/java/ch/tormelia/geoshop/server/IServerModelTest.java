/*
 * Exercises IServerModel through its public calls. It checks a write-and-read round trip through
 * SerialOutputStream and SerialInputStream, the uniqueness and copying of topic names, and the
 * text that display prints.
 */
package ch.tormelia.geoshop.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.tormelia.io.SerialInputStream;
import ch.tormelia.io.SerialOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tests the model's topic rules, its display and its serial text format.
 */
public class IServerModelTest
{
	/**
	 * A model written with writeTo reads back the same with readFrom; the list value of an unknown key is skipped.
	 */
	@Test
	public void writesAndReadsBack()
	{
		IServerModel model = new IServerModel("Roads");
		model.setDisplayName("Straße \"A\"");
		model.addTopic("main roads");
		model.addTopic("say \"hi\" \\ back");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		model.writeTo(new SerialOutputStream(bytes));

		// Inserts an unknown key before topics whose list nests a quoted brace and null, so
		// readFrom must skip a whole value rather than stop at the brace. The word topics occurs
		// only once in the text, since no topic or display name contains it.
		String text = bytes.toString(StandardCharsets.UTF_8).replace("topics", "extra ( \"x\" ( \"}\" ) null )\ntopics");
		SerialInputStream in = new SerialInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		// readFrom expects the stream to be positioned after the opening brace, so the test reads
		// the MODEL type name and the brace itself.
		assertEquals("MODEL", in.readNextToken());
		assertEquals("{", in.readNextToken());
		IServerModel read = (IServerModel) new IServerModel().readFrom(in);
		assertEquals("Roads", read.getModelName());
		// The version was never set, so null must survive the round trip.
		assertNull(read.getINTERLISVersion());
		assertEquals("Straße \"A\"", read.getDisplayName());
		assertEquals(List.of("main roads", "say \"hi\" \\ back"), Collections.list(read.getTopicNames()));
		// Nothing follows, which shows that readFrom consumed the object through its closing
		// brace.
		assertNull(in.readNextToken());
	}

	/**
	 * Topic names stay unique, can be removed and cleared, and a copy keeps its own topics.
	 */
	@Test
	public void topicRules()
	{
		IServerModel model = new IServerModel("m");
		model.addTopic("a");
		model.addTopic("b");
		model.addTopic("a");
		// The copy is taken while a and b are topics, and keeps them after the original removes
		// and clears its own; a appears once despite two adds.
		IServerModel copy = new IServerModel(model);
		model.removeTopic("a");
		assertFalse(model.isTopic("a"));
		assertEquals(List.of("b"), Collections.list(model.getTopicNames()));
		model.clearTopics();
		assertFalse(model.getTopicNames().hasMoreElements());
		assertTrue(copy.isTopic("a"));
		assertEquals(List.of("a", "b"), Collections.list(copy.getTopicNames()));
	}

	/**
	 * display prints the model name, version and topics.
	 */
	@Test
	public void display()
	{
		IServerModel model = new IServerModel("Roads");
		model.setINTERLISVersion("2.3");
		model.addTopic("main");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
		{
			model.display();
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("model Roads\nversion 2.3\n   topic main\nend_model Roads\n", bytes.toString());
	}
}
