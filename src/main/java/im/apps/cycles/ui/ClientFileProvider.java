/*
 * Serves the UI's static files from classpath resources under client/, with the Content-Type
 * chosen from the file extension. handle maps / to /index.html, prefixes the path with client,
 * opens the resource relative to this class and streams it. A missing resource or any other
 * exception is logged and answered with file-not-found. The nested tests drive it through a fake
 * REST connection.
 */
package im.apps.cycles.ui;

import im.common.Ensure;
import im.common.logs.Log;
import im.common.rest.RestConnection;
import im.common.rest.RestConnectionFake;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.rest.RestServer;
import im.common.testing.TestBase;

import java.io.InputStream;

import org.junit.Test;

public class ClientFileProvider implements RestHandler
	{
	public static class Tests extends TestBase
		{
		private RestConnectionFake.FakeRestResult run (final String url)
			{
			return RestServer.Testing.run (url, new ClientFileProvider());
			}
		
		@Test
		public void testindexHtml()
			{
			RestConnectionFake.FakeRestResult result = run ("http://server/index.html");
			assertEndsWith ("</html>", result.data);
			}
		
		@Test
		public void testMissingFile()
			{
			assertEquals (404, run ("http://server/missing.png").status);
			}
		}
	
	public static ClientFileProvider create ()
		{
		return new ClientFileProvider ();
		}

	private ClientFileProvider()
		{
		}

	/**
	 * Matching ignores case, and unknown or empty extensions fall back to text/plain: "PNG" gives
	 * image/png and "" gives text/plain.
	 */
	private static String mimeTypeFor (final String extension)
		{
		switch (extension.toLowerCase ())
			{
			case "png":		return "image/png";
			case "jpg":		return "image/jpeg";
			case "jpeg":	return "image/jpeg";
			case "css":		return "text/css";
			case "js":		return "application/javascript";
			case "ico":		return "image/x-icon";
			case "xml":		return "text/xml";
			case "html":	return "text/html";
			default:		return "text/plain";
			}
		}
	
	private String extension (final String path)
		{
		// Splits at the last dot, so "/a.min.js" gives "js"; a path with no dot, or ending in a
		// dot, gives "", and a dot in a directory counts too, so "/v1.2/readme" gives "2/readme".
		int lastDot = path.lastIndexOf (".");
		if (lastDot == -1)
			return "";
		return Ensure.notNull(path.substring (lastDot + 1));
		}
	
	@Override
	public RestResult handle (final RestConnection connection)
		{
		String path = connection.url().path();
		System.out.println ("Initial path " + path);
		if (path.equals ("/"))
			path = "/index.html";
		System.out.println ("new path " + path);
		try
			{
			String mimeType = mimeTypeFor (extension (path));
			// Having no leading slash, the name is resolved relative to this class's package, so
			// "/index.html" is looked up as client/index.html next to ClientFileProvider.
			String pathToFind = "client" + path;
			// getResourceAsStream gives null for a missing resource, and the missing.png test
			// shows this ends in the catch below and a 404.
			InputStream stream = Ensure.notNull(ClientFileProvider.class.getResourceAsStream (pathToFind));
			System.out.println ("delivering " + path + " as " + mimeType);
			return connection.sendStream (mimeType, stream);
			}
		catch (Exception theException)
			{
			Log.error (theException, "Failed to get " + path);
			return connection.fileNotFound ();
			}
		}
	}
