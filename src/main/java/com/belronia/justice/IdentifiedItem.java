/*
 * Holds an integer id, an array of descriptions and a non-null value together with the value's
 * runtime class name, all fixed at construction.
 */
package com.belronia.justice;

public class IdentifiedItem<T> {

    private final int           id;
    private final String[]      descriptions;
    private final String        objectType;
    private final T             objectValue;
  
    public IdentifiedItem(final int id, final String[] descriptions, final T object) {
        Validator.notNull(object, "the object");
        this.id = id;
        this.descriptions = descriptions;
        // Records the runtime class, so a subclass instance gives the subclass name rather than T.
        this.objectType = object.getClass().getName();
        this.objectValue = object;
    }

    public int getId() {
        return id;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public String getObjectType() {
        return objectType;
    }

    public T getObjectValue() {
        return objectValue;
    }
    
}
