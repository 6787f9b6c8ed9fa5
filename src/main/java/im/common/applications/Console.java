/*
 * Prints text, or a Result's toString, as one line each on standard output.
 */
package im.common.applications;

import im.common.Result;

import java.io.PrintStream;

public class Console
{
	public static Console real() { return new Console(System.out); }
	
	public void show(String text) { _out.println(text); }
	public void show(Result result) { show(result.toString()); }
	
	private Console(PrintStream out) { _out = out; }
	
	private final PrintStream _out;
}
