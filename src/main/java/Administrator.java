import ch.tormelia.service.appserver.server.ServerSession;
import ch.tormelia.service.geoshop.admin.AdminException;
import ch.tormelia.service.geoshop.admin.AdminSession;
import ch.tormelia.util.ArgumentUtil;


import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Administration console.
 */
public class Administrator 
{
	/**
	 * One session is shared by every command for the whole run; connect and disconnect open and
	 * close it around the command loop.
	 */
	private static AdminSession con = new AdminSession();
  private static InputStream in = null;
  
	// connection data
	private static String server;
	private static String serverURL;
	private static String user;
	private static String password;
	
  /**
	 * The server name gets prepared for the usage of HTTP connections.
	 *
	 * <p>A server name without scheme gets the prefix http://. If it has no port
	 * either, port 3501 is appended.</p>
	 *
	 * @param server server name in short or long style.
	 */
	private static void prepareServerURL(String server)
	{
		serverURL = server.trim();
		if(!serverURL.startsWith("http://") && !serverURL.startsWith("https://"))
		{
			int index = serverURL.indexOf(":");
			if(index == -1)
				serverURL = "http://" + serverURL + ":3501";
			else if(index > 0)
				serverURL = "http://" + serverURL;
		}

	}

  /**
   * Pings the server by connecting to it.
   *
   * @param server server to access
   * @return 0 if the server is alive, 1 otherwise
   */
  private static int pingServer(String server,String user,String password)
  {
    // This method prepares the URL itself because main calls it before it prepares the URL.
    prepareServerURL(server);
    try
    {
      con.connect(serverURL,user,password);
      System.out.println("server " + server + " is alive.");
      con.disconnect();
      return 0;
    }
    catch(AdminException e)
    {
      // A rejected login still proves the server answered, so it counts as alive. The check
      // matches only the end of the exception text.
      if(e.toString().endsWith("invalid user/password"))
      {
        System.out.println("server " + server + " is alive (" + e.toString() + ").");
        return 0;
      }
      else
      {
        System.out.println("server " + server + " is not alive or not reachable (" +  e + ").");
        return 1;
      }
    }
    catch(Exception e)
    {
      System.out.println("server " + server + " is not alive or not reachable (" +  e + ").");
      return 1;
    }
  }

  /**
   * Establishes a connection to the server.
   *
   * @param server server name of the geoshop server to connect to
   * @param user username to login with
   * @param password password of user
   */
  private static void connect(String server, String user, String password)	
	{
		try
		{
			// This uses the serverURL field, so prepareServerURL must run first. The server, user
			// and password fields are stored only after a successful connect.
			con.connect(serverURL,user,password);
			Administrator.server = server;
			Administrator.user = user;
			Administrator.password = password;
		}
		catch(AdminException e)
		{
			// A failed connect is only printed, and the command loop still runs afterwards.
			System.out.println("unable to connect to server " + serverURL + " " + e.toString());
		}
	}

  /**
   * Closes the connection to the server.
   */
  private static void disconnect()
  {
    try
    {
      // A failure on disconnect is ignored because the console is ending anyway.
      con.disconnect();
    }
    catch(AdminException e)
    {
    }
  }

  /**
	 * Gets a list of files in the pool directory of the server.
	 *
	 * @param filter file name filter, null means no filter.
	 */
	public static void getFiles(String filter)
	{
		try
		{
			// No filter and an empty filter both list every file. Otherwise the filter is matched
			// as a name prefix.
			if(filter == null)
				filter = "";
			
			Vector files = con.getFiles();
			Enumeration e = files.elements();
			while(e.hasMoreElements())
			{
				String s = (String) e.nextElement();
				if(filter.equals(""))
					System.out.println(s);
				else if(s.startsWith(filter))
					System.out.println(s);
			}
		}
		catch(Exception e)
		{
			System.out.println("unable to get files " + e.toString());
		}
	}

  /**
   * Reloads a file by copying it to upload.
   *
   * <p>File names must be specified the following way <modelname>\<filename> to allow the server to identify the
   * file to be reloaded. Filename is the filename plus extension. Modelname is the name of the model this file relates
   * to.</p>
   *
   * @param fname file name to identify the file that gets reloaded.
   */
  public static void reloadFile(String fname)
	{
		String model = null;
		String file = null;
		try
		{
			// get model and file names
			int pos = fname.indexOf('\\');
			// The name is split at the first backslash. Example: "m\a.itf" gives model "m" and
			// file "a.itf", and any later backslash stays in the file name.
			if(pos < 0)
			{
				System.out.println("invalid file name " + fname);
				return;
			}

			model = fname.substring(0,pos);
			file = fname.substring(pos + 1);
			con.uploadFile(model,file);	
		}
		catch(Exception e)
		{
			// If the failure happens before the split, model and file are still null in this
			// message.
			System.out.println("unable to copy file " + model + "\\" + file + " to upload " + e.toString());
		}
	}

