/*
 * Adds assertions to JUnit's Assert; each failure message is the actual text, or the Result's text
 * for assertSuccess, so the report shows what was really there.
 */
package im.common.testing;

import im.common.Result;

import org.junit.Assert;

public abstract class TestBase extends Assert
{
	public static void assertSuccess(Result result) { assertFalse(result.toString(), result.failed()); }
	public static void assertContains(String expected, String actual) { assertTrue(actual, actual.contains(expected)); }
	public static void assertStartsWith(String expected, String actual) { assertTrue(actual, actual.startsWith(expected)); }
	public static void assertEndsWith(String expected, String actual) { assertTrue(actual, actual.endsWith(expected)); }
}
