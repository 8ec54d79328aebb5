package com.belronia.justice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Instant;

/**
 * A simple DateTime iterator. This is NOT thread-safe.
 * 
 */
public class DateTimeIterator implements Iterator<DateTime>,
                                                    Iterable<DateTime> {

    /**
     * Acts as both Iterator and Iterable: iterator() returns a fresh copy that shares the skip
     * list as an immutable snapshot.
     */
    private final DateTime start;
    private final DateTime end;
    private final Duration iterationSize;
    private Instant current;
    private List<Instant> skipThese;

    /**
     * Iterates over a Joda's DateTime from start to end, once for each iterationSize.
     * 
     * @param start      the starting date/time
     * @param end        the ending date/time
     * @param iterSize   the time amount to move for the iteration
     */

    public DateTimeIterator(DateTime start, DateTime end, Duration iterSize){
        this.start = start;
        this.end = end;
        iterationSize = iterSize;
        this.skipThese = Lists.newArrayList();
        this.current = null;
    }

    private void ensureCurrentNotNull(){
        if( current == null ){
            // Starting lazily lets hasNext() and next() be called in either order.
            current = start.toInstant();
        }
    }

    @Override
    public boolean hasNext(){
        ensureCurrentNotNull();
        // Steps past skipped instants first, so a skip at the end cannot make next() go past end.
        while( skipThese.contains(current) ){
            current = current.plus(iterationSize);
        }
        // equivalent to: current <= end
        return !current.isAfter(end);
    }

    @Override
    public DateTime next(){
        ensureCurrentNotNull();

        Instant currentNext = current;
        current = current.plus(iterationSize);
        // Skipped instants match only by exact equality. hasNext() steps past them as well, so
        // after it returns true the time returned here is not after end.
        while( skipThese.contains(currentNext) ){
            currentNext = current;
            current = current.plus(iterationSize);
        }
        return currentNext.toDateTime();
    }

    @Override
    public void remove(){
        ensureCurrentNotNull();

        // Marks the upcoming instant to be skipped, not the one just returned.
        skipThese.add(current);
    }

    /**
     * Skip the specified DateTime. You may skip any values in the future or past, regardless
     * of how they fit into your current iteration.
     * 
     * @param dateTime the input time to skip
     */
    public void skip(DateTime dateTime){
        // On a copy made by iterator() the list is immutable, so this throws
        // UnsupportedOperationException.
        skipThese.add(dateTime.toInstant());
    }

    @Override
    public Iterator<DateTime> iterator(){
        DateTimeIterator copy = new DateTimeIterator(start, end, iterationSize);
        // Copies are read-only snapshots; later skips on this instance are not seen by earlier
        // copies.
        copy.skipThese = ImmutableList.copyOf(this.skipThese);
        return copy;
    }

}