  /**
   * Dismounts a file.
   *
   * <p>File names must be specified the following way <modelname>\<filename> to allow the server to identify the
   * file to be dismounted. Filename is the filename plus extension. Modelname is the name of the model this file
   * relates to.</p>
   *
   * @param fname file name to identify the file that to be dismounted.
   */
  public static void dismountFile(String fname)
	{
		String model = null;
		String file = null;
		try
		{
			// get model and file names
			int pos = fname.indexOf('\\');
			if(pos < 0)
			{
				System.out.println("invalid file name " + fname);
				return;
			}
			
			model = fname.substring(0,pos);
			file = fname.substring(pos + 1);
			con.dismountFile(model,file);	
		}
		catch(Exception e)
		{
			System.out.println("unable to dismount file " + model + "\\" + file + " " + e.toString());
		}
	}

  /**
   * Mounts a file.
   *
   * <p>File names must be specified the following way <modelname>\<filename> to allow the server to identify the
   * file that gets mounted. Filename is the filename plus extension. Modelname is the name of the model this file
   * relates to.</p>
   *
   * @param fname file name to identify the file to be mounted.
   */
  public static void mountFile(String fname)
	{
		String model = null;
		String file = null;
		try
		{
			// get model and file names
			int pos = fname.indexOf('\\');
			if(pos < 0)
			{
				System.out.println("invalid file name " + fname);
				return;
			}
			
			model = fname.substring(0,pos);
			file = fname.substring(pos + 1);
			con.mountFile(model,file);	
		}
		catch(Exception e)
		{
			System.out.println("unable to mount file " + model + "\\" + file + " " + e.toString());
		}
	}

  /**
   * Deletes a file from the pool directory.
   *
   * <p>File names must be specified the following way <modelname>\<filename> to allow the server to identify the
   * file that gets deleted. Filename is the filename plus extension. Modelname is the name of the model this file
   * relates to.</p>
   *
   * @param fname file name to identify the file that needs to be deleted.
   */
  public static void deleteFile(String fname)
	{
		String model = null;
		String file = null;
		try
		{
			// get model and file names
			int pos = fname.indexOf('\\');
			if(pos < 0)
			{
				System.out.println("invalid file name " + fname);
				return;
			}
			
			model = fname.substring(0,pos);
			file = fname.substring(pos + 1);
			con.deleteFile(model,file);	
		}
		catch(Exception e)
		{
			System.out.println("unable to delete file " + model + "\\" + file + " " + e.toString());
		}
	}

  /**
   * Restarts the GeoShop webservice.
   *
   * @param server server name of the geoshop server to connect to
   */
  public static void restartServer(String server)
	{
		try
		{
			// This uses the prepared URL and the credentials that main stored. A failure is printed.
			ServerSession s = new ServerSession(serverURL);
			s.restartServer(server,user,password);
		}
		catch(Exception e)
		{
			System.out.println("unable to restart server " + server + " " + e.toString());
		}
	}

  /**
   * Shows a help (list of commands).
   */
  private static void showHelp()
  {
    System.out.println("help");
    System.out.println("   show this help");
    System.out.println("get files [<filter>]");
    System.out.println("    get files from pool directory");
    System.out.println("reload file");
    System.out.println("   reload file from pool directory");
    System.out.println("dismount file < file>");
    System.out.println("   dismount file from pool directory");
    System.out.println("mount file < file>");
    System.out.println("   mount file from pool directory");
    System.out.println("delete file < file>");
    System.out.println("   delete file from pool directory");
    System.out.println("restart server");
    System.out.println("   restarts the server");
    System.out.println("quit | exit");
    System.out.println("   quits admin console");
  }

  /**
   * Gets a help on how to used the console and a list of possible commands.
   */
  private static void show_usage()
	{
		System.out.println("GeoShop Administrator Console Version 1.0c");
		System.out.println("usage: java -jar adminc.jar <server> <user> <password>");
    System.out.println("       -command <command>");
    System.out.println("       [<command file>]");
    System.out.println("       -ping");
    System.out.println("");
		System.out.println("possible commands are:");
		showHelp();
		// Exits with status 1, so main never continues past a usage error.
		System.exit(1);
	}

