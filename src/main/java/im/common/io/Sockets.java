/*
 * Finds a free port by binding port zero so the system picks one, then closes the socket at once.
 */
package im.common.io;

import im.common.ProgramError;

import java.io.IOException;
import java.net.ServerSocket;

public class Sockets
{
	// A port that nothing listens on now
	public static int freePort()
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
		catch (IOException theException)
		{
			throw ProgramError.insteadOf(theException);
		}
	}
	private Sockets() {}
}
