/*
 * Checks GsonFactory with a custom Point adapter, both registered for the factory and passed for
 * one call. It also checks round trips through a Holder with a nested Point and a list of doubles,
 * null and empty input, and removing a deserializer.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class GsonFactoryTest {
	static class Point {
		int x;
		int y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	static class Holder {
		Point at;
		List<Double> values;
	}

	/**
	 * AS_TEXT writes a Point as the string "x,y"; FROM_TEXT splits that string at the comma and
	 * parses both parts back.
	 */
	private static final JsonSerializer<Point> AS_TEXT = (p, type, ctx) -> new JsonPrimitive(p.x + "," + p.y);
	private static final JsonDeserializer<Point> FROM_TEXT = (json, type, ctx) -> {
		String[] parts = json.getAsString().split(",");
		return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	};

	@Test
	public void registeredAdaptersRoundTripAnObject() {
		GsonFactory factory = new GsonFactory();
		factory.registerSerializerAndDeserializer(Point.class, AS_TEXT, FROM_TEXT);
		Holder h = new Holder();
		h.at = new Point(3, 4);
		h.values = List.of(1.5, Double.NaN);

		String json = factory.toJson(h);
		// The bare NaN in the expected text shows the factory's Gson writes special floating-point
		// values, which Gson rejects by default.
		assertEquals("{\"at\":\"3,4\",\"values\":[1.5,NaN]}", json);
		Holder back = factory.fromJson(json, Holder.class);
		assertEquals(4, back.at.y);
		assertEquals(h.values, back.values);
		// An empty string reads as null, and a null object writes as null.
		assertNull(factory.fromJson("", Holder.class));
		assertNull(factory.toJson(null));
	}

	@Test
	public void oneOffAdaptersAndUnregisteringDoNotLeak() {
		GsonFactory factory = new GsonFactory();
		// A one-off adapter applies to that call only; the next plain call writes Point's fields
		// with Gson's default reflection.
		assertEquals("\"3,4\"", factory.toJson(new Point(3, 4), Point.class, AS_TEXT));
		assertEquals("{\"x\":3,\"y\":4}", factory.toJson(new Point(3, 4)));
		assertEquals(5, factory.fromJson("\"5,6\"", Point.class, FROM_TEXT).x);

		factory.registerDeserializer(Point.class, FROM_TEXT);
		assertEquals(6, factory.fromJson("\"5,6\"", Point.class).y);
		// The deserializer is removed by its class; afterwards Point is read from an object with x
		// and y fields again.
		factory.unregisterDeserializer(Point.class, FROM_TEXT.getClass());
		assertEquals(7, factory.fromJson("{\"x\":7,\"y\":8}", Point.class).x);
	}
}
