/*
 * Static facts about the machine and the process, read from JVM system properties, the local host
 * name and the current process handle.
 */
package im.common;

import im.common.logs.Log;

import java.net.InetAddress;

public class Habitat
{
	/**
	 * A prefix match on os.name, so any name that starts with "Windows" counts.
	 */
	public static boolean isWindows() { return operatingSystem().startsWith("Windows"); }
	
	public static String machineName()
	{
		try
		{
			return Ensure.notNull(InetAddress.getLocalHost().getHostName());
		}
		catch (Exception theException)
		{
			// Any lookup failure gives "unknown" instead of throwing.
			return "unknown";
		}
	}
	
	// The program's name, given by the application.name system property
	public static String applicationName() { return Ensure.notNull(System.getProperty("application.name", "cycles")); }
	public static String userName() { return Ensure.notNull(System.getProperty("user.name")); }
	public static long processId() { return ProcessHandle.current().pid(); }
	public static String operatingSystem() { return Ensure.notNull(System.getProperty("os.name")); }
	
	public static void logEnvironment()
	{
		Log.info("java: " + System.getProperty("java.version") + ", directory: " + System.getProperty("user.dir"));
	}
	private Habitat() {}
}
