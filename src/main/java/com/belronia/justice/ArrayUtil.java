package com.belronia.justice;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * Static helpers for filling collections and for building, copying and pre-filling arrays; holds
 * no state.
 */
public final class ArrayUtil {

    /**
     * Add this available value to the Collection n times. E.g., addMany(c, "foo", 3) will
     * leave c containing:
     * <code>
     * { "foo", "foo", "foo" }
     * </code>
     * @param <T> the type of object in the collection
     * @param coll the collection to be extended with additional (identical) values
     * @param value the value to be added
     * @param n how many times to add the value to the Collection
     */
    public static <T> void addMany(Collection<? super T> coll, T value, int n){
        // A zero or negative n adds nothing.
        for(int i = 0; i < n; i++)
            coll.add(value);
    }

    /**
     * Add n different instances to the Collection coll, each instance being the
     * result of a different invocation of newInstance on the specified class. This assumes that
     * the default (no-argument) constructor exists.
     * @param <T> the type of the objects which form the "values" in the collection
     * @param coll the Collection to which the new instances will be added
     * @param templateInstanceClass the class of instances to be added to the Collection
     * @param n the number of new instances to add
     */
    public static <T> void addManyInstances(Collection<? super T> coll, Class<T> templateInstanceClass, int n){
        // Each pass calls the no-arg constructor again, so the collection gets n distinct objects
        // rather than n references to one object.
        try{
            for(int i = 0; i < n; i++){
                T instance = templateInstanceClass.newInstance();
                coll.add(instance);
            }
        }
        catch(InstantiationException ie){
            // Checked reflection failures are rethrown unchecked; instances added before the
            // failure stay in coll.
            throw new RuntimeException(ie);
        }
        catch(IllegalAccessException iae){
            throw new RuntimeException(iae);
        }
    }

    /**
     * Convert a Collection-of-Collections into a 2D array.
     * @param <T> the type of elements in the inner lists
     * @param listOfLists the collection of collections
     * @param clazz the class corresponding to &lt;T&gt;
     * @return the 2D array
     */
    public static <T> T[][] to2DArray(Collection<? extends Collection<? extends T>> listOfLists, Class<T> clazz){
        return to2DArray(listOfLists, clazz, false);
    }

    /**
     * With validateRectangularity every inner collection must match the size of the first one;
     * otherwise rows are sized to the longest inner collection.
     */
    public static <T> T[][] to2DArray(Collection<? extends Collection<? extends T>> listOfLists, Class<T> clazz,
            boolean validateRectangularity){
        // This stays null only when listOfLists is empty, which gives a 0x0 array.
        Integer maxInnerSize = null;
        for(Collection<? extends T> innerList:listOfLists){
            if( maxInnerSize == null ){
                maxInnerSize = Integer.valueOf(innerList.size());
            }
            else{
                if( validateRectangularity )
                    Validator.isEqual(maxInnerSize, Integer.valueOf(innerList.size()),
                            "to2DArray: inner lists are not the same size");
                else
                    maxInnerSize = Math.max(maxInnerSize.intValue(), innerList.size());
            }
        }
        // Array.newInstance with two lengths builds a real clazz[][], so the cast holds at runtime
        // and the array can store any T.
        @SuppressWarnings("unchecked")
        T[][] array = (T[][]) java.lang.reflect.Array.newInstance(clazz, listOfLists.size(),
                maxInnerSize == null ? 0 : maxInnerSize.intValue());
        // Rows shorter than the widest one keep null in their trailing cells, e.g. rows of sizes 2
        // and 3 give a 2x3 array with array[0][2] == null.
        int i = 0, j = 0;
        for(Collection<? extends T> innerList:listOfLists){
            for(T element:innerList){
                array[i][j] = element;
                j++;
            }
            i++;
            // The column index restarts for each row; without this reset the second row would
            // write past its end.
            j = 0;
        }
        return array;
    }

    /**
     * Same as the generic version, but every element is unboxed through Number.doubleValue().
     */
    public static double[][] to2DDoubleArray(Collection<? extends Collection<? extends Number>> listOfLists){
        return to2DDoubleArray(listOfLists, false);
    }

