package im.apps.cycles.data;

import im.apps.cycles.business.GlobalTime;
import im.common.Ensure;
import im.common.io.Filename;
import im.common.testing.TemporaryDirectory;
import im.common.time.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The jobs in order, in memory; each job's log is a file in the jobs folder, named by its id.
 */
public class JobsList
	{
	public static class Testing
		{
		public static JobsList create ()
			{
			return open (GlobalTime.create (), TemporaryDirectory.create ().path ());
			}
		}
	
	public static class Entry
		{
		private Entry (final String id, final String name, final String projectId, final int time, final @Nullable String finished, final boolean succeeded)
			{
			this.id = id;
			this.name = name;
			this.projectId = projectId;
			this.time = time;
			this.finished = finished;
			this.succeeded = succeeded;
			}
		
		public final String id;
		public final String name;
		public final String projectId;
		public final int time;
		// when it finished, null while it runs
		public final @Nullable String finished;
		public final boolean succeeded;
		}
	
	public static JobsList open (final GlobalTime time, final Filename folder)
		{
		return new JobsList (time, folder);
		}
	
	public GlobalTime time ()
		{
		return _time;
		}
	
	public synchronized Entry start (final Project project)
		{
		Entry result = new Entry (UUID.randomUUID ().toString (), project.name, project.id, _time.next (), null, false);
		logOf (result).write ("");
		_entries.add (result);
		return result;
		}
	
	// The finished job takes the place of the running one, with a new stamp
	public synchronized void finish (final Entry job, final boolean succeeded)
		{
		_entries.set (_entries.indexOf (job), new Entry (job.id, job.name, job.projectId, _time.next (), Clock.now ().toStringSortable (), succeeded));
		}
	
	public synchronized List<Entry> jobsSince (final int time)
		{
		List<Entry> result = new ArrayList<> ();
		for (Entry entry : _entries)
			if (entry.time > time)
				result.add (entry);
		return result;
		}
	
	public synchronized Entry latest ()
		{
		return Ensure.notNull (_entries.get (_entries.size () - 1));
		}
	
	public Filename logOf (final Entry job)
		{
		return _folder.slash (job.id);
		}
	
	// The log of the job with this id, or null when there is no such job
	public synchronized @Nullable String log (final String id)
		{
		for (Entry entry : _entries)
			if (entry.id.equals (id))
				return logOf (entry).read ();
		return null;
		}
	
	private JobsList (final GlobalTime time, final Filename folder)
		{
		_time = time;
		_folder = folder;
		}
	
	private final GlobalTime _time;
	private final Filename _folder;
	private final List<Entry> _entries = new ArrayList<> ();
	}
