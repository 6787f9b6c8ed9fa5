/*
 * Immutable description of a project, stored as JSON by ProjectList. It holds an id, a time stamp
 * that ProjectList assigns, a display name, the trunk to build, further branches and the working
 * folder. Trunk names the remote repository, the branch, the build script and the address to mail.
 */
package im.apps.cycles.data;

import im.common.collections.ListEx;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A project file in the projects folder holds one of these as JSON.
 */
public class Project
	{
	public static class Testing
		{
		public static Project named (final String name)
			{
			// Makes a project with empty repository URLs, branch master, script build.ksh, notify
			// name@localhost and a relative folder equal to the name.
			return new Project (name, 0, name, new Trunk (new Trunk.RemoteRepository ("", ""), "master", "build.ksh", name + "@localhost"), ListEx.<Trunk>empty (), name);
			}
		}
	
	public static class Trunk
		{
		public static class RemoteRepository
			{
			public RemoteRepository (final String fetch, final String push)
				{
				this.fetch = fetch;
				this.push = push;
				}
			
			// builds fetch from here
			public final String fetch;
			public final String push;
			}
		
		public Trunk (final RemoteRepository repository, final String branch, final String buildScript, final @Nullable String notify)
			{
			this.repository = repository;
			this.branch = branch;
			this.buildScript = buildScript;
			this.notify = notify;
			}
		
		public final RemoteRepository repository;
		public final String branch;
		/**
		 * A path inside the project's folder: the build runs it from there.
		 */
		public final String buildScript;
		// who gets a mail after each build
		public final @Nullable String notify;
		}
	
	public Project (final String id, final int time, final String name, final Trunk trunk, final List<Trunk> branches, final String folder)
		{
		this.id = id;
		this.time = time;
		this.name = name;
		this.trunk = trunk;
		this.branches = branches;
		this.folder = folder;
		}
	
	public final String id;
	/**
	 * Whatever time a caller passes is replaced when ProjectList accepts the project.
	 */
	public final int time;
	public final String name;
	public final Trunk trunk;
	public final List<Trunk> branches;
	// the working folder, where builds run
	public final String folder;
	}
