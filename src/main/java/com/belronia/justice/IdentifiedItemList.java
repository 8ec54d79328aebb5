package com.belronia.justice;

import java.util.Iterator;
import java.util.List;

/**
 * An iterable view over a list of identified items.
 */
public abstract class IdentifiedItemList<T> implements Iterable<IdentifiedItem<T>> {

    private List<IdentifiedItem<T>>     items;

    public IdentifiedItemList(List<IdentifiedItem<T>> items) {
        // Keeps the caller's list, so later changes to it show up when iterating.
        this.items = items;
    }

    @Override
    public Iterator<IdentifiedItem<T>> iterator() {
        return items.iterator();
    }

}
