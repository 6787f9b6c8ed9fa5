/*
 * Builds a throwaway Cycles server for tests. Testing.createIn makes projects, projectStatus and
 * jobs directories under a temporary root, and it builds a ProjectList, a JobsList and a
 * controller that all use one GlobalTime. It then starts the system on a free port. The
 * constructor also creates two git repositories, src and target, under that root and traps
 * outgoing mail. add writes a build script into src, pushes it to target, registers a project that
 * points at target and returns a token, and buildAndWait uses that token to poll the jobs list
 * until a matching job finishes.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectList;
import im.common.Ensure;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.Result;
import im.common.Threads;
import im.common.collections.ListEx;
import im.common.communication.Mail;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.io.Sockets;
import im.common.testing.TemporaryDirectory;

import java.util.UUID;

import javax.annotation.Nullable;

public class CyclesTestSystem extends CyclesSystem
	{
	/**
	 * Collects mail sent while the system runs so tests can count and inspect it; it is set in the
	 * constructor and released in close.
	 */
	public final Mail.MailTrap emails;
	
	/**
	 * Settings for add, all optional: a null build script falls back to a one-line echo script and
	 * a null name to "test project", while notify is passed on as it is, null included.
	 */
	public static class SimpleProject
		{
		public @Nullable String buildWindows;
		public @Nullable String buildUnix;
		public @Nullable String name;
		public @Nullable String notify;
		}

	public static class Testing
		{
		public static CyclesTestSystem create ()
			{
			return createIn(TemporaryDirectory.create ());
			}
		
		public static CyclesTestSystem createIn (final String path)
			{
			return createIn(TemporaryDirectory.use (path));
			}
		
		public static CyclesTestSystem createIn (final TemporaryDirectory root)
			{
			System.out.println ("Setting up in directory " + root.toString());
			// The same GlobalTime instance is handed to the project list, the job list and the
			// controller.
			GlobalTime time = GlobalTime.create ();
			ProjectList projects = ProjectList.open (time, root.slash ("projects").ensureDirectory (), root.slash ("projectStatus").ensureDirectory ());
			JobsList jobs = JobsList.open (time, root.slash ("jobs").ensureDirectory ());
			CyclesConfiguration configuration = CyclesConfiguration.create (root.path (), "test server");
			CyclesController controller = CyclesController.create (time, configuration);
			
			return new CyclesTestSystem (Sockets.freePort (), "cycles system test", controller, projects, jobs, root);
			}
		}
	
	/**
	 * Handle returned by add; buildAndWait matches jobs against the project id it holds.
	 */
	public class ProjectToken
		{
		public ProjectToken (final String projectId)
			{
			_projectId = projectId;
			}
		
		private final String _projectId;
		}
	
	private final Filename _gitFromDirectory;
	private final Filename _gitToDirectory;
	
	private final Git _gitFrom;
	private final Git _gitTo;
	
	private final TemporaryDirectory _root;
	private final ProjectList _projects;
	
	public CyclesTestSystem (final int port, final String name, final CyclesController controller, final ProjectList projects, final JobsList jobs, final TemporaryDirectory root)
		{
		super (port, name, controller, projects, jobs);

		_projects = projects;
		_root = root;
		emails = Mail.trap();
		// src is the working repository the build script is written into; target receives the
		// commit and is the repository the registered project points at.
		_gitFromDirectory = _root.path().slash ("src");
		_gitFrom = Git.init (_gitFromDirectory);

		_gitToDirectory = _root.path().slash ("target");
		_gitTo = Git.init (_gitToDirectory);
		}
	
	public ProjectToken add (final SimpleProject project)
		{
		String scriptText;
		String buildScriptName;
		
		// The host OS picks both the script file name and its default text: build.bat with an echo
		// line on Windows, build.ksh with a ksh shebang elsewhere.
		if (Habitat.isWindows())
			{
			scriptText = ((project.buildWindows == null) ? "echo hi!\n" : project.buildWindows);
			buildScriptName = "build.bat";
			}
		else
			{
			scriptText = ((project.buildUnix == null) ? "#!/bin/ksh\necho hi\n" : project.buildUnix);
			buildScriptName = "build.ksh";
			}
		_gitFromDirectory.slash(buildScriptName).write (scriptText);
		// target is set as src's remote before submitting, so the commit ends up in the repository
		// whose URL the project is given below.
		_gitFrom.setRemoteAs (_gitTo);
		_gitFrom.submitEverything ("setting up test environment", _gitToDirectory.asUrlString());
		
		final String name = project.name == null ? "test project" : project.name;
		// A random UUID gives each added project its own id, so calling add several times on one
		// system yields distinct projects.
		final String projectId = Ensure.notNull(UUID.randomUUID().toString());
		// Both remote repository addresses are the target URL, the branch is master, and the trunk
		// names the build script written above.
		_projects.add (new Project (projectId, 34, name,
				new Project.Trunk
					(
					new Project.Trunk.RemoteRepository (_gitToDirectory.asUrlString(), _gitToDirectory.asUrlString()),
					"master",
					buildScriptName, 
					project.notify
					),
				ListEx.empty(),
				_gitFromDirectory.toString()
				));
		return new ProjectToken (projectId);
		}
	
	// Waits until the project's job has finished, its mail sent, and gives its result
	public Result buildAndWait (final ProjectToken token)
		{
		// Polls at most 10000 times with a 10 ms sleep after each scan, about 100 seconds of
		// sleeping in all, and reads every job since time 0 each round; the first finished job of
		// this project decides success or failure.
		for (int loop = 0; loop < 10000; loop++)
			{
			for (JobsList.Entry job : jobs().jobsSince (0))
				if (job.projectId.equals (token._projectId) && job.finished != null)
					return job.succeeded ? Result.success() : Result.failure (job.name + " failed");
			Threads.sleep (10);
			}
		// Reached only when no job of this project finished within the polling budget.
		throw ProgramError.withMessage ("no build of the project finished");
		}
	
	@Override
	public void close()
		{
		super.close ();
		emails.releaseTrap ();
		}
	}
