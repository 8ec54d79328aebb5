package com.belronia.justice;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a source Iterable into lists of at most chunkSize elements, keeping only those accepted
 * by the optional predicate.
 */
public class Chunkify<T> implements Iterable<List<T>> {

    public static final int DEFAULT_CHUNK_SIZE = 32;
    /**
     * Caps the initial ArrayList capacity, so a huge chunkSize does not allocate its full size up
     * front; the list still grows as needed.
     */
    public static final int MAXIMUM_ARRAY_INITIALIZATION_SIZE = 2048;

    private final Iterable<T> iterable;
    private int chunkSize;
    private Predicate<T> predicate;

    public Chunkify(Iterable<T> iterable){
        this(iterable, DEFAULT_CHUNK_SIZE);
    }

    public Chunkify(Iterable<T> iterable, int chunkSize){
        this(iterable, chunkSize, null);
    }

    public Chunkify(Iterable<T> iterable, int chunkSize, Predicate<T> test){
        this.iterable = iterable;
        this.chunkSize = chunkSize;
        predicate = test;

        Validator.notNull(iterable, "Source iterable is null");
        Validator.isGreaterThan(chunkSize, 0, "Chunk size must be a positive integer greater than zero");
    }

    public int getChunkSize(){
        return chunkSize;
    }

    public void setChunkSize(int chunkSize){
        Validator.isGreaterThan(chunkSize, 0, "Chunk size must be a positive integer greater than zero");
        this.chunkSize = chunkSize;
    }

    public Predicate<T> getPredicate(){
        return predicate;
    }

    public void setPredicate(Predicate<T> predicate){
        this.predicate = predicate;
    }

    @Override
    public Iterator<List<T>> iterator(){
        return new ChunkingIterator(iterable.iterator());
    }

    protected boolean testInput(T sourceElement){
        return predicate == null || predicate.apply(sourceElement);
    }

    private class ChunkingIterator implements Iterator<List<T>> {

        private final Iterator<T> iterator; // this is the guy that "actually" iterates on the source
        /**
         * Holds one element already pulled from the source and accepted but not yet put in a
         * chunk. Null marks the slot as empty, so a null source element can never be delivered.
         */
        private T next = null;

        ChunkingIterator(Iterator<T> iterator){
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext(){
            // Calling hasNext() more than once without next() must not pull further source
            // elements.
            if( next != null ){
                // we already got the next one from the source
                // iterator; it is still here awaiting consumption
                return true;
            }
            while( iterator.hasNext() ){
                // test the current source element
                next = iterator.next();
                if( testInput(next) ){
                    return true;
                }
                // we consumed and tested the current source element,
                // but it was rejected; set to null and try again
                next = null;
            }
            // Try as we might, nothing came up in the source iterator
            // that passed the test
            return false;
        }

        @Override
        public List<T> next(){
            // After the source is used up, next() returns an empty list rather than throwing.
            int arraySize = Math.min(chunkSize, MAXIMUM_ARRAY_INITIALIZATION_SIZE);
            List<T> chunk = new ArrayList<T>(arraySize);
            while( hasNext() ){
                chunk.add(next); // 'next' can no longer be considered valid

                // Super important; otherwise hasNext() will look at 'next'
                // element and think it is unconsumed
                next = null;
                if( chunk.size() >= chunkSize ){
                    // Once this chunk is filled, return it; the remaining
                    // source elements are left for the next chunk
                    break;
                }
            }
            return chunk;
        }

        @Override
        public void remove(){
            throw new UnsupportedOperationException("Cannot remove elements from ChunkingIterable");
        }
    }
}
