package im.common.rest;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A request that no network carries: what is sent comes back as a FakeRestResult.
 */
public class RestConnectionFake extends RestConnection
{
	public static class FakeRestResult extends RestResult
	{
		public FakeRestResult(int status, String data)
		{
			super(status);
			this.data = data;
		}
		
		public final String data;
	}
	
	public RestConnectionFake(String url) { super(URI.create(url)); }
	
	@Override protected RestResult send(int status, String mimeType, byte[] body)
	{
		return new FakeRestResult(status, new String(body, StandardCharsets.UTF_8));
	}
}
