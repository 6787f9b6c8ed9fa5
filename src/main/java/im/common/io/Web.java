/*
 * Fetches a URL's whole body as UTF-8 text in one blocking call. Any failure, including an HTTP
 * error status that openStream reports by throwing, becomes a ProgramError.
 */
package im.common.io;

import im.common.ProgramError;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Web
{
	// The body as text; a failed request throws
	public static String readUrlSync(URL url)
	{
		try (InputStream stream = url.openStream())
		{
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (Exception theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	private Web() {}
}
