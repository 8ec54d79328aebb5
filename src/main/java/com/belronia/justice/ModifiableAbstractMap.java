package com.belronia.justice;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An AbstractMap that supports internal modifications to the map.
 */
public class ModifiableAbstractMap<K,V> extends AbstractMap<K, V>{

	/**
	 * Volatile so a thread sees the flag once another has inflated.
	 */
	private volatile boolean isInflated = false;
	private final EntrySet entrySet;
	protected final List<Map.Entry<K, V>> entries; //This is something subclasses can work with.
	
	protected ModifiableAbstractMap(){
		entrySet = new EntrySet();
		entries = new ArrayList<Map.Entry<K, V>>();
	}

	/**
	 * @param data the map to construct this map entries off of
	 */
	protected ModifiableAbstractMap(final Map<K, V> data){
		this();
		for(Map.Entry<K, V> entry : data.entrySet()){
			// Entries are copied without running the hooks or inflating the map.
			entrySet.secretAdd(entry.getKey(), entry.getValue());
		}
	}
	
	/** Hook called before a put operation */
	protected void prePut(K key, V value, V oldValue, boolean isReplacing){
		
	}
	
	/** Hook called after a put operation */
	protected void postPut(K key, V value, V oldValue, boolean wasReplaced){
		
	}

	/** Hook called before a remove operation */
	protected void preRemove(K key, V value){
		
	}

	/** Hook called after a remove operation */
	protected void postRemove(K key, V value){
		
	}
	
	/** Called to inflate this map. */
	protected void inflate() {		
		isInflated = true;
	}
	
	/**
	 * Override this to create an entrySet iterator.
	 * @param entrySet the entry set to create iterator from
	 * @return an iterator for this set.
	 */
	protected ModifiableAbstractMap<K,V>.EntrySetIterator constructEntrySetIterator(final ModifiableAbstractMap<K,V>.EntrySet entrySet){
		return new EntrySetIterator();
	}
	
	/** Inflates the map on first access. */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		if (!isInflated) {
			inflate();
		}
		return entrySet;
	}

	@Override
	public V put(K key, V value) {
		if ( !isInflated ) {
			inflate();
		}
		V oldValue = null;
		boolean replaced=false;
		// A null key matches only an entry with a null key.
		for (Map.Entry<K, V> entry : entries) {
			K entryKey = entry.getKey();
			if (entryKey == null) {
				if (key == null) {
					replaced=true;
					prePut(key, value, entry.getValue(), replaced);
					oldValue = entry.setValue(value);
					break;
				}
			} else if (entryKey.equals(key) ) {
				replaced=true;
				prePut(key, value, entry.getValue(), replaced);
				oldValue = entry.setValue(value);
				break;
			}
		}
		
		if(!replaced){
			prePut(key, value, null, replaced);
			// No existing key matched, so the add cannot hit the duplicate check.
			entrySet.secretAdd(key, value);
		}
		
		postPut(key, value, oldValue, replaced);
		return oldValue;
		
	}

	
	/**
	 * Same as {@link #put(Object, Object)}, but without inflating or invoking the callbacks.
	 */
	protected V putNoCallbacks(K key, V value) {
		for (Map.Entry<K, V> entry : entries) {
			K entryKey = entry.getKey();
			if (entryKey == null) {
				if (key == null) {
					return entry.setValue(value);
				}
			} else if (entryKey.equals(key) ) {
				return entry.setValue(value);
			}
		}
		
		entrySet.secretAdd(key, value);
		return null;
	}
	
	/**
	 * Set of entries backed by {@link #entries}; allows entries to be added internally to this class.
	 */
	protected class EntrySet extends AbstractSet<Map.Entry<K, V>> {

		@Override
		public Iterator<Map.Entry<K, V>> iterator() {
			return ModifiableAbstractMap.this.constructEntrySetIterator(this);
		}

		/**
		 * Adds an entry directly, rejecting a duplicate key.
		 */
		private boolean secretAdd(final K key, final V value) {
			final Map.Entry<K, V> entry = new SimpleEntry<K, V>(key, value);
			for(Map.Entry<K, V> e : entries){
				K ekey = e.getKey();
				
				if ( key == null ) {
					if (ekey == null) {
						throw new RuntimeException("Adding a duplicate entry to entry set.");
					}
				} else if ( key.equals(ekey) ) {
					throw new RuntimeException("Adding a duplicate entry to entry set.");
				}				
				
			}
			return entries.add(entry);
		}

		@Override
		public int size() {
			return ModifiableAbstractMap.this.entries.size();
		}
	}

	/**
	 * An entry set iterator class that allows callbacks to pre and post remove operations.
	 */
	protected class EntrySetIterator extends IteratorWrapper<Map.Entry<K, V>> {
			
		protected EntrySetIterator() {
			// Removing through this iterator removes from the backing list and runs the map's
			// remove hooks.
			super(entries.iterator());
		}

		@Override
		public void preRemove(Entry<K,V> entry){
			ModifiableAbstractMap.this.preRemove(entry.getKey(), entry.getValue());
		}

		@Override
		protected void postRemove(Entry<K, V> entry) {
			ModifiableAbstractMap.this.postRemove(entry.getKey(), entry.getValue());
		}
	}	
	
}
