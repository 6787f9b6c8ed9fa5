/*
 * Immutable absolute path with small file helpers. read, write and ensureDirectory turn
 * IOException into ProgramError.
 */
package im.common.io;

import im.common.Ensure;
import im.common.ProgramError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Filename
{
	/**
	 * A relative path becomes absolute against the working directory, so "cycles" lands inside the
	 * folder the program runs from.
	 */
	public static Filename of(String path) { return new Filename(Ensure.notNull(Paths.get(path).toAbsolutePath())); }
	
	/**
	 * An absolute name replaces the path instead of extending it.
	 */
	public Filename slash(String name) { return new Filename(Ensure.notNull(_path.resolve(name))); }
	
	public Filename ensureDirectory()
	{
		try
		{
			// Missing parents are created, and an existing directory is no error.
			Files.createDirectories(_path);
			return this;
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	public boolean exists() { return Files.exists(_path); }
	
	public String read()
	{
		try
		{
			return new String(Files.readAllBytes(_path), StandardCharsets.UTF_8);
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	public void write(String text)
	{
		try
		{
			// Without options, the file is created or truncated before writing.
			Files.write(_path, text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	// A file: URL, as git takes it
	public String asUrlString() { return Ensure.notNull(_path.toUri().toString()); }
	
	public Path asPath() { return _path; }
	
	@Override public String toString() { return Ensure.notNull(_path.toString()); }
	
	private Filename(Path path) { _path = path; }
	
	private final Path _path;
}
