/*
 * Gives an empty immutable list; adding to it throws UnsupportedOperationException.
 */
package im.common.collections;

import java.util.Collections;
import java.util.List;

public class ListEx
{
	public static <T> List<T> empty() { return Collections.emptyList(); }
	private ListEx() {}
}
