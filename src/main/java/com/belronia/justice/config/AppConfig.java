package com.belronia.justice.config;

/**
 * Generic key-value lookup; T is the value type, E the key type.
 */
public interface AppConfig<T, E> {

	/**
	 * Retrieve configuration parameter value
	 * @param key the name of the configuration parameter
	 * @return the value of the configuration parameter
	 */
	T get(E key);
	
}
