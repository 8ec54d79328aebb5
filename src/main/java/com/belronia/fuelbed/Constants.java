/*
 * Holds the constants the calculators share: Euler's number for the exponential terms of the
 * surface fire calculation, the list of loading entries to total, and the names under which wind
 * speed and slope are stored in the fuelbed parameters. SFBCalc reads these two parameters by
 * their getValue() names and falls back to benchmark values when they are absent, and
 * SFBCalc_Benchmark overwrites and then restores them under the same names.
 */
package com.belronia.fuelbed;

/**
 * Constants shared by the calculators.
 */
public class Constants {

	/**
	 * SFBCalc raises value/benchmark to 1/e for its 0-9 potentials: a ratio of 1 gives 2.5, and
	 * the cap of 9 is reached near a ratio of 3.6^e, about 33.
	 */
	public static final double EULERS_NUMBER = Math.E;

	/**
	 * Loadings summed into ROOT total_aboveground_fuel_loading (FuelLoadingCalc) and, weighted by
	 * carbon fraction, into total_carbon_loading (TotalCarbonCalc). Each entry is
	 * "NODE_ID:value_name:MULTIPLIER_TAG"; sound wood is tagged SOUND_CARBON_MULTIPLIER.
	 */
	public static final String[] TOTAL_ABOVEGROUND_FUEL_LOADING = {
			"OVERSTORY:jenkins_crown_loading:CARBON_MULTIPLIER", "MIDSTORY:jenkins_crown_loading:CARBON_MULTIPLIER",
			"UNDERSTORY:jenkins_crown_loading:CARBON_MULTIPLIER",
			"CLASS_1_SNAGS_WITH_FOLIAGE:jenkins_crown_loading:CARBON_MULTIPLIER",
			"CLASS_2:jenkins_stem_loading:CARBON_MULTIPLIER", "CLASS_3:jenkins_stem_loading:CARBON_MULTIPLIER",
			"LADDER_FUEL:fuel_loading:CARBON_MULTIPLIER", "SHRUBS:fuel_loading:CARBON_MULTIPLIER",
			"NON_WOODY_PRIMARY:fuel_loading:CARBON_MULTIPLIER", "NON_WOODY_SECONDARY:fuel_loading:CARBON_MULTIPLIER",
			"SOUND:fuel_loading_zero_to_quarter_inch:SOUND_CARBON_MULTIPLIER",
			"SOUND:fuel_loading_quarter_inch_to_one_inch:SOUND_CARBON_MULTIPLIER",
			"SOUND:fuel_loading_one_to_three_inches:SOUND_CARBON_MULTIPLIER",
			"SOUND:fuel_loading_three_to_nine_inches:SOUND_CARBON_MULTIPLIER",
			"SOUND:fuel_loading_nine_to_twenty_inches:SOUND_CARBON_MULTIPLIER",
			"SOUND:fuel_loading_greater_than_twenty_inches:SOUND_CARBON_MULTIPLIER",
			"ROTTEN:fuel_loading_three_to_nine_inches:CARBON_MULTIPLIER",
			"ROTTEN:fuel_loading_nine_to_twenty_inches:CARBON_MULTIPLIER",
			"ROTTEN:fuel_loading_greater_than_twenty_inches:CARBON_MULTIPLIER", "PILES:fuel_loading:CARBON_MULTIPLIER",
			"STUMPS_ROTTEN:fuel_loading:CARBON_MULTIPLIER", "STUMPS_LP:fuel_loading:CARBON_MULTIPLIER",
			"LITTER:fuel_loading:CARBON_MULTIPLIER", "LICHEN:fuel_loading:CARBON_MULTIPLIER",
			"MOSS:fuel_loading:CARBON_MULTIPLIER", "DUFF_UPPER:fuel_loading:CARBON_MULTIPLIER",
			"DUFF_LOWER:fuel_loading:CARBON_MULTIPLIER", "BASAL_ACCUM:fuel_loading:CARBON_MULTIPLIER",
			"MIDDENS:fuel_loading:CARBON_MULTIPLIER" };

	/**
	 * Names of the fuelbed parameters that carry the fire environment.
	 */
	public static enum PARAM_TYPES {
		/** midflame wind speed, ft/min */
		PARAM_WINDSPEED("windSpeed"),
		/** slope, percent */
		PARAM_SlOPE("slope");

		/**
		 * The key used to look up the parameter, so changing it changes which stored value SFBCalc
		 * reads and SFBCalc_Benchmark replaces.
		 */
		private final String value;

		private PARAM_TYPES(String value) {
			this.value = value;
		}

		/**
		 * When no parameter has this name, getParameterAsFloat throws IllegalArgumentException and
		 * SFBCalc uses 352 ft/min or 0 percent instead.
		 */
		public String getValue() {
			return value;
		}
	}
}
