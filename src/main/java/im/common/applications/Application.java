/*
 * Runs a console program. start applies the arguments to the subclass's option fields, installs
 * the support address used for error mail, sets up logging and calls execute. It then ends the
 * process with an exit code: 0 on success, 1 when no arguments were given and they could not be
 * applied, 2 for other invalid arguments, 3 for a failed result and 4 for any throwable that
 * escapes. An escaping throwable is also reported through Errors.handle.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.Errors;
import im.common.Habitat;
import im.common.Result;
import im.common.logs.Log;

import javax.annotation.Nullable;

public abstract class Application
{
	@Optional(
			flag = "support",
			description = "who to notify on error",
			defaultValue = "support@company.example")
	@Nullable public String configSupportEmail; 
	
	// Executes the body of the application - the port of call for console implementations
	public static void start(Application app, Console console, final String[] args)
	{
		try
		{
			// System.exit inside realStart ends the JVM, so this catch only sees throwables raised
			// before an exit call is reached.
			app.realStart(console, args);
		}
		catch (Throwable unhandled)
		{
			Errors.handle(unhandled);
			System.exit(exitStatusUnhandled);
		}
	}
	
	// Execute the application! Display and log errors and results appropriately
	public static void start(Application app, String[] args)
	{
		start(app, Console.real(), args);
	}
	// Override to define what your application should do!
	public abstract Result execute();
	
	protected void initializeLog() { }
	
	private void realStart(Console console, String[] args)
	{
		OptionApplier.Usage error = OptionApplier.apply(args, this);
		if (error != null)
		{
			error.showOn(console);
			// An empty argument list that fails to apply gives status 1; any other rejected
			// argument list gives status 2.
			System.exit(args.length == 0 ? exitStatusNoArguments : exitStatusInvalidArguments);
		}
		// This must come after the options are applied, so any later Errors.handle mails the
		// configured address rather than the class default.
		Errors.setSupportEmail(Ensure.notNull(configSupportEmail));
		setupLogging();
		Result result = execute();
		if (result.failed())
		{
			console.show(result);
			System.exit(exitStatusFailed);
		}
		System.exit(0);
	}
	
	private void setupLogging()
	{
		initializeLog();
		// Runs after initializeLog, so a subclass's log setup is in place before this first line
		// is written.
		Log.info("application: " + Habitat.applicationName()
			+ ", user: " + Habitat.userName()
			+ ", pid: " + Habitat.processId()
			+ ", os: " + Habitat.operatingSystem());
		Habitat.logEnvironment();
	}

	private static final int exitStatusUnhandled = 4;
	private static final int exitStatusFailed = 3;
	private static final int exitStatusInvalidArguments = 2;
	private static final int exitStatusNoArguments = 1;	
}
