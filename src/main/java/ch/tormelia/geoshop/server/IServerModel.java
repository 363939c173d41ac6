package ch.tormelia.geoshop.server;

import ch.tormelia.io.Serial;
import ch.tormelia.io.SerialInputStream;
import ch.tormelia.io.SerialOutputStream;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Server side representation of an Interlis Model.
 */
public class IServerModel implements Serial
{
	private String modelname;
	private String interlisversion;
	private String displayname;
	private Vector topicnames;

    /**
     * Initialize object.
     */
	public IServerModel()
	{
		// 20 is only the initial capacity of the Vector, not a limit.
		topicnames = new Vector(20);
	}

    /**
     * Initialize object with given modelname.
     * @param modelname name of this model
     */
    public IServerModel(String modelname)
	{
		this.modelname = modelname;
		topicnames = new Vector(20);
	}

    /**
     * Copy object.
     * @param model model to copy
     */
    public IServerModel(IServerModel model)
	{
		// Topic names are copied into a new Vector, so adding or removing topics on the copy does
		// not affect the original.
		this.modelname = model.modelname;
		this.interlisversion = model.interlisversion;
		this.displayname = model.displayname;
		topicnames = new Vector(20);
		Enumeration e = model.getTopicNames();
		while( e.hasMoreElements() )
		{
			topicnames.addElement(e.nextElement());
		}
	}

    /**
     * Sets the name of this model.
     * @param modelname  name of this model
     */
    public void setModelName(String modelname)
	{
		this.modelname = modelname;
	}

    /**
     * Gets the modelname of this model.
     * @return modelname of this model.
     */
    public String getModelName()
	{
		return modelname;
	}

    /**
     * Sets the version of the underlaying INTERLIS transfere file.
     * @param version  identifier of the INTERLIS version.
     */
    public void setINTERLISVersion(String version)
	{
		this.interlisversion = version;
	}

    /**
     * Gets the version of the INTERLIS file to this model.
     * @return Version identifier
     */
    public String getINTERLISVersion()
	{
		return interlisversion;
	}

    /**
     * Sets the displayname of the model.
     * @param displayname  Label for display purposes.
     */
    public void setDisplayName(String displayname)
	{
		this.displayname = displayname;
	}

    /**
     * Gets the displayname of this model for display purposes.
     * If not set, it returns the modelname.
     * @return displayname of this model.
     */
    public String getDisplayName()
	{
		// A model without a display name shows its model name instead.
		if( displayname == null )
			return modelname;
		else
			return displayname;
	}

    /**
     * Gets an enumeration of the topic names of this model.
     * @return topic name enumeration.
     */
    public Enumeration getTopicNames()
	{
		return topicnames.elements();
	}

    /**
     * Returns whether the given topic is contained in the model.
     * @param topicname Name of topic to be checked.
     * @return true if so, otherwise false.
     */
    public boolean isTopic(String topicname)
	{
		Enumeration e = getTopicNames();
		while( e.hasMoreElements() )
		{
			String name = (String)e.nextElement();
			if( name.equals(topicname) )
				return true;
		}
		return false;
	}

    /**
     * Adds a new topic to this model.
     * @param topicname Name of topic to be added.
     */
    public void addTopic(String topicname)
	{
		Enumeration e = topicnames.elements();
		while( e.hasMoreElements() )
		{
			String s = (String) e.nextElement();
			// Keeps topic names unique, so adding a name twice has no effect.
			if( s.compareTo(topicname) == 0 )
				return;
		}
		topicnames.addElement(topicname);
	}

    /**
     * Remove a topic by its name.
     * @param topicname Name of topic to remove.
     */
    public void removeTopic(String topicname)
	{
		Enumeration e = topicnames.elements();
		while( e.hasMoreElements() )
		{
			String s = (String) e.nextElement();
			if( s.compareTo(topicname) == 0 )
			{
				// Only the first match is removed, which is enough because addTopic keeps names
				// unique.
				topicnames.removeElement(s);
				return;
			}
		}
	}

    /**
     * Removes all topics of the model.
     */
    public void clearTopics()
	{
		// The Vector is replaced, not emptied, so an Enumeration obtained earlier still walks the
		// old topics.
		topicnames = new Vector(20);
	}

    /**
     * Prints the modelname, INTERLIS version, and topics.
     */
    public void display()
	{
		System.out.println("model " + getModelName());
		System.out.println("version " + getINTERLISVersion());
		Enumeration e = topicnames.elements();
		while(e.hasMoreElements())
		{
			String s = (String)e.nextElement();
			System.out.println("   topic " + s);
		}
		System.out.println("end_model " + getModelName());
	}

    /**
     * Writes itself to the SerialOutputStream.
     * @param out SerialOutputStream.
     */
    @Override
    public void writeTo(SerialOutputStream out)
	{
		Vector topics = new Vector(20);

		out.openComplexObject("MODEL");

		out.writeBuffer("name ");
		out.write( getModelName() );

		out.writeBuffer("version ");
		out.write( getINTERLISVersion() );

		out.writeBuffer("display_name ");
		// Uses getDisplayName, so a missing display name is written as the model name.
		out.write( getDisplayName() );

		Enumeration e = getTopicNames();
		while(e.hasMoreElements())
			topics.addElement(e.nextElement());
		out.writeBuffer("topics ");
		out.write(topics);

		out.closeComplexObject();
	}

    /**
     * Reads the complex object data from the input stream.
     * @param input SerialInputStream.
     * @return this model, filled with the data read from the stream.
     */
    @Override
    public Object readFrom(SerialInputStream input)
	{
		// Name and display name default to "", not null. A model read without display_name
		// therefore shows "" rather than its model name.
		String t, name="", dname="";
		Vector topics = new Vector(20);

		while(true)
		{
			// Reads until "}" or end of stream. The value of an unknown key is still read and
			// discarded, which keeps the stream positioned on the next key.
			t = input.readNextToken();
			if( t == null )
				break;
			if( t.compareTo("}") == 0 )
				break;

			if( t.compareTo("name") == 0 )
				name = (String)input.read();
			else if( t.compareTo("version") == 0 )
				interlisversion = (String)input.read();
			else if( t.compareTo("display_name") == 0 )
				dname = (String)input.read();
			else if( t.compareTo("topics") == 0 )
				topics = (Vector)input.read();
			else
				input.read();
		}

		setModelName(name);
		setDisplayName(dname);

		Enumeration e = topics.elements();
		while( e.hasMoreElements() )
		{
			// Topics go through addTopic, so duplicates are dropped. They are added to the
			// existing topics, which are not cleared first.
			addTopic( (String)e.nextElement() );
		}

		return this;
	}
}
