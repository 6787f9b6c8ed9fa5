package im.apps.cycles.business;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One counter per system: the lists stamp each change with the next value.
 */
public class GlobalTime
	{
	public static GlobalTime create ()
		{
		return new GlobalTime ();
		}
	
	public int peek ()
		{
		return _time.get ();
		}
	
	public int next ()
		{
		return _time.incrementAndGet ();
		}
	
	private final AtomicInteger _time = new AtomicInteger ();
	}
