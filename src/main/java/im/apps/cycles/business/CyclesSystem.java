/*
 * Wires the web server to a daemon builder thread. The constructor starts CyclesServer and
 * subscribes to the project list, so each project, present or added later, joins _known. Then it
 * starts the builder. Every two seconds the builder asks git for each known project's remote
 * branch head and compares it with the head stored in the status folder. When they differ, it
 * stores the new head first and then builds. Both the builder loop and run end once the controller
 * is stopped, which close does before closing the server.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.testing.CyclesTestSystem;
import im.apps.cycles.ui.CyclesServer;
import im.common.Disposable;
import im.common.Errors;
import im.common.Threads;
import im.common.functions.Actions;
import im.common.git.Git;
import im.common.testing.TestBase;
import im.common.time.TimeSpan;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The server and one builder thread, which builds each project when it first sees it and again when its branch head moves.
 */
public class CyclesSystem implements Disposable
	{
	public static class Tests extends TestBase
		{
		@Test
		public void testNewCommitsAreBuiltOnce ()
			{
			try (CyclesTestSystem system = CyclesTestSystem.Testing.create ())
				{
				system.buildAndWait (system.add (new CyclesTestSystem.SimpleProject ()));
				// a new commit on the branch that both projects build
				system.buildAndWait (system.add (new CyclesTestSystem.SimpleProject () {{
					buildUnix = "#!/bin/ksh\necho again\n";
					buildWindows = "echo again\n";
					}}));
				// The sleep gives the builder loop time to pass over both projects again, so the
				// count of three also shows that nothing is built twice.
				Threads.sleep (3000);
				assertEquals (3, system.jobs ().jobsSince (0).size ());
				}
			}
		}
	
	public CyclesSystem (final int port, final String name, final CyclesController controller, final ProjectList projects, final JobsList jobs)
		{
		_controller = controller;
		_projects = projects;
		_jobs = jobs;
		_server = CyclesServer.start (port, name, controller, projects, jobs);
		// subscribe replays the existing projects at once and calls this again from whichever
		// thread adds a project later. _known is locked because the builder thread reads it.
		projects.allProjects ().subscribe (new Actions.Action1<Project> () {
			@Override
			public void run (final Project project)
				{
				synchronized (_known)
					{
					_known.add (project);
					}
				}});
		// As a daemon, the builder does not keep the JVM alive once main returns.
		_builder.setDaemon (true);
		_builder.start ();
		}
	
	// Returns when the controller is stopped or the time is up
	public void run (final TimeSpan time)
		{
		_controller.waitForStop (time);
		}
	
	public URL url (final String path)
		{
		return _server.url (path);
		}
	
	public JobsList jobs ()
		{
		return _jobs;
		}
	
	@Override
	public void close ()
		{
		_controller.stop ();
		_server.close ();
		}
	
	private void buildIfMoved (final Project project)
		{
		try
			{
			String head = Git.head (project.trunk.repository.fetch, project.trunk.branch);
			// builtHead is null before a project's first build, so a new project always builds.
			// The head is stored before the build, so a failed build is not retried until the
			// branch head moves again.
			if (!head.equals (_projects.builtHead (project)))
				{
				_projects.builtHead (project, head);
				_controller.build (project, _jobs);
				}
			}
		catch (Exception theException)
			{
			// Catching here lets the loop go on with the other projects when git or a build
			// throws.
			Errors.handleSilently (theException, "building " + project.name);
			}
		}
	
	private final Thread _builder = new Thread (new Runnable () {
		@Override
		public void run ()
			{
			do
				{
				List<Project> projects;
				synchronized (_known)
					{
					// The copy lets long builds run without holding the lock, so subscriptions are
					// not blocked and the list is not changed under the loop.
					projects = new ArrayList<> (_known);
					}
				for (Project project : projects)
					buildIfMoved (project);
				}
			while (!_controller.waitForStop (TimeSpan.fromSeconds (2.0)));
			}});
	
	private final CyclesController _controller;
	private final ProjectList _projects;
	private final JobsList _jobs;
	private final CyclesServer _server;
	private final List<Project> _known = new ArrayList<> ();
	}
