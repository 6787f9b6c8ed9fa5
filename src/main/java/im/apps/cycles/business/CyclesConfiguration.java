/*
 * Immutable pair of the root folder and the server name, made through create.
 */
package im.apps.cycles.business;

import im.common.io.Filename;

public class CyclesConfiguration
	{
	public static CyclesConfiguration create (final Filename root, final String name)
		{
		return new CyclesConfiguration (root, name);
		}
	
	private CyclesConfiguration (final Filename root, final String name)
		{
		this.root = root;
		this.name = name;
		}
	
	public final Filename root;
	public final String name;
	}
