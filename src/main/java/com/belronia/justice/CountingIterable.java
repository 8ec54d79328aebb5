package com.belronia.justice;

import java.util.Iterator;

/**
 * An Iterable object which simply records a tally of how many elements have
 * been iterated upon
 * 
 * @param <T> the type of the elements in this Iterable
 */
public class CountingIterable<T> implements Iterable<T> {
    /**
     * The count is reset by each iterator() call, so it reflects only the most recent iteration.
     */
    final Iterable<T> iterable;
    /**
     * volatile makes the count visible to other threads, but count++ is not atomic when iterators
     * run in parallel.
     */
    volatile long count = 0;

    public CountingIterable(Iterable<T> iterable){
        this.iterable = iterable;
    }

    @Override
    public Iterator<T> iterator(){
        count = 0;
        return new CountingIterator<T>(iterable.iterator());
    }

    final class CountingIterator<E> implements Iterator<E> {

        final Iterator<E> iterator;

        CountingIterator(Iterator<E> iterator){
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext(){
            return iterator.hasNext();
        }

        @Override
        public E next(){
            // Counted before delegating, so a next() that throws past the end still raises the
            // count.
            count++;
            return iterator.next();
        }

        @Override
        public void remove(){
            iterator.remove();
        }
    }

    public long getCount(){
        return count;
    }
}
