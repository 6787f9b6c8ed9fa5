/*
 * Unchecked exception for programming errors, built through static factories. insteadOf turns any
 * throwable into a RuntimeException, withMessage formats a message, and notImplementedYet is a
 * fixed-message shortcut over withMessage. The constructors are protected, so code outside this
 * package and its subclasses must use the factories.
 */
package im.common;

import im.common.testing.TestBase;

import java.io.IOException;

import org.junit.Test;

public class ProgramError extends RuntimeException
{
	public static class Tests extends TestBase
	{
		@Test public void testInsteadOfAndWithMessage()
		{
			RuntimeException unchecked = new IllegalStateException("unchecked");
			assertSame(unchecked, insteadOf(unchecked));
			IOException checked = new IOException("disk full");
			RuntimeException wrapped = insteadOf(checked);
			assertSame(checked, wrapped.getCause());
			assertEquals("disk full", wrapped.getMessage());
			IOException silent = new IOException();
			assertSame(silent, insteadOf(silent).getCause());
			assertEquals("port 80", withMessage("port %d", 80).getMessage());
		}
	}
	
	// The static factory methods - use these rather than the constructors
	public static RuntimeException insteadOf(Throwable throwable)
	{
		// Runtime exceptions are returned as they are, so passing a ProgramError back in adds no
		// second layer; checked ones are wrapped with the original kept as the cause.
		if (throwable instanceof RuntimeException)
			return (RuntimeException)throwable;
		String message = throwable.getMessage();
		// A null message selects the cause-only constructor, whose message then becomes the
		// cause's toString by the JDK rule. The test's message-less IOException takes this path.
		return message == null ? new ProgramError(throwable) : new ProgramError(message, throwable);
	}
	
	public static RuntimeException notImplementedYet()
	{
		return withMessage("not implemented yet");
	}
	
	public static RuntimeException withMessage(String format, Object...arguments)
	{
		// String.format applies the arguments, so withMessage("port %d", 80) yields "port 80". A
		// mismatch between the format and its arguments throws from String.format before any
		// ProgramError is built.
		return new ProgramError(Ensure.notNull(String.format(format, arguments)));
	}
	// The standard constructors
	protected ProgramError() {}
	protected ProgramError(String message) { super(message); }
	protected ProgramError(String message, Throwable cause) { super(message, cause); }
	protected ProgramError(Throwable cause) { super(cause); }
	
	private static final long serialVersionUID = -4905059742337319990L;
}
