package im.apps.cycles.ui;

/**
 * What the update feed tells a new page about the server.
 */
public class ServerInfo
	{
	public static class Testing
		{
		public static ServerInfo withName (final String name)
			{
			return create (name);
			}
		}
	
	public static ServerInfo create (final String name)
		{
		return new ServerInfo (name);
		}
	
	private ServerInfo (final String name)
		{
		this.name = name;
		}
	
	public final String name;
	}
