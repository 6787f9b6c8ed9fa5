/*
 * Keeps the known projects in memory and on disk and tells subscribers about each one. open reads
 * every *.json file in the projects folder, and add writes one file named by the project id. Both
 * then pass the project to accept, which, under one lock, stamps a copy with the next GlobalTime
 * value, stores it and calls each observer. The status folder keeps one plain text file per
 * project id holding the branch head of its last build. Because subscribe and accept take the same
 * lock, an observer sees each project exactly once.
 */
package im.apps.cycles.data;

import im.apps.cycles.business.GlobalTime;
import im.common.ProgramError;
import im.common.functions.Actions;
import im.common.io.Filename;
import im.common.json.Json;
import im.common.rx.Observable;
import im.common.testing.TemporaryDirectory;
import im.common.testing.TestBase;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.junit.Test;

/**
 * The projects: a JSON file each in the projects folder, and the head each was last built at in the status folder.
 */
public class ProjectList
	{
	public static class Testing
		{
		public static ProjectList create ()
			{
			TemporaryDirectory root = TemporaryDirectory.create ();
			return open (GlobalTime.create (), root.slash ("projects").ensureDirectory (), root.slash ("projectStatus").ensureDirectory ());
			}
		}
	
	public static class Tests extends TestBase
		{
		@Test
		public void testAddedProjectsReachSubscribersAndComeBackFromTheFolder ()
			{
			TemporaryDirectory root = TemporaryDirectory.create ();
			final List<Project> seen = new ArrayList<> ();
			Actions.Action1<Project> collect = new Actions.Action1<Project> () {
				@Override
				public void run (final Project project)
					{
					seen.add (project);
					}};
			// Both folders are the same directory here; only the .json files are read back when it
			// reopens.
			ProjectList.open (GlobalTime.create (), root.path (), root.path ()).add (Project.Testing.named ("hello"));
			ProjectList reopened = ProjectList.open (GlobalTime.create (), root.path (), root.path ());
			reopened.allProjects ().subscribe (collect);
			reopened.add (Project.Testing.named ("later"));
			assertEquals (2, seen.size ());
			assertEquals ("hello@localhost", seen.get (0).trunk.notify);
			// With a fresh GlobalTime, the reopened "hello" is stamped 1 and "later" is stamped 2.
			assertEquals (2, seen.get (1).time);
			}
		}
	
	public static ProjectList open (final GlobalTime time, final Filename projectsFolder, final Filename statusFolder)
		{
		ProjectList result = new ProjectList (time, projectsFolder, statusFolder);
		// The glob keeps status files out. The order of a directory stream is unspecified, so the
		// stamps given on open follow the file system's order.
		try (DirectoryStream<Path> files = Files.newDirectoryStream (projectsFolder.asPath (), "*.json"))
			{
			for (Path file : files)
				result.accept (Json.decode (Filename.of (file.toString ()).read (), Project.class));
			}
		catch (IOException theException)
			{
			throw ProgramError.insteadOf (theException);
			}
		return result;
		}
	
	public void add (final Project project)
		{
		// Adding an id that is already present overwrites its file but puts a second entry in the
		// list.
		_projectsFolder.slash (project.id + ".json").write (Json.encode (project));
		accept (project);
		}
	
	// Gives every project present at subscribe, then every one added later
	public Observable<Project> allProjects ()
		{
		return new Observable<Project> ()
			{
			@Override
			public void subscribe (final Actions.Action1<Project> observer)
				{
				// The observer is registered and replayed under the lock, so a concurrent add
				// either lands in the replay or reaches it afterwards, never both.
				synchronized (_lockObject)
					{
					_observers.add (observer);
					for (Project project : _projects)
						observer.run (project);
					}
				}
			};
		}
	
	// The branch head that the project was last built at, or null before its first build
	public @Nullable String builtHead (final Project project)
		{
		Filename status = _statusFolder.slash (project.id);
		// Null until the first builtHead write for this id.
		return status.exists () ? status.read () : null;
		}
	
	public void builtHead (final Project project, final String head)
		{
		_statusFolder.slash (project.id).write (head);
		}
	
	// Stamps the project with the time that it joins the list
	private void accept (final Project project)
		{
		synchronized (_lockObject)
			{
			// Each accept consumes one counter value, so project stamps interleave with job stamps
			// from the same GlobalTime.
			Project stamped = new Project (project.id, _time.next (), project.name, project.trunk, project.branches, project.folder);
			_projects.add (stamped);
			for (Actions.Action1<Project> observer : _observers)
				observer.run (stamped);
			}
		}
	
	private ProjectList (final GlobalTime time, final Filename projectsFolder, final Filename statusFolder)
		{
		_time = time;
		_projectsFolder = projectsFolder;
		_statusFolder = statusFolder;
		}
	
	private final GlobalTime _time;
	private final Filename _projectsFolder;
	private final Filename _statusFolder;
	private final List<Project> _projects = new ArrayList<> ();
	private final List<Actions.Action1<Project>> _observers = new ArrayList<> ();
	private final Object _lockObject = new Object ();
	}
