/*
 * End-to-end tests that run a whole Cycles test system. One test adds a project with a hello-world
 * build script and waits for its build. It then checks the result, the single trapped email, the
 * job title, the finish time and the log served over HTTP. The other test requests /stopServer
 * from a pool thread while the main thread runs the system with a ten-second limit.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.data.JobsList;
import im.common.Ensure;
import im.common.Habitat;
import im.common.Result;
import im.common.ThreadPool;
import im.common.io.Web;
import im.common.testing.TestBase;
import im.common.time.TimeSpan;

import org.junit.Test;

public class EndToEndTests extends TestBase
	{
	@Test
	public void testBuildHelloWorld ()
		{
		// Uses a fixed directory chosen by host name through createIn with a path, rather than
		// Testing.create.
		try (CyclesTestSystem system = CyclesTestSystem.Testing.createIn
				(
				Habitat.machineName().equalsIgnoreCase ("buildbox.example") ? "D:/Temp/cyclesplay/latest" : "/Users/tester/play/latest"
				))
			{
			CyclesTestSystem.ProjectToken token = system.add (new CyclesTestSystem.SimpleProject () {{
				name = "trunk of hello world";
				buildUnix = "#!/bin/ksh\necho hello world\n";
				buildWindows = "echo hello world\n";
				notify = "elvis@in.heaven";
				}});
		
			// buildAndWait returns only once a job of this project has finished, so the checks
			// below see a completed job.
			Result result = system.buildAndWait (token);

			assertSuccess (result);

			// check we sent off an email
            assertEquals (1, system.emails.count());
            assertContains ("elvis", Ensure.notNull(system.emails.first ().target));
		
			JobsList.Entry job = system.jobs().latest();
		
            // check the title is right
			assertEquals ("trunk of hello world", job.name);
		
			// and that it's finished
			assertNotNull ("check it's finished", job.finished);
		
			// and check we can read the log
			String log = Web.readUrlSync (system.url ("/log/" + job.id));
			assertContains ("hello world", log);
			}
		}
	
	@Test
	public void testShuttingDownTheSystem ()
		{
		try (final CyclesSystem system = CyclesTestSystem.Testing.create())
			{
			// The stop request is sent from a pool thread because run below is called on this
			// thread.
			ThreadPool.run (new Runnable()
				{
				@Override
				public void run()
					{
					Web.readUrlSync (system.url ("/stopServer"));
					}
				});
			
			system.run (TimeSpan.fromSeconds (10.0));
			}
		}
	}
