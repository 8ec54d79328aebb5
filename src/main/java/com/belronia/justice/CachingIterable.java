package com.belronia.justice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An Iterable object which caches a fixed number of source elements, to reduce the number of calls
 * to the source iterable / iterator, if that call is expensive.<br>
 * 
 * A typical use case would be an expensively parsed file; if the consumers can consume multiple elements at a
 * time, then we could cache "n" elements in memory and then turn the iterable loose until it needs to be refilled.<br>
 * 
 * <p>
 * Option:<br>
 * If the entire iterable needs to be cached in memory (i.e. to act like an in-memory cache), that convenience
 * is provided through the {@link #CachingIterable(Iterable, boolean)} constructor.
 * </p>
 * 
 * <p>
 * A negative cache size makes each iterator read the whole source into its cache at once.
 * </p>
 * 
 * @param <T> the type of the elements in this Iterable
 */
public class CachingIterable<T> implements Iterable<T> {

    // When retain is true the Iterable simply makes a copy of the data in the
    // source Iterable
    private final Iterable<T> iterable;
    /**
     * A negative cacheSize fills the whole source on each refill, so no limit applies.
     */
    private final int cacheSize;
    private final boolean retain;
    private final List<T> retainedList;

    /**
     * Create a CachingIterable backed by the given Iterator
     * (used to stream an iterator into an iterable)
     * 
     * <strong>WARNING: THIS CONSTRUCTOR READS THE ENTIRE ITERATOR 
     *                   AND CACHES IT INTERNALLY</strong>
     * 
     * @param iterator in iterator to be iterated upon
     */
    public CachingIterable(Iterator<T> iterator){
        // This is defensive
        this.iterable = null; // unused since the iterator has already passed
        this.cacheSize = -1; // unused
        // End defensive
        this.retain = true;
        // The iterator is drained in the constructor, so a later call to iterator() replays the
        // same elements rather than pulling from the source again.
        List<T> tempList = new ArrayList<T>(32);
        while( iterator.hasNext() )
            tempList.add(iterator.next());
        // Read-only, so iterators handed out cannot change the retained data.
        this.retainedList = Collections.unmodifiableList(tempList);
    }

    /**
     * Create a CachingIterable that simply retains the source Iterable's data
     * for retrieval. <strong>WARNING: COPIES ENTIRE SOURCE ITERABLE INTERNALLY
     * </strong>
     * @param source the source iterable
     * @param retain true - make a copy of the source; false - just link to the source
     */
    public CachingIterable(Iterable<T> source, boolean retain){
        this.iterable = source; // unused for the copy/retain case
        this.cacheSize = -1; // unused
        this.retain = retain;
        if( retain ){
            List<T> tempList = new ArrayList<T>(32);
            for(T t : source)
                tempList.add(t);
            this.retainedList = Collections.unmodifiableList(tempList);
        }
        else{
            this.retainedList = null;
        }

    }

    /**
     * Streaming mode: every iterator() call takes a new source iterator and buffers at most
     * cacheSize elements at a time.
     */
    public CachingIterable(Iterable<T> iterable, int cacheSize){
        this.iterable = iterable;
        this.cacheSize = cacheSize;
        this.retain = false;
        this.retainedList = null;
    }

    @Override
    public Iterator<T> iterator(){
        return retain ? retainedList.iterator() : new CachingIterator<T>(iterable.iterator());
    }

    /**
     * Takes a shallow copy of the outer cacheSize. A cacheSize of 0 still pulls one element at a
     * time, so next() has an element whenever hasNext() is true.
     */
    private class CachingIterator<E> implements Iterator<E> {

        private final Iterator<E> iterator; // this is the guy that
                                            // "actually" iterates on the source
        private final LinkedList<E> cache;

        CachingIterator(Iterator<E> iterator){
            this.iterator = iterator;
            this.cache = new LinkedList<E>();
            fillCache();
        }

        private void fillCache(){
            // The cache being cleaned (i.e. `empty')
            // is the only time we want to (re-)fill it
            if( cache.isEmpty() ){
                // Refills only when the cache is empty, pulling up to cacheSize elements in one
                // batch, e.g. a size of 3 over 7 elements gives batches of 3, 3 and 1.
                for(int i = 0; (cacheSize < 0 || i < Math.max(cacheSize, 1)) && iterator.hasNext(); i++ ){
                    cache.add(iterator.next());
                }
            }
        }

        @Override
        public boolean hasNext(){
            return !cache.isEmpty() || iterator.hasNext();
        }

        @Override
        public E next(){
            if( cache.isEmpty() ){
                fillCache();
            }
            // Past the end, pop() on the empty list throws NoSuchElementException.
            return cache.pop();
        }

        @Override
        public void remove(){
            throw new UnsupportedOperationException("Cannot remove elements from CachingIterable");
        }
    }
}
