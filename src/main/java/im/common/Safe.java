package im.common;

public class Safe
{
	// The number in the text, or 0 where it holds none
	public static int integer(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException theException)
		{
			return 0;
		}
	}
	private Safe() {}
}
