package com.belronia.justice;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.util.Map;

/**
 * Wrapper that allows serializers/deserializers to be registered at the class level
 * and caches the Gson built from them until the registrations change.
 */
public final class GsonFactory {
	
	/**
	 * Keyed by class, so registering again for the same class replaces the earlier adapter.
	 */
	private final Map<Class<?>, JsonSerializer<?>> serializers = Maps
			.newHashMap();
	private final Map<Class<?>, JsonDeserializer<?>> deserializers = Maps
			.newHashMap();

	/** Construct a new Gson Factory */
	public GsonFactory() {
	}

	/** Store to return */
	private Gson cachedGson = null;

	/** Call when we need rebuild */
	private Gson buildNewGson() {		
		return initBuilder().create();
	}

	
    /**
     * Registers serializers before deserializers and lets NaN and infinities be written instead of
     * rejected.
     */
    private GsonBuilder initBuilder(){
        GsonBuilder builder = new GsonBuilder();
        for (Map.Entry<Class<?>, JsonSerializer<?>> entry : serializers.entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<Class<?>, JsonDeserializer<?>> entry : deserializers.entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }

        builder.serializeSpecialFloatingPointValues();
        return builder;
    }

    
	/**
	 * Register the serializer and deserializier for this class.
	 * 
	 * @param klass
	 * @param serializer
	 * @param deserializer
	 */
	public <T> void registerSerializerAndDeserializer(Class<T> klass,
			JsonSerializer<T> serializer, JsonDeserializer<T> deserializer) {
		registerSerializer(klass, serializer);
		registerDeserializer(klass, deserializer);		
	}

	/**
	 * Register a serializer.
	 * 
	 * @param klass
	 * @param serializer
	 */
	public <T> void registerSerializer(Class<T> klass,
			JsonSerializer<T> serializer) {
		serializers.put(klass, serializer);
		// Dropping the cached Gson forces the next getGson to rebuild with the new registration.
		cachedGson = null;
	}

	/**
	 * Register a deserializier.
	 * 
	 * @param klass
	 * @param deserializer
	 */
	public <T> void registerDeserializer(Class<T> klass,
			JsonDeserializer<T> deserializer) {
		deserializers.put(klass, deserializer);
		cachedGson = null;
	}
	
	/**
	 * Remove a deserializer.
	 * @param typeClass the serialization class
	 * @param deserializerClass the deserializer class it should match
	 */
	public void unregisterDeserializer(Class<?> typeClass, Class<?> deserializerClass) {
	    JsonDeserializer<?> deserializer = deserializers.get(typeClass);
	    // Removes only when the registered deserializer's class equals the given one exactly; a
	    // subclass does not match.
	    if (deserializer != null && deserializer.getClass().equals(deserializerClass)) {
	        deserializers.remove(typeClass);
	    }
	    // The cache is cleared even when nothing was removed.
	    cachedGson = null;
	}

	/**
	 * @return a Gson we have registered.
	 */
	public synchronized Gson getGson() {		
		// Built lazily and reused until a registration changes.
		if (cachedGson == null) {
			cachedGson = buildNewGson();
		}
		return cachedGson;
	}

	/**
	 * @param pojo the object to serialize
	 * @return its JSON, or null if pojo is null
	 */
	public String toJson(Object pojo) {		
		if (pojo == null) return null;
		return getGson().toJson(pojo);
	}
	

	/**
	 * Serializes with an extra serializer registered for classOfT on a one-off Gson.
	 * @param pojo the object to serialize
	 * @return its JSON, or null if pojo is null
	 */
	public <T> String toJson(T pojo, Class<T> classOfT, JsonSerializer<? super T> serializer) {      
        if (pojo == null)
            return null;

        // Starts from a fresh builder so the extra serializer applies to this call only and never
        // reaches the cached Gson.
        GsonBuilder builder = initBuilder();
        builder.registerTypeAdapter(classOfT, serializer);

        Gson tempGson = builder.create();
        return tempGson.toJson(pojo);
    }
	

	/**
	 * @param json
	 * @param classOfT
	 * @return the deserialized object, or null if json is empty
	 */
	public <T> T fromJson(String json, Class<T> classOfT) {
		// Empty input yields null instead of a Gson parse.
		if (StringUtil.isEmpty(json)) return null;		
        Gson gson = getGson();
        return gson.fromJson(json, classOfT);
	}

	/**
	 * Deserializes with an extra deserializer registered for classOfT on a one-off Gson.
	 * @param json
	 * @param classOfT
	 * @return the deserialized object, or null if json is empty
	 */
	public <T> T fromJson(String json, Class<T> classOfT, JsonDeserializer<? super T> deserializer) {
		if (StringUtil.isEmpty(json))
            return null;

		// A fresh builder keeps the extra deserializer out of the cached Gson.
		GsonBuilder builder = initBuilder();
        builder.registerTypeAdapter(classOfT, deserializer);

		Gson tempGson = builder.create();
		return tempGson.fromJson(json, classOfT);
	}
}
