/*
 * Turns a nullable value into a non-null one, throwing ProgramError on null.
 */
package im.common;

import javax.annotation.Nullable;

public class Ensure
{
	public static <T> T notNull(@Nullable T value)
	{
		if (value == null)
			throw ProgramError.withMessage("unexpected null");
		return value;
	}
	private Ensure() {}
}
