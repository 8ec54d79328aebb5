package com.belronia.justice;

import java.util.BitSet;
import java.util.Iterator;

/**
 * Converts between long and BitSet and walks over set or clear bit indexes; holds no state.
 */
public final class BitSetUtil {

    /**
     * Convert a long to a BitSet.
     * @param l the long to be converted to a BitSet
     * @return a BitSet object that represents this long
     */
    public static BitSet bitSetFromLong(long l){
        // Bit i of the long becomes index i of the BitSet, so the sign bit lands at index 63.
        BitSet bs = new BitSet(64);
        for(int i = 0; i < 64; i++){
            long bit = 1;
            // The shift binds tighter than &, so this tests bit i of l.
            if((bit<<i & l) != 0L)
                bs.set(i);
        }
        return bs;
    }

    /**
     * Convert a BitSet to a long.
     * @param bitset the BitSet to be converted to a long
     * @return a long that represents the same bit pattern as the passed in BitSet
     */
    public static long longFromBitSet(BitSet bitset){
        // Only indexes 0 to 63 are read; set bits at 64 and above are dropped without notice.
        long l = 0;
        for(int i = 0; i < 64; i++){
            if(bitset.get(i))
                l |= (1L<<i);
        }
        return l;
    }

    /**
     * Returns an Iterable view of a BitSet. Using the Iterable to iterate through the BitSet's
     * "true" bits avoids testing True/False on every bit. The bitset should not be
     * modified while it is being traversed.
     * @param bs the BitSet to be iterated over
     * @return an Iterable that iterates via "next true" instead of testing every bit
     */
    public static Iterable<Integer> iterateSetBits(final BitSet bs){
        return new Iterable<Integer>(){
            @Override
            public Iterator<Integer> iterator(){
                return new Iterator<Integer>(){
                    // Each call to iterator() starts a fresh walk from index 0.
                    private int nextIndex = bs.nextSetBit(0);
                    @Override
                    public boolean hasNext(){
                        return nextIndex != -1;
                    }
                    @Override
                    public Integer next(){
                        // next() does not check hasNext(); called after the end it returns -1.
                        int retval = nextIndex;
                        nextIndex = bs.nextSetBit(nextIndex+1);
                        return retval;
                    }
                    @Override
                    public void remove(){
                        throw new UnsupportedOperationException("Remove not supported.");
                    }
                };
            }
        };
    }

    /**
     * Iterates over the clear bits below maxBit. See {@link #iterateSetBits(BitSet)} for details
     */
    public static Iterable<Integer> iterateClearBits(final BitSet bs, final int maxBit){
        return new Iterable<Integer>(){
            @Override
            public Iterator<Integer> iterator(){
                return new Iterator<Integer>(){
                    // Clear bits never run out in a BitSet, so maxBit is what stops this walk;
                    // bits at maxBit and above are never returned.
                    private int nextIndex = bs.nextClearBit(0);
                    @Override
                    public boolean hasNext(){
                        return nextIndex < maxBit;
                    }
                    @Override
                    public Integer next(){
                        int retval = nextIndex;
                        nextIndex = bs.nextClearBit(nextIndex+1);
                        return retval;
                    }
                    @Override
                    public void remove(){
                        throw new UnsupportedOperationException("Remove not supported.");
                    }
                };
            }
        };
    }

    /**
     * <p>Returns an array of the indexes which correspond to the set bits of the BitSet.</p>
     *
     * <p>Warning: this value is computed and returned; NOT cached. Calling it frequently may incur a
     * significant performance penalty if the size is large.</p>
     */
    public static int[] getSetBitIndexes(BitSet bs){
        // length() is the highest set bit plus one, so it bounds how many set bits there can be;
        // the array is then trimmed to the actual count.
        int[] tooBigResults = new int[bs.length()];
        int ri = 0;
        for(int bit = bs.nextSetBit(0); bit >= 0; bit = bs.nextSetBit(bit+1))
            tooBigResults[ri++] = bit;

        int[] results = new int[ri];
        System.arraycopy(tooBigResults, 0, results, 0, ri);
        return results;
    }

    /**
     * <p>Returns an array of the indexes below maxBit which correspond to the clear bits of the BitSet.</p>
     *
     * <p>Warning: this value is computed and returned; NOT cached. Calling it frequently may incur a
     * significant performance penalty if the size is large.</p>
     */
    public static int[] getClearBitIndexes(BitSet bs, int maxBit){
        // A negative maxBit throws NegativeArraySizeException here.
        int[] tooBigResults = new int[maxBit];
        int ri = 0;
        for(int bit = bs.nextClearBit(0); bit < maxBit; bit = bs.nextClearBit(bit+1))
            tooBigResults[ri++] = bit;

        int[] results = new int[ri];
        System.arraycopy(tooBigResults, 0, results, 0, ri);
        return results;
    }
    // Ensure this will never be instantiated
    private BitSetUtil(){}

}
