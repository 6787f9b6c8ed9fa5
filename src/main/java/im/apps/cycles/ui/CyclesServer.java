/*
 * Runs the web front end of Cycles. The constructor opens a RestServer on the given port and
 * registers four handlers: static UI files at /, polled updates at /update, /stopServer to ask the
 * controller to stop, and /log to return a job's log as plain text. close shuts the REST server,
 * while root and url build addresses on it for clients and tests. The nested Testing and Tests
 * classes start it on a free port with test controller, project and job lists.
 */
package im.apps.cycles.ui;

import im.apps.cycles.business.CyclesController;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.common.Disposable;
import im.common.Ensure;
import im.common.ProgramError;
import im.common.Result;
import im.common.io.Sockets;
import im.common.io.Web;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.rest.RestServer;
import im.common.testing.TestBase;
import im.common.time.TimeSpan;

import java.net.URL;

import javax.annotation.Nullable;

import org.junit.Test;

public class CyclesServer implements Disposable
	{
	public static class Config
		{
		@Nullable String name;
		@Nullable Integer port;
		}
	
	public static class Testing
		{
		public static CyclesServer create ()
			{
			return CyclesServer.start 
				(
				Sockets.freePort (),
				"testing server",
				Ensure.notNull(CyclesController.Testing.create ()),
				Ensure.notNull(ProjectList.Testing.create ()),
				Ensure.notNull(JobsList.Testing.create ())
				);
			}
		}
	
	public static class Tests extends TestBase
		{
		@Test
		public void testmainPage ()
			{
			try (CyclesServer server = Testing.create())
				{
				String result = Web.readUrlSync (server.root());
				assertStartsWith ("<html>", result);
				assertEndsWith ("</html>", result);
				}
			}
		
		@Test
		public void testStopServer ()
			{
			CyclesController controller = CyclesController.Testing.create ();
			try (CyclesServer server = CyclesServer.start (Sockets.freePort (), "testing server", controller, ProjectList.Testing.create (), JobsList.Testing.create ()))
				{
				Web.readUrlSync (server.url ("/stopServer"));
				// A zero wait is enough: the handler calls controller.stop before it replies, and
				// readUrlSync has already returned by this point.
				assertTrue (controller.waitForStop (TimeSpan.fromSeconds (0)));
				}
			}
		
		/**
		 * Expects readUrlSync to raise ProgramError for the file-not-found answer that /log gives
		 * to an unknown job id.
		 */
		@Test (expected = ProgramError.class)
		public void testUnknownLog ()
			{
			try (CyclesServer server = Testing.create())
				{
				Web.readUrlSync (server.url ("/log/unknown"));
				}
			}
		}
	
	public static CyclesServer start (final int port, final String name, final CyclesController controller, final ProjectList projects, final JobsList jobs)
		{
		return new CyclesServer (port, name, controller, projects, jobs);
		}

	private final RestServer _server;
	
	public CyclesServer (final int port, final String name, final CyclesController controller, final ProjectList projects, final JobsList jobs)
		{
		_server = RestServer.onPort (port);
		System.out.println ("listening on port " + port);
		ClientFileProvider ui = ClientFileProvider.create ();
		_server.add ("/", ui);
		// UpdateServer gets the controller's GlobalTime, a ServerInfo built from this server's
		// name, and the same job and project lists as the rest of the system.
		_server.add ("/update", UpdateServer.create (controller.time(), ServerInfo.create (name), jobs, projects));
		_server.add ("/stopServer", new RestHandler()
			{
			@Override
			public RestResult handle (final RestConnection connection)
				{
				// The stop is requested before replying, so once the caller gets the success
				// response the controller has already been told to stop.
				controller.stop ();
				return connection.sendResult (Result.success());
				}
			});
		_server.add ("/log", new RestHandler()
			{
			@Override
			public RestResult handle (final RestConnection connection)
				{
				// The last path segment is the job id, so /log/42 asks for job 42's log; a null
				// log means no such job and is answered with file-not-found.
				String log = jobs.log (connection.url().filename());
				return (log == null) ? connection.fileNotFound () : connection.sendString ("text/plain", log);
				}
			});
		}

	@Override
	public void close()
		{
		_server.close();
		}
	
	public URL root()
		{
		return _server.url ("/");
		}
	
	public URL url (final String path)
		{
		return _server.url (path);
		}
	}
