package com.belronia.fuelbed.util;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.FuelbedNode.NodeID;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables a step file (MutatorParser) may vary, keyed by the name used in the file: the fire
 * environment, the moisture scenario fields, and fuelbed input values, named by their node path
 * below "FCCS_file.fuelbed." and the value name (for example
 * "canopy.trees.overstory.percent_cover").
 */
public class FBVar {

	public static enum FBVarType {
		ENV_TYPE, FBVALUE_TYPE, MOISTURE_TYPE
	}

	/**
	 * One variable. Each has its own power-of-two ID, so the IDs of a set of variables can be OR-ed
	 * into one.
	 */
	public static class FBVariable {
		private final FBVarType type;
		private final BigInteger id;
		private final String nodeIdPath;

		private FBVariable(FBVarType type, BigInteger id, String nodeIdPath) {
			this.type = type;
			this.id = id;
			this.nodeIdPath = nodeIdPath;
		}

		public FBVarType getType() {
			return type;
		}

		public BigInteger getID() {
			return id;
		}

		/**
		 * "NodeID path.value name" for a fuelbed value; the variable's name for the others.
		 */
		public String getNodeIdPath() {
			return nodeIdPath;
		}
	}

	private static final String[] MOISTURES = { "oneHourFM", "tenHourFM", "hundredHourFM", "wAvgWoodyFM",
			"liveNonWoodyFM", "liveShrubFM", "crownFM" };

	private static final String[] STORY_VALUES = { "percent_cover", "height", "height_to_live_crown",
			"diameter_at_breast_height", "stem_density" };
	private static final String[] LAYER_VALUES = { "percent_cover", "height", "percent_live" };
	private static final String[] SIZE_CLASSES = { "zero_to_quarter_inch", "quarter_inch_to_one_inch",
			"one_to_three_inches", "three_to_nine_inches", "nine_to_twenty_inches", "greater_than_twenty_inches" };
	private static final String[] GROUND_VALUES = { "percent_cover", "depth" };

	/**
	 * Nodes of the same kind share one value list. Together with the other variables this makes 58
	 * variables.
	 */
	private static final Object[][] FUELBED_VALUES = {
			{ NodeID.OVERSTORY, STORY_VALUES }, { NodeID.MIDSTORY, STORY_VALUES }, { NodeID.UNDERSTORY, STORY_VALUES },
			{ NodeID.SHRUBS_PRIMARY, LAYER_VALUES }, { NodeID.SHRUBS_SECONDARY, LAYER_VALUES },
			{ NodeID.NON_WOODY_PRIMARY, LAYER_VALUES }, { NodeID.NON_WOODY_SECONDARY, LAYER_VALUES },
			{ NodeID.SOUND, SIZE_CLASSES }, { NodeID.ROTTEN, SIZE_CLASSES },
			{ NodeID.DUFF_UPPER, GROUND_VALUES }, { NodeID.DUFF_LOWER, GROUND_VALUES },
			{ NodeID.LITTER, GROUND_VALUES }, { NodeID.MOSS, GROUND_VALUES }, { NodeID.LICHEN, GROUND_VALUES } };

	private static final String FUELBED_PATH = "FCCS_file.fuelbed.";

	/**
	 * Insertion order is kept, so iteration follows the ID bits from lowest to highest.
	 */
	private final Map<String, FBVariable> fbVars = new LinkedHashMap<String, FBVariable>();

	public FBVar() {
		// Environment variables use the parameter value as both name and path.
		add(Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue(), FBVarType.ENV_TYPE, Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue());
		add(Constants.PARAM_TYPES.PARAM_SlOPE.getValue(), FBVarType.ENV_TYPE, Constants.PARAM_TYPES.PARAM_SlOPE.getValue());
		for (String moisture : MOISTURES) {
			add(moisture, FBVarType.MOISTURE_TYPE, moisture);
		}
		for (Object[] nodeValues : FUELBED_VALUES) {
			final String path = ((NodeID) nodeValues[0]).pathStr;
			for (String value : (String[]) nodeValues[1]) {
				// Every pathStr listed here must start with "FCCS_file.fuelbed."; the substring
				// strips that prefix to form the key.
				add(path.substring(FUELBED_PATH.length()) + "." + value, FBVarType.FBVALUE_TYPE, path + "." + value);
			}
		}
	}

	private void add(String name, FBVarType type, String nodeIdPath) {
		// The ID is 2 to the power of the number of earlier variables, so wind speed gets 1, slope
		// 2 and oneHourFM 4. Reordering the calls changes the IDs. Names must be distinct for the
		// IDs to be distinct. BigInteger keeps bits past 63 exact.
		fbVars.put(name, new FBVariable(type, BigInteger.ONE.shiftLeft(fbVars.size()), nodeIdPath));
	}

	public Map<String, FBVariable> getFBVars() {
		return fbVars;
	}
}
