/*
 * Reads command line flags into the @Optional String fields of a target. apply first walks the
 * target's class and each superclass, collecting annotated fields, recording each flag's default
 * and building the usage text. It then takes the arguments in pairs, a --flag followed by its
 * value, which override the defaults. Fields are written only after every pair has passed, so a
 * bad command line leaves the target untouched.
 */
package im.common.applications;

import im.common.ProgramError;
import im.common.Result;
import im.common.testing.TestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.junit.Test;

/**
 * Sets the @Optional fields of a target, in its class and superclasses, from --flag value pairs.
 */
public class OptionApplier
{
	public static class Tests extends TestBase
	{
		public static class Target extends Application
		{
			@Optional(flag = "port", description = "the port", defaultValue = "8080") @Nullable public String port;
			@Override public Result execute() { return Result.success(); }
		}
		
		@Test public void testFlagsAndDefaults()
		{
			Target target = new Target();
			// Target declares only port, so the --support flag is found through the superclass
			// walk.
			assertNull(apply(new String[] { "--support", "me@here" }, target));
			assertEquals("me@here", target.configSupportEmail);
			assertEquals("8080", target.port);
			assertNotNull(apply(new String[] { "--bogus", "1" }, target));
			// A flag at the end with no value gives the usage.
			assertNotNull(apply(new String[] { "--port" }, target));
		}
	}
	
	public static class Usage
	{
		/**
		 * The text starts with the offending argument, followed by every flag with its description
		 * and default.
		 */
		public void showOn(Console console) { console.show(_text); }
		
		private Usage(String text) { _text = text; }
		
		private final String _text;
	}
	
	// Null when every argument is a known flag with a value, else the usage
	@Nullable public static Usage apply(String[] arguments, Object target)
	{
		List<Field> fields = new ArrayList<>();
		Map<String, String> values = new HashMap<>();
		String usage = "";
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
			{
				Optional option = field.getAnnotation(Optional.class);
				if (option == null)
					continue;
				fields.add(field);
				// The subclass is walked first, so when two classes declare the same flag, the
				// superclass's default is the one kept.
				values.put(option.flag(), option.defaultValue());
				usage += "\n  --" + option.flag() + " <value>\t" + option.description() + " (default: " + option.defaultValue() + ")";
			}
		for (int index = 0; index < arguments.length; index += 2)
		{
			// For {"--port", "9090"}, flag is "port", index + 1 is 1, below the length of 2, so
			// "9090" is stored. A repeated flag keeps its last value.
			String flag = arguments[index].replaceFirst("^--", "");
			if (!arguments[index].startsWith("--") || !values.containsKey(flag) || index + 1 == arguments.length)
				return new Usage("invalid argument " + arguments[index] + "\nusage:" + usage);
			values.put(flag, arguments[index + 1]);
		}
		try
		{
			for (Field field : fields)
			{
				// Needed so private fields can be set too.
				field.setAccessible(true);
				field.set(target, values.get(field.getAnnotation(Optional.class).flag()));
			}
		}
		catch (IllegalAccessException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
		return null;
	}
	private OptionApplier() {}
}
