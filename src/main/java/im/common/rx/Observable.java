/*
 * A minimal push stream: subscribe hands each value to the observer, either at once on the
 * caller's thread or later through a Scheduler.
 */
package im.common.rx;

import im.common.functions.Actions;

public abstract class Observable<T>
{
	public abstract void subscribe(Actions.Action1<T> observer);
	
	// Each subscriber gets every element of the source, in order, during subscribe
	public static <T> Observable<T> fromIterable(final Iterable<T> source)
	{
		return new Observable<T>()
		{
			@Override public void subscribe(Actions.Action1<T> observer)
			{
				for (T value : source)
					observer.run(value);
			}
		};
	}
	
	public static <T> Observable<T> fromIterable(Iterable<T> source, final Scheduler scheduler)
	{
		final Observable<T> immediate = fromIterable(source);
		return new Observable<T>()
		{
			@Override public void subscribe(final Actions.Action1<T> observer)
			{
				// Subscribe returns once the work is scheduled; the values arrive whenever and on
				// whatever thread the scheduler runs it.
				scheduler.schedule(new Runnable()
				{
					@Override public void run() { immediate.subscribe(observer); }
				});
			}
		};
	}
}
