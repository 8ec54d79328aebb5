package com.belronia.justice;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * <p>
 * A Map which supplies a default value for keys which are not currently in the Map. This is a
 * (synchronized) convenience to replace a pattern like:
 *
 * <pre>
 * Map&lt;String, List&lt;Foo&gt;&gt; listFooMap = Maps.newHashMap();
 * ...
 * {
 *     // Initialize list if string has not been seen before
 *     List&lt;Foo&gt; value = listFooMap.get(str);
 *     if (value == null)
 *     {
 *         value = new ArrayList&lt;Foo&gt;();
 *         listFooMap.put(str, value);
 *     }
 *     value.add(fooVal1);
 * }
 * ...
 * {
 *     List&lt;Foo&gt; value = listFooMap.get(str);
 *     if (value == null)
 *     {
 *         value = new ArrayList&lt;Foo&gt;();
 *         listFooMap.put(str, value);
 *     }
 *     value.add(fooVal3);
 * }
 * </pre>
 *
 * With this pattern, the same method becomes:
 *
 * <pre>
 *
 * DefaultMap&lt;String, List&lt;Foo&gt;&gt; listFooMap = DefaultMap.newMapWithDefaultValuesOf(ArrayList.class);
 * ...
 * {
 *     listFooMap.get(str).add(fooVal1);
 * }
 * ...
 * {
 *     listFooMap.get(str).add(fooVal3);
 * }
 * </pre>
 * </p>
 *
 * <p>
 * Using <code>Map.put(key, value)</code> to change an existing value does not affect this behavior.
 *
 * <strong>A key mapped to <code>null</code> is treated as absent and receives the default value.</strong>
 * </p>
 *
 */
public class DefaultMap<K, V> extends ForwardingMap<K, V> implements Map<K, V> {

    /**
     * Produces the value for a missing key; the key is passed in but only the reflective form with
     * a key class would use it.
     */
    private final Function<K, V> defaultFunc;
    private final Map<K, V> impl;

    // Purposefully private; everything else must go through the Static
    // Convenience factory methods
    private DefaultMap(Map<K, V> impl, Function<K, V> defaultFunc) {
        this.impl = impl;
        this.defaultFunc = defaultFunc;
    }

    /**
     * Create a DefaultMap that returns the same default value for any key that is not associated
     * with a value
     *
     * @param defaultValue the value returned for any non-present key
     * @return a DefaultMap which provides a default value for any non-present key
     */
    public static <K, V> DefaultMap<K, V> newMapWithDefaultValue(V defaultValue) {
        // The concurrent map rejects null values, so a null default throws on the first miss.
        return wrap(Maps.<K, V> newConcurrentMap(), defaultValue);
    }

    /**
     * Create a DefaultMap that returns a new, non-null instance of the value class using a
     * reflective, no-arg constructor, for any key that is not associated with a value<br>
     * <br>
     * If you use nested uses of DefaultMap / defaultValue, consider using
     * {@link #newMapWithDefaultValueSupplier(Supplier)}
     *
     * @param valueClass the class of the value
     * @return a DefaultMap which provides a default value for any non-present key
     */
    public static <K, V> DefaultMap<K, V> newMapWithDefaultValuesOf(Class<V> valueClass) {
        Function<K, V> defaultFunction = new ReflectiveConstructorFunction<K, V>(null, valueClass);
        return wrap(Maps.<K, V> newConcurrentMap(), defaultFunction);
    }

    /**
     * Create a DefaultMap that gets a default value from a supplier for any key that is not
     * associated with a value
     *
     * @param defaultSupplier the supplier of values for non-present keys
     * @return a DefaultMap which provides a default value for any non-present key
     */
    public static <K, V> DefaultMap<K, V> newMapWithDefaultValueSupplier(final Supplier<V> defaultSupplier) {
        return wrap(Maps.<K, V> newConcurrentMap(), defaultSupplier);
    }

    public static <K, V> DefaultMap<K, V> wrap(Map<K, V> impl, Function<K, V> defaultFunction) {
        return new DefaultMap<K, V>(impl, defaultFunction);
    }

    public static <K, V> DefaultMap<K, V> wrap(Map<K, V> impl, Supplier<V> defaultSupplier) {
        Function<K, V> defaultFunction = new SupplierFunction<K, V>(defaultSupplier);
        return wrap(impl, defaultFunction);
    }

    public static <K, V> DefaultMap<K, V> wrap(Map<K, V> impl, V defaultValue) {
        @SuppressWarnings("unchecked")
        Function<K, V> defaultFunction = (Function<K, V>) (Function<?, V>) Functions.<V> constant(defaultValue);
        return wrap(impl, defaultFunction);
    }

    private static class SupplierFunction<K, V> implements Function<K, V> {
        private final Supplier<V> supplier;

        private SupplierFunction(Supplier<V> supplier) {
            this.supplier = supplier;
        }

        @Override
        public V apply(K input) {
            return this.supplier.get();
        }
    }

    private static class ReflectiveConstructorFunction<K, V> implements Function<K, V> {

        private final Constructor<V> cons;
        private final boolean passKey;

        /**
         * A null keyClass selects the public no-arg constructor; otherwise a public constructor
         * that takes the key is required. A missing constructor fails here, not on first use.
         */
        private ReflectiveConstructorFunction(Class<K> keyClass, Class<V> valueClass) {

            try {
                if (keyClass == null) {
                    this.cons = valueClass.getConstructor();
                    this.passKey = false;
                } else {
                    this.cons = valueClass.getConstructor(keyClass);
                    this.passKey = true;
                }
            } catch (Exception ex) {
                throw new RuntimeException("Unable to identify correct constructor for " + valueClass, ex);
            }

        }

        @Override
        public V apply(K input) {
            try {
                if (this.passKey) {
                    // Each call builds a new instance, so missing keys never share one default
                    // object.
                    return this.cons.newInstance(input);
                } else {
                    return this.cons.newInstance();
                }
            } catch (Exception ex) {
                throw new RuntimeException("Error constructing new value for " + this.cons.getDeclaringClass(), ex);
            }
        }
    }

    @Override
    public V get(final Object key) {
        // Locks on the backing map, so a lookup and its insert happen as one step for other
        // callers of get(). Writes through put() and the other delegated methods do not take this
        // lock.
        synchronized (this.impl) {
            V result = this.impl.get(key);
            // A key mapped to null is treated the same as a missing key and gets a new default.
            if (result == null) {
                // Unchecked cast: get() with a key of the wrong type stores that key in the map
                // anyway.
                K castKey = (K) key;
                result = this.defaultFunc.apply(castKey);
                this.impl.put(castKey, result);
            }
            return result;
        }
    }

    @Override
    protected Map<K, V> delegate() {
        return this.impl;
    }
}
