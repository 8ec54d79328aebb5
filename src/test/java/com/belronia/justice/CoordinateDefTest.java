/*
 * Checks CoordinateDef's builder: named dimensions, x and y, the WKT text, the latitude and
 * longitude shortcut, and what build rejects.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CoordinateDefTest {
	@Test
	public void builderKeepsXYNamedDimensionsAndWkt() {
		// The later setX(5) replaces the x of 1, and dimension names ignore case: "Y" and
		// "elevation" are read back as "y" and "Elevation".
		CoordinateDef c = CoordinateDef.newBuilder().setWkt("LOCAL_CS[\"grid\"]").setDimension("x", 1)
				.setDimension("Y", 2).setDimension("elevation", 300).setX(5).build();
		assertEquals(5, c.getX());
		assertEquals(2, c.getY());
		assertEquals(300, c.get("Elevation"));
		assertEquals(2, c.get("y"));
		assertEquals("LOCAL_CS[\"grid\"]", c.getWkt());
	}

	@Test
	public void latitudeLongitudeIsYXInWgs84() {
		// Latitude becomes y and longitude x, and the WKT is set to a WGS 84 geographic system.
		CoordinateDef c = CoordinateDef.newBuilder().fromLatitudeLongitude(46.5, -120.25).build();
		assertEquals(-120.25, c.getX());
		assertEquals(46.5, c.getY());
		assertTrue(c.getWkt().startsWith("GEOGCS[\"WGS 84\""));
	}

	@Test
	public void wktAndBothAxesAreRequired() {
		ValidationException e = assertThrows(ValidationException.class,
				() -> CoordinateDef.newBuilder().setX(1).setY(2).build());
		assertEquals("wkt cannot be empty or null.", e.getMessage());
		// With a WKT but no y, build fails with IllegalStateException instead.
		assertThrows(IllegalStateException.class, () -> CoordinateDef.newBuilder().setWkt("w").setX(1).build());
	}
}