    public static double[][] to2DDoubleArray(Collection<? extends Collection<? extends Number>> listOfLists,
            boolean validateRectangularity){
        Integer maxInnerSize = null;
        for(Collection<? extends Number> innerList:listOfLists){
            if( maxInnerSize == null ){
                maxInnerSize = Integer.valueOf(innerList.size());
            }
            else{
                if( validateRectangularity )
                    Validator.isEqual(maxInnerSize, Integer.valueOf(innerList.size()),
                            "to2DArray: inner lists are not the same size");
                else
                    maxInnerSize = Math.max(maxInnerSize.intValue(), innerList.size());
            }
        }

        // Short rows are padded with 0.0 rather than null, so padding cannot be told apart from a
        // real zero.
        double[][] array = new double[listOfLists.size()][maxInnerSize == null ? 0 : maxInnerSize.intValue()];
        int i = 0, j = 0;
        for(Collection<? extends Number> innerList:listOfLists){
            for(Number element:innerList){
                // A null element in an inner collection throws NullPointerException here.
                array[i][j] = element.doubleValue();
                j++;
            }
            i++;
            j = 0;
        }
        return array;
    }

    /**
     * Copy an N-dimensional array. Every nested array is copied recursively; elements which
     * are not arrays are referred to in the copy. A non-array argument is returned as is.
     * @param in the N-dimensional array to be copied
     * @return a copy of the N-dimensional array
     */
    public static Object copyNDimensionalArray(Object in){
        // A null argument throws NullPointerException here; a nested null element is copied as
        // null rather than passed back into this method.
        Class<?> clazz = in.getClass();
        if( clazz.isArray() ){
            int innerArrayLength = java.lang.reflect.Array.getLength(in);
            Class<?> component = clazz.getComponentType();
            // Array.newInstance gives the copy the same component type, so primitive arrays stay
            // primitive; Array.get boxes the values and Array.set unboxes them.
            Object newInnerArray = java.lang.reflect.Array.newInstance(component, innerArrayLength);
            for(int i = 0; i < innerArrayLength; i++){
                Object elem = java.lang.reflect.Array.get(in, i);
                java.lang.reflect.Array.set(newInnerArray, i, elem == null ? null : copyNDimensionalArray(elem));
            }
            return newInnerArray;
        }
        else{
            return in;
        }
    }

    /**
     * Both bounds are inclusive, e.g. (3, 6) gives {3, 4, 5, 6}; a max one below min gives an
     * empty array, and a larger gap throws NegativeArraySizeException.
     */
    public static int[] newIntRangeAsArray(int min, int max){
        int[] array = new int[max-min+1];
        for(int i = min; i <= max; i++) array[i-min] = i;
        return array;
    }

    /**
     * Create a new <code>int</code>-array with the specified size; the (empty) int-array's
     * elements will be initialized to the provided value.
     * @param size the size of the new array
     * @param val the value to which each array element is initialized
     * @return an int-array sized to the correct length and with initialized values
     */
    public static int[] newIntArray(int size, int val){
        int[] array = new int[size];
        Arrays.fill(array, val);
        return array;
    }

    /**
     * See newIntArray for details. This is a convenience method to create an int-array containing just a
     * single element (whose value is equal to the parameter-passed value).
     * @param val the only int-array's only element's value
     * @return an int-array with a single element
     */
    public static int[] newSingletonIntArray(int val){
        return newIntArray(1, val);
    }

    /**
     * Create a new <code>double</code>-array with the specified size; the (empty) double-array's
     * elements will be initialized to the provided value.
     * @param size the size of the new array
     * @param val the value to which each array element is initialized
     * @return a double-array sized to the correct length and with initialized values
     */
    public static double[] newDoubleArray(int size, double val){
        double[] array = new double[size];
        Arrays.fill(array, val);
        return array;
    }

    /**
     * See newDoubleArray for details. This is a convenience method to create an double-array containing just a
     * single element (whose value is equal to the parameter-passed value).
     * @param val the only double-array's only element's value
     * @return a double-array with a single element
     */
    public static double[] newSingletonDoubleArray(double val){
        return newDoubleArray(1, val);
    }

    // This will never be instantiated
    private ArrayUtil(){}

}
