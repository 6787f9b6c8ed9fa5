/*
 * Prints timestamped lines: info goes to standard output, and errors go to standard error with the
 * throwable's toString.
 */
package im.common.logs;

import im.common.time.Clock;

public class Log
{
	public static void info(String text) { System.out.println(Clock.now().toStringSortable() + " " + text); }
	
	public static void error(Throwable theError, String text)
	{
		System.err.println(Clock.now().toStringSortable() + " " + text + ": " + theError);
	}
	private Log() {}
}
