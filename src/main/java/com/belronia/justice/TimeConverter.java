/*
 * Converts a double between five time units using nested switches: the outer switch picks the
 * source unit and the inner one multiplies or divides by fixed factors. Equal units return the
 * value unchanged before either switch runs.
 */
package com.belronia.justice;

/**
 * Helper class for converting time values between different units. 
 */
public class TimeConverter {
	
	/**
	 * Units for converting
	 */
	public enum TimeUnit {
		Hours,
		Days,
		Minutes,
		Seconds,
		Milliseconds
	};
	
	public static double convert(double value, TimeUnit valueUnit,
			TimeUnit destUnit) {
		
		// Because equal units return here, no inner switch needs a case for its own unit; for
		// example, Hours to Hours returns the value as given.
		if (valueUnit == destUnit || valueUnit.equals(destUnit)) {
			return value;
		}
		
		switch (valueUnit) {
		case Hours:
			
			switch (destUnit) {
			case Minutes:
				return value * 60;
			case Seconds:
				return value * 60 * 60;
			case Milliseconds:
				// Example: 2 hours gives 2 * 60 * 60 * 1000 = 7,200,000 milliseconds.
				return value * 60 * 60 * 1000;
			case Days:
				return value / 24;
			default:
				throw new UnsupportedOperationException("Can't do the conversion for Hours to " + destUnit.toString());
			}
			
		case Minutes:
			
			switch (destUnit) {
			case Hours:
				return value / 60;
			case Seconds:
				return value * 60;
			case Milliseconds:
				return value * 60 * 1000;
			case Days:
				// Example: 1440 minutes / 24 / 60 = 1 day.
				return value / 24 / 60;
			default:
				throw new UnsupportedOperationException("Can't do the conversion for Minutes to " + destUnit.toString());
			}
			
		case Seconds:
			
			switch (destUnit) {
			case Hours:
				return value / 60 / 60;
			case Minutes:
				return value / 60;
			case Milliseconds:
				return value * 1000;
			case Days:
				return value / 24 / 60 / 60;
			default:
				throw new UnsupportedOperationException("Can't do the conversion for Seconds to " + destUnit.toString());
			}
			
		case Milliseconds:
			
			switch (destUnit) {
			case Hours:
				return value / 60 / 60 / 1000;
			case Minutes:
				return value / 60 / 1000;
			case Seconds:
				return value / 1000;
			case Days:
				// Example: 86,400,000 milliseconds / 24 / 60 / 60 / 1000 = 1 day.
				return value / 24 / 60 / 60 / 1000;
			default:
				throw new UnsupportedOperationException("Can't do the conversion for Milliseconds to " + destUnit.toString());
			}
			
		case Days:
			
			switch (destUnit) {
			case Hours:
				return value * 24;
			case Minutes:
				return value * 24 * 60;
			case Seconds:
				return value * 24 * 60 * 60;
			case Milliseconds:
				// Evaluation runs left to right from the double value, so every step is floating
				// point and the 86,400,000 factor never overflows int.
				return value * 24 * 60 * 60 * 1000;
			default:
				throw new UnsupportedOperationException("Can't do the conversion for Days to " + destUnit.toString());
			}
			
		default:
			throw new RuntimeException("Unknown value unit");
		}

	}
	
}
