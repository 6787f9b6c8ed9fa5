/*
 * Lazy, read-only sequence views over arrays and sets. select and touch stack a Selector over
 * another LinqList, and its iterator applies the function only as each element is pulled, so
 * nothing runs until iteration. count is taken from the source's size without iterating.
 * toObservable hands the whole chain to the rx layer, which iterates it.
 */
package im.common.collections;

import com.google.common.collect.Iterators;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.functions.Actions;
import im.common.functions.Functions;
import im.common.rx.Observable;
import im.common.rx.Scheduler;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.junit.Test;

public abstract class LinqList<T> implements Iterable<T>
{
	public static class Tests extends TestBase
	{
		@Test public void testSelectAndTouchRunWhenIterated()
		{
			final List<String> touched = new ArrayList<>();
			final List<String> seen = new ArrayList<>();
			LinqList<String> list = fromArray(new String[] { "a", "b" }).touch(new Actions.Action1<String>()
			{
				@Override public void run(String value) { touched.add(value); }
			}).select(new Functions.Func1<String, String>()
			{
				@Override public String apply(String value) { return value + "!"; }
			});
			// count comes from the array length, so the touch action has not run yet.
			assertEquals(2, list.count());
			assertEquals(0, touched.size());
			list.toObservable().subscribe(new Actions.Action1<String>()
			{
				@Override public void run(String value) { seen.add(value); }
			});
			assertEquals(Arrays.asList("a!", "b!"), seen);
			assertEquals(Arrays.asList("a", "b"), touched);
		}
	}
	
	public static <T> LinqList<T> fromArray(T[] theArray)
	{
		return new ArrayWrapper<>(theArray);
	}
	
	public static <T> LinqList<T> wrapping(Set<T> underlying)
	{
		return new SetWrapper<>(underlying);
	}
	
	public abstract int count();
	public void each(Actions.Action1<T> action)
	{
		for (T value : this)
			action.run(Ensure.notNull(value));
	}
	/**
	 * Returns a new view that holds the receiver, so later changes to an underlying array or set
	 * show through.
	 */
	public <TOther> LinqList<TOther> select(Functions.Func1<T, TOther> theFunction) { return new Selector<T, TOther>(this, theFunction); }
	
	public Observable<T> toObservable() { return Observable.fromIterable(this); }
	public Observable<T> toObservable(Scheduler scheduler) { return Observable.fromIterable(this, scheduler); }
	
	/**
	 * touch is a select with an identity function that runs the action first, so the action fires
	 * once per element on each pass: iterating twice runs it twice.
	 */
	public LinqList<T> touch(final Actions.Action1<T> action)
	{
		return new Selector<T, T>(this, new Functions.Func1<T, T>()
		{
			@Override public T apply(T input)
			{
				action.run(input);
				return input;
			}
		});
	}
	
	private static class ArrayWrapper<T> extends LinqList<T>
	{
		@Override public int count()
		{
			return _theArray.length;
		}
		
		@Override public Iterator<T> iterator()
		{
			// Guava's array iterator supports no remove, and it reads the wrapped array directly.
			return Ensure.notNull(Iterators.forArray(_theArray));
		}
		
		public ArrayWrapper(T[] theArray)
		{
			_theArray = theArray;
		}
		
		private final T[] _theArray;
	}
	
	private static class Selector<T, TOther> extends LinqList<TOther>
	{
		/**
		 * Mapping never changes the length, so the count is delegated without iterating or calling
		 * the function.
		 */
		@Override public int count() { return _underlying.count(); }
		
		public Selector(LinqList<T> underlying, Functions.Func1<T, TOther> theFunction)
		{
			_underlying = underlying;
			_theFunction = theFunction;
		}
		
		@Override public Iterator<TOther> iterator()
		{
			// Each call builds a fresh SelectingIterator, so every pass runs the function again
			// over all elements.
			return new SelectingIterator<T, TOther>(Ensure.notNull(_underlying.iterator()), _theFunction);
		}

		private final LinqList<T> _underlying;
		private final Functions.Func1<T, TOther> _theFunction;
	}
	
	private static class SelectingIterator<T, TOther> implements Iterator<TOther>
	{
		public SelectingIterator(Iterator<T> iterator, Functions.Func1<T, TOther> theFunction)
		{
			_underlying = iterator;
			_theFunction = theFunction;
		}
		
		@Override public boolean hasNext()
		{
			return _underlying.hasNext();
		}
		@Override @Nullable public TOther next()
		{
			// The function runs only here, once per pulled element; hasNext just asks the source,
			// so checking for more elements has no side effects.
			return _theFunction.apply(_underlying.next());
		}
		
		@Override public void remove()
		{
			// Removal is refused with a ProgramError instead of being forwarded to the source.
			throw ProgramError.withMessage("deleting from iterators is an abomination");
		}

		private final Functions.Func1<T, TOther> _theFunction;
		private final Iterator<T> _underlying;
	}
	
	private static class SetWrapper<T> extends LinqList<T>
	{
		public SetWrapper(Set<T> underlying)
		{
			_underlying = underlying;
		}
		
		@Override public int count()
		{
			return _underlying.size();
		}

		@Override public Iterator<T> iterator()
		{
			return Ensure.notNull(_underlying.iterator());
		}

		private final Set<T> _underlying;
	}
}
