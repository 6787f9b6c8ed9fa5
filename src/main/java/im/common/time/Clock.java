/*
 * Captures the local date and time once, in now(), and formats it as a 24-hour stamp with no zone.
 */
package im.common.time;

import im.common.Ensure;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Clock
{
	/**
	 * Uses the system default time zone.
	 */
	public static Clock now() { return new Clock(Ensure.notNull(LocalDateTime.now())); }
	
	// Sorts as text in time order, e.g. 2026-12-17 20:01:05
	public String toStringSortable() { return Ensure.notNull(_time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))); }
	
	private Clock(LocalDateTime time) { _time = time; }
	
	private final LocalDateTime _time;
}
