/*
 * Drives the console end to end and compares the printed text. A ShopServer started once for the
 * whole class serves a temporary folder. Each test runs Administrator.main in-process with
 * System.out captured, or in a child JVM when the job exits or reads standard input. The server
 * keeps sessions and mounted files across tests, so the tests touch different pool files. fillPool
 * rewrites the pool before each test, which undoes any deletion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the console's jobs through Administrator.main, as a user does, against the stand-in server in stubs/.
 */
public class AdministratorTest
{
	/** folder of the stand-in server */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Holds host and port as "localhost:<port>"; substring(10) strips the ten characters of
	 * localhost: so ShopServer gets the bare port.
	 */
	private static String server;

	/**
	 * Starts the stand-in server on a free port.
	 * @throws IOException if it can't start.
	 */
	@BeforeClass
	public static void startServer() throws IOException
	{
		server = "localhost:" + freePort();
		// ShopServer.main returns once its HTTP server has started, and that server keeps serving
		// every test of the class.
		ShopServer.main(new String[] {folder.getRoot().toString(), "admin", "secret", server.substring(10)});
	}

	/**
	 * Puts roads\a.itf, roads\b.itf and lakes\c.itf in the pool.
	 * @throws IOException if they can't be written.
	 */
	@Before
	public void fillPool() throws IOException
	{
		for(String name : new String[] {"roads/a.itf", "roads/b.itf", "lakes/c.itf"})
		{
			Path file = pool().resolve(name);
			Files.createDirectories(file.getParent());
			// Each file holds its own relative path as content, which reloadFile checks in the
			// uploaded copy.
			Files.writeString(file, name);
		}
	}

	/**
	 * get files lists every pool file, and with a prefix those that start with it.
	 */
	@Test
	public void getFiles()
	{
		// The names are expected sorted, with a backslash between model and file and a line end
		// after each.
		assertEquals("lakes\\c.itf\nroads\\a.itf\nroads\\b.itf\n", console("get files"));
		assertEquals("roads\\a.itf\nroads\\b.itf\n", console("get files roads"));
	}

	/**
	 * reload file copies the pool file to the upload folder.
	 * @throws IOException if the copy can't be read.
	 */
	@Test
	public void reloadFile() throws IOException
	{
		assertEquals("", console("reload file roads\\a.itf"));
		assertEquals("roads/a.itf", Files.readString(folder.getRoot().toPath().resolve("upload/roads/a.itf")));
	}

	/**
	 * A file mounts once, and dismounts.
	 */
	@Test
	public void mountAndDismount()
	{
		assertEquals("", console("mount file roads\\a.itf"));
		// A refusal is printed as unable to, then the command and file, then the AdminException's
		// toString with the server's message.
		assertEquals("unable to mount file roads\\a.itf ch.tormelia.service.geoshop.admin.AdminException: file roads\\a.itf is already mounted\n",
			console("mount file roads\\a.itf"));
		assertEquals("", console("dismount file roads\\a.itf"));
	}

	/**
	 * delete file removes the file from the pool; deleting it again names the missing file.
	 */
	@Test
	public void deleteFile()
	{
		assertEquals("", console("delete file lakes\\c.itf"));
		assertFalse(Files.exists(pool().resolve("lakes/c.itf")));
		assertEquals("unable to delete file lakes\\c.itf ch.tormelia.service.geoshop.admin.AdminException: file lakes\\c.itf not found\n",
			console("delete file lakes\\c.itf"));
	}

	/**
	 * restart server restarts the service, which forgets the mounted files; a refused restart is printed.
	 */
	@Test
	public void restartServer()
	{
		assertEquals("", console("mount file roads\\b.itf"));
		assertEquals("", console("restart server geoshop"));
		// Mounting roads\b.itf again succeeds only because the restart cleared the server's
		// mounted files.
		assertEquals("", console("mount file roads\\b.itf"));
		// endsWith leaves room for what the refused login prints before the refused restart. The
		// restart still reaches the server because it sends user and password rather than a
		// session.
		assertTrue(run(server, "admin", "wrong", "-command", "restart server geoshop").endsWith(
			"unable to restart server geoshop ch.tormelia.service.geoshop.admin.AdminException: invalid user/password\n"));
	}

