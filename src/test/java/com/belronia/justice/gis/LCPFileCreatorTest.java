/*
 * Writes a landscape file and a fuel moisture file with LCPFileCreator and reads them back. The
 * landscape file is read as little-endian binary, walking its header, per-band statistics and cell
 * records in order; the moisture file is read as text lines. Both tests use the same three-point
 * landscape, whose points differ only in position, elevation and fuel model.
 */
package com.belronia.justice.gis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belronia.justice.gis.LCPFileCreator.Landscape;
import com.belronia.justice.gis.LCPFileCreator.LandscapePoint;
import com.belronia.justice.gis.LCPFileCreator.MoisturePoint;
import com.belronia.justice.gis.LCPFileCreator.Winds;

public class LCPFileCreatorTest {
	@TempDir
	Path dir;

	/** 2 x 2 cells of 30 m; the north-east cell has no point. */
	private static Landscape landscape() {
		Landscape.Builder b = Landscape.newBuilder();
		// Cells without a point are filled with this value, -1.
		b.setNoDataValue((short) -1);
		b.setOrigin(1000, 2000);
		b.addPoint(point(0, 0, 100, 1));
		b.addPoint(point(30, 0, 110, 2));
		b.addPoint(point(0, 30, 120, 1));
		return b.build();
	}

	/**
	 * Every point shares slope 5, aspect 180 and the same canopy values; only position, elevation
	 * and fuel model vary.
	 */
	private static LandscapePoint point(double x, double y, int elevation, int fuelModel) {
		LandscapePoint.Builder p = LandscapePoint.newBuilder();
		p.setX(x);
		p.setY(y);
		p.setElevation((short) elevation);
		p.setSlope((short) 5);
		p.setAspect((short) 180);
		p.setFuelModel((short) fuelModel);
		p.setCanopyCover((short) 40);
		p.setCanopyHeight((short) 200);
		p.setCanopyBaseHeight((short) 30);
		p.setCanopyBulkDensity((short) 10);
		return p.build();
	}

	@Test
	public void landscapeFileHoldsHeaderBandsAndCells() throws IOException {
		new LCPFileCreator(dir.toFile()).createLandscapeFile("land.lcp", landscape());
		ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("land.lcp"))).order(ByteOrder.LITTLE_ENDIAN);

		assertEquals(21, in.getInt());
		assertEquals(20, in.getInt());
		assertEquals(38, in.getInt());
		// The bounds are the origin and the origin plus two 30 m cells: 1000 + 60 = 1060 and 2000
		// + 60 = 2060.
		assertEquals(1000.0, in.getDouble());
		assertEquals(1060.0, in.getDouble());
		assertEquals(2000.0, in.getDouble());
		assertEquals(2060.0, in.getDouble());
		// elevation band: lo, hi, number of distinct values, reserved, then the values
		int[] elevation = ints(in, 103);
		// The no-data value -1 counts among the values, so lo is -1 and the distinct values are
		// -1, 100, 110 and 120, four in all.
		assertArrayEquals(new int[] {-1, 120, 4, 0, -1, 100, 110, 120, -1}, Arrays.copyOf(elevation, 9));
		// Skips the next two bands.
		ints(in, 2 * 103);
		int[] fuel = ints(in, 103);
		// Fuel models give -1, 1 and 2, which are three distinct values, with hi 2.
		assertArrayEquals(new int[] {-1, 2, 3, 0, -1, 1, 2, -1}, Arrays.copyOf(fuel, 8));
		// Skips the remaining six bands.
		ints(in, 6 * 103);
		assertEquals(2, in.getInt());
		assertEquals(2, in.getInt());
		// The same bounds follow in another order: 1060, 1000, 2060, 2000.
		assertEquals(1060.0, in.getDouble());
		assertEquals(1000.0, in.getDouble());
		assertEquals(2060.0, in.getDouble());
		assertEquals(2000.0, in.getDouble());
		assertEquals(0, in.getInt());
		assertEquals(30.0, in.getDouble());
		assertEquals(30.0, in.getDouble());
		// Jumps over 20 + 2560 + 512 bytes of header that the test does not check.
		in.position(in.position() + 10 * 2 + 10 * 256 + 512);

		// cells: north row first, west to east; the missing cell carries the landscape's no-data value
		short[][] cells = new short[4][8];
		for (short[] cell : cells) {
			// The short view starts at the buffer's position but does not move it, so the 16 bytes
			// of the eight shorts are skipped by hand.
			in.asShortBuffer().get(cell);
			in.position(in.position() + 16);
		}
		// Nothing follows the four cells.
		assertEquals(0, in.remaining());
		// The first cell is the north-west point at y = 30 and the second is the empty north-east
		// cell; then comes the southern row, from x = 0 to x = 30.
		assertArrayEquals(new short[] {120, 5, 180, 1, 40, 200, 30, 10}, cells[0]);
		assertArrayEquals(new short[] {-1, -1, -1, -1, -1, -1, -1, -1}, cells[1]);
		assertArrayEquals(new short[] {100, 5, 180, 1, 40, 200, 30, 10}, cells[2]);
		assertArrayEquals(new short[] {110, 5, 180, 2, 40, 200, 30, 10}, cells[3]);
	}

	@Test
	public void moistureFileListsEveryFuelModelAndTheWind() throws IOException {
		MoisturePoint mp = new MoisturePoint();
		mp.setMoisture1hr((short) 6);
		mp.setMoisture10hr((short) 7);
		mp.setMoisture100hr((short) 8);
		mp.setMoistureLiveHerb((short) 60);
		mp.setMoistureLiveWoody((short) 90);
		// Only the first nine lines are compared below.
		new LCPFileCreator(dir.toFile()).createMoistureFile("land.fmd", new Winds(12.9, 225),
				mp, landscape().getAllFuelModels());

		List<String> lines = Files.readAllLines(dir.resolve("land.fmd"));
		// Models 0, 1 and 2 give three rows: model 0 with zeros, and models 1 and 2 with the given
		// moistures. The wind speed 12.9 is written as 12, so it is truncated, not rounded.
		assertEquals(List.of("FUEL_MOISTURES_DATA: 3", "# Model   F1   F10 F100  FLH  FLW",
				"   0       0    0    0    0    0",
				"   1      6    7    8    60    90",
				"   2      6    7    8    60    90",
				"", "WIND_SPEED: 12", "", "WIND_DIRECTION: 225"), lines.subList(0, 9));
	}

	private static int[] ints(ByteBuffer in, int n) {
		int[] result = new int[n];
		// As in the cell loop, the int view does not advance the buffer, so the position moves by
		// 4 bytes for each int read.
		in.asIntBuffer().get(result);
		in.position(in.position() + 4 * n);
		return result;
	}
}
