package com.belronia.justice;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lazy iterable that filters inputs, maps them with the function, then filters the outputs;
 * nothing is computed until iteration.
 */
public class FunctionIterable<F,T> implements Iterable<T>
{
    private final Iterable<F> iterable;
    private Predicate<F> inputPredicate;
    private Predicate<T> outputPredicate;
    private Function<F, T> function;
    
    /**
     * With no function, iterating fails once an element passes the input test, unless apply is
     * overridden.
     */
    public FunctionIterable(Iterable<F> iterable)
    {
       this(iterable ,null, null, null);
    }
    
    public FunctionIterable(Iterable<F> iterable, Function<F, T> function)
    {
        this(iterable, function, null, null);
    }
    
    public FunctionIterable(Iterable<F> iterable, Function<F, T> function, Predicate<F> inputPredicate, Predicate<T> outputPredicate)
    {
        this.iterable = iterable;
        this.function = function;
        this.inputPredicate = inputPredicate;
        this.outputPredicate = outputPredicate;
    }
    
    @Override
    public Iterator<T> iterator() {
        return new FunctionIterator(iterable.iterator());
    }
    
    public Function<F, T> getFunction() {
        return function;
    }

    public void setFunction(Function<F, T> function) {
        this.function = function;
    }

    public Predicate<F> getInputPredicate() {
        return inputPredicate;
    }

    public void setInputPredicate(Predicate<F> inputPredicate) {
        this.inputPredicate = inputPredicate;
    }

    public Predicate<T> getOutputPredicate() {
        return outputPredicate;
    }

    public void setOutputPredicate(Predicate<T> outputPredicate) {
        this.outputPredicate = outputPredicate;
    }

    /**
     * This callback is invoked after the output item is computed but before it is returned by the iterator.
     * Subclasses can override this empty method to implement custom logic.
     * @param input The input element
     * @param output The output element
     * @param iterator The functional iterator being invoked.
     */
    protected void outputProduced(F input, T output, Iterator<T> iterator)
    {}
    
    /**
     * Applies the function to produce the output element from the given input element.
     * @param sourceElement The input element.
     * @return The output element.
     */
    protected T apply(F sourceElement)
    {
        // Fails when no function has been set.
        return function.apply(sourceElement);
    }
    
    /**
     * Test the given input if should be functioned to produce output.
     * @param sourceElement The input element.
     * @return true if the input element should be functioned, false if it should be skipped.
     */
    protected boolean testInput(F sourceElement)
    {
        return inputPredicate == null || inputPredicate.apply(sourceElement);
    }

    /**
     * Test the given output should be returned by the iterator.
     * @param outputElement The output element.
     * @return true if the output should be returned by the iterator, false if it should be skipped.
     */
    protected boolean testOutput(T outputElement)
    {
        return outputPredicate == null || outputPredicate.apply(outputElement);
    }

    protected class FunctionIterator implements Iterator<T>
    {
        private final Iterator<F> iterator;
        /**
         * A null input value means nothing is buffered, so a null element is always buffered again
         * on hasNext and a null output from apply is never returned as a buffered element.
         */
        private F nextInput = null;
        private T nextOutput = null;
        
        FunctionIterator(Iterator<F> iterator)
        {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            // Repeated hasNext calls keep the buffered element instead of pulling more from the
            // source.
            if(nextInput != null)
                return true;

            while(iterator.hasNext())
            {
                nextInput = iterator.next();
                if(testInput(nextInput))
                {
                    // The function runs once per accepted element, during hasNext rather than
                    // next.
                    nextOutput = apply(nextInput);
                    
                    if(testOutput(nextOutput))
                        return true;
                    
                    nextOutput = null;
                }
                
                nextInput = null;
            }
            
            return false;
        }

        @Override
        public T next()
        {
            if(hasNext())
            {
                // The hook runs before the buffer is cleared, so it sees the element about to be
                // returned.
                outputProduced(nextInput, nextOutput, this);
                T output = nextOutput;
                nextInput = null;
                nextOutput = null;
                return output;
            }
            else
                throw new NoSuchElementException("Iterator is empty");
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove elements from ChunkingIterable");
        }
    }
}
