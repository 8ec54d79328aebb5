package com.belronia.justice;

import java.util.Iterator;

/**
 * An iterator wrapper that can be used to wrap an iterator and interpose functions on top of it.
 * This iterator keeps track of the last element returned by next() and passes it to the
 * remove and next hooks.
 *
 * @param <T>
 */
public class IteratorWrapper<T> implements Iterator<T>{

	private final Iterator<T> iterator;
	
	/**
	 * Starts null, so preNext and preRemove get null before the first next call.
	 */
	private transient T	lastElement;
	
	public IteratorWrapper(final Iterator<T> wrappedIterator){
		this.iterator = wrappedIterator;
	}
	
	
	@Override
	public boolean hasNext() {
		preHasNext();		
		boolean hasNext = iterator.hasNext();
		postHasNext(hasNext);		
		return hasNext;
	}

	@Override
	public T next() {
		preNext(lastElement);
		// When the wrapped next throws, postNext is skipped and lastElement keeps its earlier
		// value.
		lastElement = iterator.next();
		postNext(lastElement);
		return lastElement;
	}

	@Override
	public void remove() {
		// The hooks get the element from the last next call; removal itself follows the wrapped
		// iterator's rules.
		preRemove(lastElement);
		iterator.remove();
		postRemove(lastElement);
	}
	

	/** Intercept the remove with this call */
	protected void preRemove(T lastElement){
	    
	}
	
	/** Do something after remove */
	protected void postRemove(T lastElement){
		
	}

	/** Intercept the next with this call */
	protected void preNext(T lastElement){
		
	}
	
	/** Do something after next, but before the caller gets it */
	protected void postNext(T lastElement){
		
	}
	
	/**Hook before hasNext */
	protected void preHasNext(){
		
	}

	/** 
	 * Hook after hasNext but before the result is sent to the caller
	 * @param hasNext the result from the wrapped iterator's hasNext call
	 */
	protected void postHasNext(boolean hasNext){
		
	}
	
}
