/*
 * Gives tests a directory to write in, either a fresh one under the system temp folder or a named
 * folder that is cleared first; slash builds paths inside it.
 */
package im.common.testing;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.io.Filename;

import java.io.File;
import java.nio.file.Files;

public class TemporaryDirectory
{
	public static TemporaryDirectory create()
	{
		try
		{
			return new TemporaryDirectory(Filename.of(Ensure.notNull(Files.createTempDirectory("cycles").toString())));
		}
		catch (Exception theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	// That folder, emptied or made
	public static TemporaryDirectory use(String path)
	{
		Filename folder = Filename.of(path);
		// Removes the whole tree, so anything earlier at that path is lost; a missing path is
		// skipped, since listFiles gives null for it.
		delete(folder.asPath().toFile());
		return new TemporaryDirectory(folder.ensureDirectory());
	}
	
	public Filename slash(String name) { return _path.slash(name); }
	public Filename path() { return _path; }
	@Override public String toString() { return _path.toString(); }
	
	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
	
	private TemporaryDirectory(Filename path) { _path = path; }
	
	private final Filename _path;
}
