/*
 * Reports a throwable by printing it and its stack trace to standard error. handle also mails the
 * throwable's text through Mail to a support address; handleSilently prints an extra message and
 * sends nothing. The address is static shared state: setSupportEmail replaces it, and each later
 * handle call reads it.
 */
package im.common;

import im.common.communication.Mail;
import im.common.testing.TestBase;
import im.common.time.Clock;

import javax.annotation.Nonnull;

import org.junit.Test;

public class Errors
{
	public static class Tests extends TestBase
	{
		@Test public void testHandleMailsSupport()
		{
			Mail.MailTrap trap = Mail.trap();
			setSupportEmail("help@company.example");
			handle(new IllegalStateException("broken"));
			trap.releaseTrap();
			assertEquals("help@company.example", trap.first().target);
			assertContains("broken", trap.first().body);
		}
	}
	
	public static void handle(Throwable theError)
	{
		System.err.println(theError.toString());
		theError.printStackTrace();
		// The subject carries the machine name and a sortable form of the current time, while the
		// body holds only the throwable's toString, without the stack trace.
		String subject = "Error on " + Habitat.machineName() + " " + Clock.now().toStringSortable();
		String body = Ensure.notNull(theError.toString());
		Mail.to(_supportEmail).subject(subject).body(body).sendPlain();
	}
	
	public static void handleSilently(Throwable theError, String message)
	{
		System.err.println(theError.toString() + "\n" + message);
		theError.printStackTrace();
	}
	
	public static void setSupportEmail(@Nonnull String email)
	{
		_supportEmail = email;
	}
	private Errors() {}
	
	@Nonnull private static String _supportEmail = "support@company.example";
}
