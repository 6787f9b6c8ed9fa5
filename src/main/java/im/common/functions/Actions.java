/*
 * Holds a one-argument callback interface, such as the project observers.
 */
package im.common.functions;

public class Actions
{
	public interface Action1<T>
	{
		void run(T value);
	}
	private Actions() {}
}
