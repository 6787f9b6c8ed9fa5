/*
 * Answers client polling with what has changed since a given time. The last path segment of the
 * request is a timestamp. The reply is a JSON-P call wrapping an UpdateMessage: the current
 * GlobalTime, server info on the first poll only, jobs since that time, and projects with a later
 * time. Projects come from a map filled by a subscription made in the constructor, and a lock
 * guards that map against subscription updates while a request reads it.
 */
package im.apps.cycles.ui;

import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectList;
import im.common.Ensure;
import im.common.Safe;
import im.common.functions.Actions;
import im.common.json.Json;
import im.common.rest.RestConnection;
import im.common.rest.RestConnectionFake;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.rest.RestServer;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.junit.Test;

public class UpdateServer implements RestHandler
	{
	public static class Testing
		{
		public static RestHandler create()
			{
			JobsList list = Ensure.notNull(JobsList.Testing.create ());
			return UpdateServer.create (list.time(), ServerInfo.Testing.withName ("guido"), list, ProjectList.Testing.create ());
			}
		}
	
	public static class Tests extends TestBase
		{
		@Test
		public void testServerInformation()
			{
			RestHandler handler = Testing.create ();
			RestConnectionFake.FakeRestResult result = RestServer.Testing.run ("http://update/0", handler);
			assertContains ("guido", result.data);
			}
		
		@Test
		public void testOnlyJobsAfterTheTimeGiven()
			{
			JobsList jobs = JobsList.Testing.create ();
			RestHandler handler = UpdateServer.create (jobs.time (), ServerInfo.Testing.withName ("guido"), jobs, ProjectList.Testing.create ());
			jobs.start (Project.Testing.named ("early"));
			int time = jobs.time ().peek ();
			jobs.start (Project.Testing.named ("late"));
			String result = RestServer.Testing.run ("http://update/" + time + "?callback=f", handler).data;
			assertStartsWith ("f(", result);
			assertContains ("late", result);
			assertFalse (result.contains ("early"));
			assertFalse (result.contains ("guido"));
			}
		}
	
	/**
	 * Shape of the JSON sent to clients: empty job or project lists are stored as null rather than
	 * as empty lists, and server is set only on a first poll.
	 */
	private class UpdateMessage
		{
		public UpdateMessage (final int time, final @Nullable ServerInfo info, final List<JobsList.Entry> newJobs, final List<Project> projects)
			{
			this.time = time;
			this.server = info;
			this.queue = (newJobs.size() > 0) ? newJobs : null;
			this.projects = (projects.size() > 0) ? projects : null;
			}
		
		private final int time;
		public final @Nullable ServerInfo server;
		private final @Nullable List<JobsList.Entry> queue;
		private final @Nullable List<Project> projects;
		}

	public static RestHandler create (final GlobalTime globalTime, final ServerInfo info, final JobsList jobs, final ProjectList projects)
		{
		return new UpdateServer (globalTime, info, jobs, projects);
		}
	
	private final GlobalTime _time;
	private final ServerInfo _server;
	private final JobsList _jobs;
	private final ProjectList _projects;
	/**
	 * Latest known version of each project, keyed by id, so a changed project replaces its earlier
	 * entry instead of being listed twice.
	 */
	private final Map<String, Project> _currentProjects = new HashMap<>();
	private final Object _lockObject = new Object();
	
	private UpdateServer (final GlobalTime time, final ServerInfo server, final JobsList jobs, final ProjectList projects)
		{
		_time = time;
		_server = server;
		_jobs = jobs;
		_projects = projects;
		// Field initializers run before the constructor body, so _projectChanged is already
		// assigned here even though it is declared below.
		_projects.allProjects().subscribe (_projectChanged);
		}

	private final Actions.Action1<Project> _projectChanged = new Actions.Action1<Project> () {
		@Override
		public void run (final Project theProject)
			{
			synchronized (_lockObject)
				{
				_currentProjects.put (theProject.id, theProject);
				}
			}};
	
	@Override
	public RestResult handle (final RestConnection connection)
		{
		System.out.println ("Got request for " + connection.url());
		// The start time is the last path segment, so /update/17 gives 17, and 0 marks a client's
		// first poll.
		int startAt = Safe.integer (connection.url().filename());
		System.out.println ("starting at " + startAt);
		System.out.println (connection.url().string ("callback"));
		String callback = connection.url().string ("callback");
		// Server info is included only when startAt is 0, which is why the test that polls from a
		// later time sees no server name.
		ServerInfo server = (startAt == 0) ? _server : null;
		UpdateMessage message = new UpdateMessage
			(
			_time.peek(),
			server,
			_jobs.jobsSince (startAt),
			projectsSince (startAt) 
			);
		
		// The callback name comes from the query, so ?callback=f yields f({...}); with the JSON
		// message inside.
		return connection.sendString ("text/plain", callback + "(" + Json.encode (message) + ");");
		}

	private List<Project> projectsSince (final int time)
		{
		// Copies matches under the lock so the subscription cannot change the map during
		// iteration.
		synchronized (_lockObject)
			{
			List<Project> result = new ArrayList<> ();
			for (Project toCheck : _currentProjects.values())
				if (toCheck.time > time)
					result.add (toCheck);
			return result;
			}
		}
	}
