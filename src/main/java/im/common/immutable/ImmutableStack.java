/*
 * Persistent stack as a linked chain: push links a new node onto this one, and pop returns the
 * node beneath, so older stacks stay valid.
 */
package im.common.immutable;

import im.common.Ensure;
import im.common.ProgramError;

import javax.annotation.Nullable;

/**
 * Each push and pop gives a new stack and leaves this one as it was.
 */
public class ImmutableStack<T>
{
	/**
	 * The empty stack is the node whose rest is null; current and pop detect emptiness by that.
	 */
	public static <T> ImmutableStack<T> empty() { return new ImmutableStack<>(null, null); }
	
	public ImmutableStack<T> push(T value) { return new ImmutableStack<>(value, this); }
	
	/**
	 * Popping the empty stack throws through Ensure.notNull.
	 */
	public ImmutableStack<T> pop() { return Ensure.notNull(_rest); }
	
	public T current()
	{
		if (_rest == null)
			throw ProgramError.withMessage("the stack is empty");
		// A pushed null fails here with "unexpected null".
		return Ensure.notNull(_current);
	}
	
	private ImmutableStack(@Nullable T current, @Nullable ImmutableStack<T> rest)
	{
		_current = current;
		_rest = rest;
	}
	
	@Nullable private final T _current;
	@Nullable private final ImmutableStack<T> _rest;
}
