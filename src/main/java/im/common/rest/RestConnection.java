/*
 * Wraps one request's URI and answers it through a single abstract send call that a subclass
 * supplies to carry the status, content type and body. The public helpers differ only in how they
 * build those bytes. A handler reads the request through url() and answers with whatever send
 * returns.
 */
package im.common.rest;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.Result;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * One request, and the calls that answer it.
 */
public abstract class RestConnection
{
	public static class Url
	{
		public String path() { return Ensure.notNull(_uri.getPath()); }
		
		// The last segment of the path
		public String filename() { return Ensure.notNull(path().substring(path().lastIndexOf('/') + 1)); }
		
		// A query parameter, or null
		@Nullable public String string(String name)
		{
			// For a query "a=1&b", string("b") gives "" because a pair with no "=" gets an empty
			// value; the first matching pair wins, and names are compared while still encoded.
			if (_uri.getRawQuery() != null)
				for (String pair : _uri.getRawQuery().split("&"))
				{
					String[] parts = pair.split("=", 2);
					if (parts[0].equals(name))
						return URLDecoder.decode(parts.length == 2 ? parts[1] : "", StandardCharsets.UTF_8);
				}
			return null;
		}
		
		@Override public String toString() { return Ensure.notNull(_uri.toString()); }
		
		private Url(URI uri) { _uri = uri; }
		
		private final URI _uri;
	}
	
	public Url url() { return _url; }
	
	public RestResult sendString(String mimeType, String text) { return send(200, mimeType, text.getBytes(StandardCharsets.UTF_8)); }
	
	public RestResult sendStream(String mimeType, InputStream stream)
	{
		// The stream is closed here even when reading fails, so the caller hands over ownership of
		// it.
		try (InputStream input = stream)
		{
			return send(200, mimeType, Ensure.notNull(input.readAllBytes()));
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	public RestResult sendResult(Result result) { return sendString("text/plain", result.toString()); }
	
	public RestResult fileNotFound() { return send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); }
	
	protected abstract RestResult send(int status, String mimeType, byte[] body);
	
	protected RestConnection(URI uri) { _url = new Url(uri); }
	
	private final Url _url;
}
