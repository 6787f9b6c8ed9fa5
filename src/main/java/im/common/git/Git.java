package im.common.git;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.io.Filename;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A repository in a folder, worked through the git command.
 */
public class Git
{
	// Harmless on an existing repository; pushes into its checked out branch are taken, and a
	// script made executable leaves the work tree clean
	public static Git init(Filename folder)
	{
		Git result = new Git(folder.ensureDirectory());
		result.git("init", "-b", "master");
		result.git("config", "receive.denyCurrentBranch", "updateInstead");
		result.git("config", "core.fileMode", "false");
		return result;
	}
	
	// The commit at the head of the branch in the repository at url
	public static String head(String url, String branch)
	{
		String[] words = run(null, "ls-remote", url, "refs/heads/" + branch).trim().split("\\s+");
		return Ensure.notNull(words[0]);
	}
	
	public void setRemoteAs(Git other) { git("config", "remote.origin.url", other._folder.asUrlString()); }
	
	public void submitEverything(String message, String url)
	{
		git("add", "-A");
		git("commit", "-m", message);
		git("push", url, "HEAD");
	}
	
	public void pull(String url, String branch) { git("pull", url, branch); }
	
	private String git(String... arguments) { return run(_folder.asPath().toFile(), arguments); }
	
	// Commits carry their own identity, so they don't depend on the machine's git settings
	private static String run(@Nullable File directory, String... arguments)
	{
		List<String> command = new ArrayList<>(Arrays.asList("git", "-c", "user.name=cycles", "-c", "user.email=cycles@localhost"));
		command.addAll(Arrays.asList(arguments));
		try
		{
			Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0)
				throw ProgramError.withMessage("%s failed: %s", command, output);
			return output;
		}
		catch (Exception theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	private Git(Filename folder) { _folder = folder; }
	
	private final Filename _folder;
}