  /**
   * Reads the next command from the input stream.
   *
   * <p>It looks that the command comes in the input with carriage return line feed codes on Windows. If read from
   * a file or by keyboard. This method gives back the text read so far when a carriage return or a line feed comes,
   * and null at the end of the input when nothing was read.</p>
   *
   * <p>Commands are written in plain text and not binary or serialized.</p>
   *
   */
  private static String readCommand()
	{
		String buffer = "";
		
		try
		{
			while(true)
			{
				// Each byte becomes one char, so input is read as single-byte text.
				int b = in.read();

        switch(b)
        {
          // Carriage return (13) and line feed (10) both end a command; CR LF gives an empty command
          // between them, which is skipped. End of stream (-1) returns the text read so far, or null.
          case 13: return buffer;
          case 10: return buffer;
          default: if(b < 0) return buffer.isEmpty() ? null : buffer;
                   buffer += (char) b;
                   break;
        }
			}
		}
		catch(Exception e)
		{
		}
		
		return buffer;
	}

  /**
   * Reads commands from input while parsing them.
   */
  public static void parseCommands()
  {
    while(true)
    {
      // The prompt appears only for interactive input, not for command files or -command.
      if(in == System.in)
        System.out.print("admin> ");

      String command = readCommand();

      // The end of the input ends the loop as exit does.
      if(command == null)
        return;
      command = command.trim();

      // exit and quit must match exactly after trimming.
      if(command.equals("exit") || command.equals("quit"))
        return;

      // Each substring offset equals the length of its prefix, for example 9 for "get files" and
      // 14 for "dismount file ". "get files" needs no trailing space, so it can be used without a
      // filter.
      if(command.startsWith("get files"))
      {
        getFiles(command.substring(9).trim());
      }
      else if(command.startsWith("reload file "))
      {
        reloadFile(command.substring(12).trim());
      }
      else if(command.startsWith("dismount file "))
      {
        dismountFile(command.substring(14).trim());
      }
      else if(command.startsWith("mount file "))
      {
        mountFile(command.substring(11).trim());
      }
      else if(command.startsWith("delete file "))
      {
        deleteFile(command.substring(12).trim());
      }
      else if(command.startsWith("restart server"))
      {
        restartServer(command.substring(14).trim());
      }
      else if(command.startsWith("help"))
      {
        showHelp();
      }
      else if(command.equals(""))
      {
        // continue
      }
      else
        System.out.println("unknown command <" + command + ">");
    }
  }

  /**
   * Starts the Admninistration client on the console.
   * Valid input parameters are:
   *
   * <ul>
   *   <li><server> <user> <password>  starts administration client in command console mode</li>
   *   <li>-ping                       pings server to check if it is alive</li>
   *   <li>-command <command>          executes single command and returns a result</li>
   *   <li><command file>              executes command from command file.</li>
   * </ul>
   *
   * The administration console then reads and executes commands until exit or quit.
   *
   * @param args command line arguments
   */
  public static void main( String args[] )
	{
	 	// The "-ping" and "-command" checks must come before the generic four-argument case, which
	 	// treats args[3] as a command file.
	 	if( args.length < 3 )
    {
			show_usage();
    }
    else if(args.length == 3)
    {
      in = System.in;
    }
    else if(args.length == 4 && args[3].equals("-ping"))
    {
      // Ping exits here, before the proxy settings below are applied.
      System.exit(pingServer(args[0],args[1],args[2]));
    }
    else if(args.length == 5 && args[3].equals("-command"))
    {
      in = new ByteArrayInputStream((args[4] + "\r\nexit\r\n").getBytes());
    }
    else if(args.length == 4)
    {
      try
      {
        in = new FileInputStream(args[3]);
      }
      catch(Exception e)
      {
        System.out.println("command file " + args[3] + " not found.");
        System.exit(1);
      }
    }
    else
      show_usage();

		// get the http proxy settings as arguments.
		Hashtable arguments = ArgumentUtil.getArguments(args);
		ArgumentUtil.setProxy(arguments);

		server = args[0];
		// The URL must be prepared before connect, which reads serverURL.
		prepareServerURL(server);
		user = args[1];
		password = args[2];

    connect(server, user, password);

    parseCommands();

    disconnect();
	}
}
