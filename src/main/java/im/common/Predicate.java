/*
 * Guava predicate base whose equals holds only for the identical instance.
 */
package im.common;

import javax.annotation.Nullable;

public abstract class Predicate<T> implements com.google.common.base.Predicate<T>
{
	@Override public boolean equals(@Nullable Object object)
	{
		return object == this;
	}
}
