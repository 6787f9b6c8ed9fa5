/*
 * Narrows AutoCloseable's close so it throws no checked exception, so try-with-resources needs no
 * catch.
 */
package im.common;

public interface Disposable extends AutoCloseable
{
	@Override void close();
}