	/**
	 * A refused login, a name without a backslash, help and an unknown command print their messages.
	 */
	@Test
	public void messages()
	{
		assertTrue(run(server, "admin", "wrong", "-command", "help").startsWith(
			"unable to connect to server http://" + server + " ch.tormelia.service.geoshop.admin.AdminException: invalid user/password\n"));
		assertEquals("invalid file name roads\n", console("mount file roads"));
		assertTrue(console("help").endsWith("quit | exit\n   quits admin console\n"));
		assertEquals("unknown command <frobnicate>\n", console("frobnicate"));
	}

	/**
	 * A command file with LF line ends and no exit line runs each command, and the program ends.
	 * @throws Exception if the file can't be written or the child JVM can't run.
	 */
	@Test
	public void commandFile() throws Exception
	{
		Path commands = folder.newFile().toPath();
		Files.writeString(commands, "get files lakes\nfrobnicate");
		// The fifth argument names the command file. Its last line has no line end, yet that
		// command still runs.
		assertEquals("lakes\\c.itf\nunknown command <frobnicate>\n", output(child("", server, "admin", "secret", commands.toString())));
	}

	/**
	 * The interactive console prompts for each typed command until quit, and ends at the end of its input.
	 * @throws Exception if the child JVM can't run.
	 */
	@Test
	public void interactive() throws Exception
	{
		for(String input : new String[] {"get files lakes\nquit\n", "get files lakes\n"})
			assertEquals("admin> lakes\\c.itf\nadmin> ", output(child(input, server, "admin", "secret")));
	}

	/**
	 * ping exits 0 when the server answers, a refused login included, and 1 when nothing listens; a missing command
	 * file and too few arguments exit 1.
	 * @throws Exception if the child JVM can't run.
	 */
	@Test
	public void exitCodes() throws Exception
	{
		assertEquals(0, child("", server, "admin", "secret", "-ping").exitValue());
		// A refused login still means the server answered, so ping exits 0. A fresh free port has
		// no listener, so connecting fails and ping exits 1.
		assertEquals(0, child("", server, "admin", "wrong", "-ping").exitValue());
		assertEquals(1, child("", "localhost:" + freePort(), "admin", "secret", "-ping").exitValue());
		assertEquals(1, child("", server, "admin", "secret", "missing.cmd").exitValue());
		assertEquals(1, child("", server, "admin").exitValue());
	}

	/**
	 * Runs one command with the right login.
	 * @param command the command.
	 * @return what the console printed.
	 */
	private static String console(String command)
	{
		return run(server, "admin", "secret", "-command", command);
	}

	/**
	 * Runs Administrator.main.
	 * @param args its arguments.
	 * @return what it printed.
	 */
	private static String run(String... args)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes every println reach bytes, and the finally restores System.out even when
		// main throws.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			Administrator.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Runs Administrator in a child JVM, for the jobs that exit or read standard input.
	 * @param input its standard input.
	 * @param args its arguments.
	 * @return the process, ended.
	 * @throws Exception if it can't run.
	 */
	private static Process child(String input, String... args) throws Exception
	{
		// Runs the same Java installation with target/classes as class path, relative to the
		// working directory, so Administrator must be compiled there.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", "target/classes", "Administrator"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).start();
		// Closing standard input after writing gives the child end of stream, which the
		// interactive test needs and which stops the child from waiting for more input.
		try(OutputStream in = process.getOutputStream())
		{
			in.write(input.getBytes());
		}
		// A child still running after ten seconds is killed, and the test fails rather than
		// hanging.
		if(!process.waitFor(10, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			fail("the console did not end");
		}
		return process;
	}

	/**
	 * Gives what an ended child JVM printed.
	 * @param process the process.
	 * @return its standard output.
	 * @throws IOException if it can't be read.
	 */
	private static String output(Process process) throws IOException
	{
		return new String(process.getInputStream().readAllBytes());
	}

	/**
	 * Gives a port that nothing listens on.
	 * @return the port.
	 * @throws IOException if none can be had.
	 */
	private static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port; the socket closes on return, so nothing listens
		// there.
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Gives the pool folder of the stand-in server.
	 * @return the folder.
	 */
	private static Path pool()
	{
		return folder.getRoot().toPath().resolve("pool");
	}
}
