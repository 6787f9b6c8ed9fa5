/*
 * Sleeps without a checked exception: an interruption becomes a ProgramError.
 */
package im.common;

public class Threads
{
	public static void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	private Threads() {}
}
