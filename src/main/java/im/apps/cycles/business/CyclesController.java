/*
 * Runs one build of a project and carries the shared GlobalTime and a one-shot stop signal. build
 * records a job in the JobsList and pulls the trunk branch into the project's working folder. It
 * then runs the build script with its output going to the job's log, mails the log when notify is
 * set, and marks the job finished. stop and waitForStop share a CountDownLatch of count one, so
 * after stop every wait returns true at once.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.testing.CyclesTestSystem;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.Result;
import im.common.communication.Mail;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.testing.TemporaryDirectory;
import im.common.testing.TestBase;
import im.common.time.TimeSpan;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Holds the time, the configuration and the stop signal, and builds one project at a time.
 */
public class CyclesController
	{
	public static class Testing
		{
		public static CyclesController create ()
			{
			// Gives a controller with a fresh temporary root and the name "testing".
			return CyclesController.create (GlobalTime.create (), CyclesConfiguration.create (TemporaryDirectory.create ().path (), "testing"));
			}
		}
	
	public static class Tests extends TestBase
		{
		@Test
		public void testFailingBuild ()
			{
			try (CyclesTestSystem system = CyclesTestSystem.Testing.create ())
				{
				// The script exits with status 1 on both platforms, so build returns a failure and
				// the job ends finished but not succeeded. The notify address makes a mail whose
				// subject says failed and whose body holds the script's output.
				Result result = system.buildAndWait (system.add (new CyclesTestSystem.SimpleProject () {{
					buildUnix = "#!/bin/ksh\necho broken\nexit 1\n";
					buildWindows = "echo broken\nexit /b 1\n";
					notify = "elvis@in.heaven";
					}}));
				assertTrue (result.failed ());
				assertFalse (system.jobs ().latest ().succeeded);
				assertNotNull (system.jobs ().latest ().finished);
				assertContains ("failed", system.emails.first ().subject);
				assertContains ("broken", system.emails.first ().body);
				}
			}
		}
	
	public static CyclesController create (final GlobalTime time, final CyclesConfiguration configuration)
		{
		return new CyclesController (time, configuration);
		}
	
	public GlobalTime time ()
		{
		return _time;
		}
	
	public void stop ()
		{
		// Calling stop again has no effect, since the count is already zero.
		_stopped.countDown ();
		}
	
	// True once stopped: waits for that until the time is up
	public boolean waitForStop (final TimeSpan time)
		{
		try
			{
			// Gives false when the time runs out first.
			return _stopped.await (time.milliseconds (), TimeUnit.MILLISECONDS);
			}
		catch (InterruptedException theException)
			{
			throw ProgramError.insteadOf (theException);
			}
		}
	
	// Pulls the trunk into the project's folder, runs its build script there and mails the log
	public Result build (final Project project, final JobsList jobs)
		{
		// start writes an empty log file for the job, so the log exists before the script runs. An
		// exception from the pull or the script launch leaves build before finish, so the job
		// keeps a null finished.
		JobsList.Entry job = jobs.start (project);
		Filename log = jobs.logOf (job);
		Filename folder = Filename.of (project.folder);
		// Git.init is harmless on an existing repository, so each build pulls into the same folder
		// it used last time.
		Git.init (folder).pull (project.trunk.repository.fetch, project.trunk.branch);
		// Only exit status 0 counts as success.
		boolean succeeded = runScript (folder, project.trunk.buildScript, log) == 0;
		if (project.trunk.notify != null)
			Mail.to (project.trunk.notify).subject (project.name + (succeeded ? ": build succeeded" : ": build failed")).body (log.read ()).sendPlain ();
		jobs.finish (job, succeeded);
		return succeeded ? Result.success () : Result.failure (project.name + ": the build script failed");
		}
	
	// On Unix the script's own #! line picks its shell; the exit status comes back
	private static int runScript (final Filename folder, final String script, final Filename log)
		{
		// On Windows, cmd /c runs the script by its name relative to the working directory that is
		// set below.
		ProcessBuilder builder = new ProcessBuilder ("cmd", "/c", script);
		if (!Habitat.isWindows ())
			{
			// The script is made executable before it runs, because "./" + script starts it
			// directly on Unix.
			folder.slash (script).asPath ().toFile ().setExecutable (true);
			builder = new ProcessBuilder ("./" + script);
			}
		try
			{
			// stderr is merged into stdout and both go to the log file, which the redirect
			// truncates first. waitFor blocks until the script ends and gives its exit status.
			return builder.directory (folder.asPath ().toFile ()).redirectErrorStream (true).redirectOutput (log.asPath ().toFile ()).start ().waitFor ();
			}
		catch (Exception theException)
			{
			throw ProgramError.insteadOf (theException);
			}
		}
	
	private CyclesController (final GlobalTime time, final CyclesConfiguration configuration)
		{
		_time = time;
		_configuration = configuration;
		}
	
	private final GlobalTime _time;
	private final CyclesConfiguration _configuration;
	private final CountDownLatch _stopped = new CountDownLatch (1);
	}
