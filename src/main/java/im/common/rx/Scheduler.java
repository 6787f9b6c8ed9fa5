package im.common.rx;

/**
 * Where a subscription's calls run; the caller that subscribes hands it in.
 */
public interface Scheduler
{
	void schedule(Runnable work);
}
