/*
 * Sends mail through a fluent builder whose interfaces fix the call order: an optional sender, the
 * recipient, an optional subject, the body, then a plain or HTML send. Each send goes to the
 * handler on top of a shared immutable stack guarded by one lock. The bottom of that stack is the
 * real SMTP handler, and trap pushes a MailTrap that records messages instead of sending them.
 * Traps must be released in the reverse order of creation, and release throws otherwise.
 */
package im.common.communication;

import im.common.Ensure;
import im.common.Habitat;
import im.common.ProgramError;
import im.common.immutable.ImmutableStack;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class Mail
{
	public static class Tests extends TestBase
	{
		/**
		 * With no trap active, this goes through the real handler and needs the SMTP system
		 * properties to reach a server.
		 */
		@Test public void testmail() {
			Mail.to("test.user@company.example").subject("a test of java mail api").body("blah blah blah").sendPlain();
		}
		
		@Test public void testTrapsCatchMailUntilReleasedInOrder()
		{
			MailTrap outer = trap();
			MailTrap inner = trap();
			to("first@company.example").body("first").sendPlain();
			try
			{
				// outer sits below inner on the stack, so releasing it first throws.
				outer.releaseTrap();
				fail("released out of order");
			}
			catch (ProgramError expected) {}
			inner.releaseTrap();
			// Once inner has been popped, outer is on top and catches this message.
			to("second@company.example").body("second").sendPlain();
			outer.releaseTrap();
			assertEquals(1, inner.count());
			assertEquals("first", inner.first().body);
			assertEquals("second@company.example", outer.first().target);
		}
	}
	
	// The public api for sending mail
	public static MailBuilderTo from(String sender) { return create().from(sender); }
	public static MailBuilderSubjectOrBody to(String target) { return create().to(target); }
	
	// Pushes a trap that collects sent mail instead of sending it
	public static MailTrap trap()
	{
		synchronized (_lockObject)
		{
			MailTrap newTrap = new MailTrap();
			// Because the stack is immutable, push yields a new stack that replaces the shared
			// reference under the lock. A sender that already read the old top keeps using it.
			_currentHandlers = _currentHandlers.push(newTrap);
			return newTrap;
		}
	}
	
	// The fluent builder
	public interface MailBuilderSender
	{
		void sendHtml();
		void sendPlain();
	}

	public interface MailBuilderBody
	{
		MailBuilderSender body(String body);
	}

	public interface MailBuilderSubjectOrBody extends MailBuilderBody
	{
		MailBuilderBody subject(String subject);
	}

	public interface MailBuilderTo
	{
		MailBuilderSubjectOrBody to(String recipient);
	}

	public interface MailBuilderFromOrTo extends MailBuilderTo
	{
		MailBuilderTo from(String sender);
	}

	private static class MailBuilder implements MailBuilderFromOrTo, MailBuilderSubjectOrBody, MailBuilderSender
	{
		String _body;
		/**
		 * The default sender is the application name with its spaces removed. The defaults for the
		 * recipient and the empty subject and body apply when those builder steps are skipped.
		 */
		String _from = Habitat.applicationName().replace(" ", "") + "@company.example";
		String _subject;

		String _to = "error@company.example";

		public MailBuilder() { _subject = ""; _body = ""; }

		@Override public MailBuilderSender body(String body)
		{
			_body = body;
			return this;
		}

		@Override public MailBuilderTo from(String sender)
		{
			_from = sender;
			return this;
		}

		private void send(boolean isHtml)
		{
			Mail.sendMail(_from, _to, _subject, _body, isHtml);
		}

		@Override public void sendHtml() { send(true); }

		@Override public void sendPlain() { send(false); }

		@Override public MailBuilderBody subject(String subject)
		{
			_subject = subject;
			return this;
		}

		@Override public MailBuilderSubjectOrBody to(String recipient)
		{
			_to = recipient;
			return this;
		}
	}

	public static class MailTrap implements MailHandler
	{
		public static class TrappedMessage
		{
			public TrappedMessage(String sender, String target, String subject, String body)
			{
				this.target = target;
				this.sender = sender;
				this.subject = subject;
				this.body = body;
			}

			public final String body;
			public final String sender;
			public final String subject;
			public final String target;
		}

		public int count() { synchronized (_messages) { return _messages.size(); } }

		/**
		 * With nothing trapped, get(0) throws IndexOutOfBoundsException.
		 */
		public TrappedMessage first() { synchronized (_messages) { return Ensure.notNull(_messages.get(0)); } }

		/**
		 * Only the four text fields are kept; whether the message was HTML is dropped.
		 */
		@Override public void send(String sender, String target, String subject, String body, boolean isHtml)
		{
			synchronized (_messages)
			{
				_messages.add(new TrappedMessage(sender, target, subject, body));
			}
		}

		public void releaseTrap() { Mail.release(this); }

		/**
		 * This list is guarded by its own monitor rather than the global lock, so reading a trap
		 * never contends with pushing, popping or handler lookup.
		 */
		private final List<TrappedMessage> _messages = new ArrayList<>();
	}

	// The handlers - one for going on to the real mail system
	// and another that keeps a list of the ones sent for comparison later.  This is
	// abstracted behind our own MailHandler interface.
	public interface MailHandler
	{
		void send(String sender, String target, String subject, String body, boolean isHtml);
	}

	private static MailBuilder create() { return new MailBuilder(); }

	private static void release(MailTrap trap)
	{
		synchronized (_lockObject)
		{
			// The check compares identity with the top, so only the most recently pushed trap
			// still in place can be released. The real handler at the bottom never matches a trap
			// and is never popped.
			if (_currentHandlers.current() != trap)
				throw ProgramError.withMessage("Attempt to release a trap out of order");
			_currentHandlers = _currentHandlers.pop();
		}
	}

	private static void sendMail(String sender, String target, String subject, String body, boolean isHtml)
	{
		MailHandler handler;
		synchronized (_lockObject)
		{
			// Only the lookup is locked. The send itself, which may block on the network, runs
			// outside the lock, so other threads can push or pop meanwhile.
			handler = _currentHandlers.current();
		}
		handler.send(sender, target, subject, body, isHtml);
	}

	private static class RealMail implements MailHandler
	{
		@Override public void send(String sender, String target, String subject, String body, boolean isHtml)
		{
			try
			{
				Session mailSession = sessionGodaddy();

				Message simpleMessage = new MimeMessage(mailSession);
				simpleMessage.setFrom(new InternetAddress(sender));

				simpleMessage.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(target));
				simpleMessage.setSubject(subject);
				// HTML bodies get an explicit text/html content type, and plain bodies go through
				// setText as text/plain.
				if (isHtml)
					simpleMessage.setContent(body, "text/html");
				else
					simpleMessage.setText(body);

				Transport.send(simpleMessage);
			}
			catch (Exception theException) {
				// Any failure, from address parsing to transport, is printed to standard output
				// and rethrown unchecked. JavaMail's exceptions are checked, so insteadOf wraps
				// them and keeps their message.
				System.out.println(theException.toString());
				throw ProgramError.insteadOf(theException);
			}
		}

		private Authenticator simpleAuthenticator(String user, String password)
		{
			final PasswordAuthentication result = new PasswordAuthentication(user, password);
			// The session gets the same credentials object on every authentication request.
			return new Authenticator() { @Override protected PasswordAuthentication getPasswordAuthentication() { return result; } };
		}

		/**
		 * A new session is built for every message, with STARTTLS and SMTP authentication enabled.
		 * The system properties mail.smtp.host and mail.smtp.port choose the server, and
		 * mail.smtp.user and mail.smtp.password give the account.
		 */
		private Session sessionGodaddy()
		{
			Properties props = new Properties();
			props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtpout.asia.secureserver.net"));
			props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "80"));
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.auth", "true");

			// Missing user or password properties fall back to empty strings instead of failing
			// here.
			Authenticator authenticator = simpleAuthenticator(System.getProperty("mail.smtp.user", ""), System.getProperty("mail.smtp.password", ""));

			return Ensure.notNull(Session.getInstance(props, authenticator));
		}
	}

	// Internal
	private static Object _lockObject = new Object();
	private static ImmutableStack<MailHandler> _currentHandlers = ImmutableStack.<MailHandler>empty().push(new RealMail());
}
