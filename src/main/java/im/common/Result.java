/*
 * Outcome of an operation: a null message means success and any other message means failure.
 * toString prints "success" or "failed: " followed by the message.
 */
package im.common;

import javax.annotation.Nullable;

public class Result
{
	public static Result success() { return new Result(null); }
	public static Result failure(String message) { return new Result(message); }
	
	public boolean failed() { return _failure != null; }
	
	@Override public String toString() { return _failure == null ? "success" : "failed: " + _failure; }
	
	private Result(@Nullable String failure) { _failure = failure; }
	
	@Nullable private final String _failure;
}
