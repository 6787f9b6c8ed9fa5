/*
 * Holds a one-argument function interface that maps a value to a result.
 */
package im.common.functions;

public class Functions
{
	public interface Func1<T, TResult>
	{
		TResult apply(T value);
	}
	private Functions() {}
}
