/*
 * Stores a duration in whole milliseconds.
 */
package im.common.time;

public class TimeSpan
{
	/**
	 * The cast truncates toward zero, so 1.2345 seconds becomes 1234 milliseconds.
	 */
	public static TimeSpan fromSeconds(double seconds) { return new TimeSpan((long)(seconds * 1000)); }
	
	public long milliseconds() { return _milliseconds; }
	
	private TimeSpan(long milliseconds) { _milliseconds = milliseconds; }
	
	private final long _milliseconds;
}
