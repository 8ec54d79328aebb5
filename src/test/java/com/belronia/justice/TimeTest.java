/*
 * Tests DateTimeIterator stepping through a range with skipped times, and TimeConverter
 * conversions between units; the times are in UTC so no zone shift affects the hours.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.jupiter.api.Test;

import com.belronia.justice.TimeConverter.TimeUnit;
import com.google.common.collect.Lists;

public class TimeTest {
	@Test
	public void dateTimeIteratorStepsFromStartToEndSkippingTimes() {
		DateTime start = new DateTime(2020, 1, 1, 0, 0, DateTimeZone.UTC);
		// The range includes its end: from 00:00 to 03:00 in 1-hour steps gives four times, and
		// skipping 01:00 leaves 00:00, 02:00 and 03:00.
		DateTimeIterator hours = new DateTimeIterator(start, start.plusHours(3), Duration.standardHours(1));
		hours.skip(start.plusHours(1));
		// The cast picks the Iterable overload of newArrayList.
		List<DateTime> seen = Lists.newArrayList((Iterable<DateTime>) hours);
		// Comparing millis checks the instants only, not the chronology that Joda's DateTime
		// equality also compares.
		assertEquals(List.of(start.getMillis(), start.plusHours(2).getMillis(), start.plusHours(3).getMillis()),
				Lists.transform(seen, DateTime::getMillis));

		// a skip on the last time in range ends the iteration before it, not past the end
		DateTimeIterator lastSkipped = new DateTimeIterator(start, start.plusHours(2), Duration.standardHours(1));
		lastSkipped.skip(start.plusHours(2));
		seen = Lists.newArrayList((Iterable<DateTime>) lastSkipped);
		// Only 00:00 and 01:00 remain, because 02:00 is the last time in range.
		assertEquals(List.of(start.getMillis(), start.plusHours(1).getMillis()), Lists.transform(seen, DateTime::getMillis));
	}

	@Test
	public void timeConverterConvertsBetweenUnits() {
		// 90 / 60 = 1.5 hours; 1 day is 86,400,000 ms; 43,200 s is half of 86,400; 7,200 s is 2 ×
		// 3,600; 250 ms is 0.25 s; converting to the same unit returns the input.
		assertEquals(1.5, TimeConverter.convert(90, TimeUnit.Minutes, TimeUnit.Hours));
		assertEquals(86_400_000, TimeConverter.convert(1, TimeUnit.Days, TimeUnit.Milliseconds));
		assertEquals(0.5, TimeConverter.convert(43_200, TimeUnit.Seconds, TimeUnit.Days));
		assertEquals(7200, TimeConverter.convert(2, TimeUnit.Hours, TimeUnit.Seconds));
		assertEquals(0.25, TimeConverter.convert(250, TimeUnit.Milliseconds, TimeUnit.Seconds));
		assertEquals(3, TimeConverter.convert(3, TimeUnit.Days, TimeUnit.Days));
	}
}
