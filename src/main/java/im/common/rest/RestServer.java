/*
 * Runs a JDK HttpServer on a cached thread pool. For each path registered with add, it wraps every
 * exchange in a RestConnection whose send writes the status, UTF-8 content type and body straight
 * to the exchange. The server starts in the constructor, so it takes requests as soon as onPort
 * returns. Testing.run skips the network and hands the handler a RestConnectionFake instead.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import im.common.Disposable;
import im.common.Ensure;
import im.common.ProgramError;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves handlers over HTTP; each handler gets the requests whose path starts with its own.
 */
public class RestServer implements Disposable
{
	public static class Testing
	{
		public static RestConnectionFake.FakeRestResult run(String url, RestHandler handler)
		{
			// The cast holds because the fake connection's send only makes FakeRestResult; a
			// handler that returns some other RestResult fails here.
			return (RestConnectionFake.FakeRestResult)handler.handle(new RestConnectionFake(url));
		}
	}
	
	public static RestServer onPort(int port)
	{
		try
		{
			return new RestServer(port, Ensure.notNull(HttpServer.create(new InetSocketAddress(port), 0)));
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	public void add(String path, final RestHandler handler)
	{
		_server.createContext(path, new HttpHandler()
		{
			@Override public void handle(final HttpExchange exchange)
			{
				try
				{
					handler.handle(new RestConnection(Ensure.notNull(exchange.getRequestURI()))
					{
						@Override protected RestResult send(int status, String mimeType, byte[] body)
						{
							try
							{
								exchange.getResponseHeaders().set("Content-Type", mimeType + "; charset=utf-8");
								// Headers must be set before this call, which fixes the content
								// length to the body's byte count.
								exchange.sendResponseHeaders(status, body.length);
								exchange.getResponseBody().write(body);
								return new RestResult(status);
							}
							catch (IOException theException)
							{
								throw ProgramError.insteadOf(theException);
							}
						}
					});
				}
				finally
				{
					// Closing in finally ends the exchange even when the handler throws or never
					// calls send.
					exchange.close();
				}
			}
		});
	}
	
	public URL url(String path)
	{
		try
		{
			return new URL("http://localhost:" + _port + path);
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	
	// Waits up to a second for the requests in hand
	@Override public void close()
	{
		_server.stop(1);
		_executor.shutdown();
	}
	
	private RestServer(int port, HttpServer server)
	{
		_port = port;
		_server = server;
		_server.setExecutor(_executor);
		_server.start();
	}
	
	private final int _port;
	private final HttpServer _server;
	private final ExecutorService _executor = Executors.newCachedThreadPool();
}
