package com.belronia.fuelbed.calculators.testers;

import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.util.HashMap;

/**
 * Holds one row of fccs_summary_calculations.csv in public fields. Instances are shared through a
 * static cache keyed by fuelbed number or by an id from addRow.
 */
public class SummaryCalculations {

	/*
	 * 0 Filename
	 * 1 FCCS_ID
	 * 2 Fuelbed_Name
	 * 3 ROS (ft/min)
	 * 4 Flame Length (ft)
	 * 5 Reaction Intensity Surface (BTU/ft2/min)
	 * 6 RI Shrub (BTU/ft2/min)
	 * 7 RI Nonwoody (BTU/ft2/min)
	 * 8 RI Woody (BTU/ft2/min)
	 * 9 RI LLM (BTU/ft2/min)
	 * 10 Crosswalk_FBPS_13
	 * 11 ROS (13)
	 * 12 Flame Length (13)
	 * 13 Crosswalk_40
	 * 14 ROS (40)
	 * 15 Flame Length (40)
	 * 16 FCC_Code
	 * 17 SFB_surface_fire_behavior
	 * 18 RP_reaction_potential
	 * 19 SP_spread_potential
	 * 20 FLP_flame_length_potential
	 * 21 CFP_crown_fire_potential
	 * 22 CI_crown_initiation
	 * 23 CT_crown_to_crown_transmissivity
	 * 24 RC_crownfire_rate_of_spread
	 * 25 AFP_Available_Fuel_Potential
	 * 26 FA_Flame_Available
	 * 27 SA_Smolder_Available
	 * 28 RA_Residual_smolder_available
	 * 29 W_ClassC
	 * 30 W_ClassR
	 * 31 W_ClassS
	 * 32 Depth_shrub (ft)
	 * 33 Depth_nonWoody (ft)
	 * 34 Depth_woody (ft)
	 * 35 Depth_LLM (ft)
	 * 36 Depth_surfaceFuels (ft)
	 * 37 Depth_lowFuels (ft)
	 * 38 PercentCover_shrub 
	 * 39 PercentCover_nonwoody
	 * 40 PercentCover_woody
	 * 41 PercentCover_LLM
	 * 42 Tree_overstory_crown_loading (tons/ac)
	 * 43 Tree_midstory_crown_loading (tons/ac)
	 * 44 Tree_understory_crown_loading (tons/ac)
	 * 45 Tree_bole_loading (tons/ac)
	 * 46 Tree_aboveground_loading (tons/ac)
	 * 47 Snag_class1_foliage_loading (tons/ac)
	 * 48 Snag_class1_wood_loading (tons/ac)
	 * 49 Snag_class1_other_loading (tons/ac)
	 * 50 Snag_class2_loading (tons/ac)
	 * 51 Snag_class3_loading (tons/ac)
	 * 52 LadderFuels_loading (tons/ac)
	 * 53 Shrubs_primary_crown_loading (tons/ac)
	 * 54 Shrubs_secondary_crown_loading (tons/ac)
	 * 55 Shrubs_needleDrape_loading (tons/ac)
	 * 56 Nonwoody_primary_loading (tons/ac)
	 * 57 Nonwoody_secondary_loading  (tons/ac)
	 * 58 Woody_sound_zero_to_quarter_loading (tons/ac)
	 * 59 Woody_sound_quarter_to_one_loading (tons/ac)
	 * 60 Woody_sound_one_to_three_loading (tons/ac)
	 * 61 Woody_sound_three_to_nine_loading (tons/ac)
	 * 62 Woody_sound_nine_to_twenty_loading (tons/ac)
	 * 63 Woody_sound_GT_twenty_loading (tons/ac)
	 * 64 Woody_rotten_three_to_nine_loading (tons/ac)
	 * 65 Woody_rotten_nine_to_twenty_loading (tons/ac)
	 * 66 Woody_rotten_GT_twenty_loading (tons/ac)
	 * 67 Woody_wfa_jackpots_loading (tons/ac)
	 * 68 Woody_wfa_piles_loading (tons/ac)
	 * 69 Woody_wfa_windrows_loading (tons/ac)
	 * 70 Woody_stumps_sound_loading (tons/ac)
	 * 71 Woody_stumps_rotten_loading (tons/ac)
	 * 72 Woody_stumps_lightered_loading (tons/ac)
	 * 73 LLM_litter_loading (tons/ac)
	 * 74 LLM_lichen_loading (tons/ac)
	 * 75 LLM_moss_loading (tons/ac)
	 * 76 GroundFuel_upperDuff_loading (tons/ac)
	 * 77 GroundFuel_lowerDuff_loading (tons/ac)
	 * 78 GroundFuel_basalAccumulations_loading (tons/ac)
	 * 79 GroundFuel_squirrelMiddens_loading (tons/ac)
	 * 80 Custom Reaction Intensity Surface (BTU/ft2/min)
	 * 81 Custom RI Shrub (BTU/ft2/min)
	 * 82 Custom RI Nonwoody (BTU/ft2/min)
	 * 83 Custom RI Woody (BTU/ft2/min)
	 * 84 Custom RI LLM (BTU/ft2/min)
	 * 85 Custom Flame Length (ft)
	 * 86 Custom ROS (ft/min)
	 * 87 Custom Crosswalk_FBPS_13
	 * 88 Custom Flame Length (13)
	 * 89 Custom ROS (13)
	 * 90 Custom Crosswalk_40
	 * 91 Version
	 * 92 Reaction Efficiency Shrub
	 * 93 Reaction Efficiency Nonwoody
	 * 94 Reaction Efficiency Woody
	 * 95 Reaction Efficiency LLM
	 */

	/**
	 * Caches instances already accessed.
	 * 
	 */
	
	public static HashMap<Object, SummaryCalculations> cache = new HashMap<Object, SummaryCalculations>();
	/**
	 * Lower bound for ids given out by addRow. Custom rows take ids starting at CUSTOM_START + 1.
	 */
	private static final int CUSTOM_START = 5000;
		
	// next free id above the largest cached key, never below CUSTOM_START + 1
	private static int getNextFuelbedNumber() {
		// Starting at 5000 keeps generated ids above the range of ordinary fuelbed numbers, which
		// are loaded from the CSV by getInstance.
		int ID = CUSTOM_START;
		// This loop reads the shared cache without its own lock, so it is only consistent when
		// called from a synchronized caller such as addRow.
		for (Object key: cache.keySet()) {
			// Every cache key must be an Integer; a key of any other type makes this cast throw
			// ClassCastException. Both addRow and getInstance store autoboxed ints.
			Integer keyInt = (Integer)key;
			if (keyInt.intValue() > ID)
				ID =  keyInt;
		}
		// Returns one past the largest cached key, or 5001 when no key exceeds 5000. Example: keys
		// {7, 5003} give 5004. Because ID starts at 5000, keys at or below 5000 never raise it, so
		// the ternary never picks CUSTOM_START.
		return (++ID>CUSTOM_START)?ID:CUSTOM_START; 
	}
	/**
	 * This is a synchronised static method
	 * so for practical purposes only a single thread executes
	 * it; this guards for problems that may be created if it were
	 * called from different threads; no thread is allowed in while 
	 * another is inside.
	 * 
	 * @param row SummaryCalculations object
	 * @return new row id
	 */
	public static synchronized int addRow(SummaryCalculations row) {
		// Choosing the id and storing it must happen under the same lock. Otherwise two callers
		// could get the same id and one row would overwrite the other.
		int id = getNextFuelbedNumber();
		cache.put(id, row);
		return id;
	}

	/**
	 * This is a synchronised static method
	 * so for practical purposes only a single thread executes
	 * it; this guards for problems that may be created if it were
	 * called from different threads; no thread is allowed in while 
	 * another is inside.
	 * 
	 * @param FuelbedNumber FCCS fuelbed number
	 * @return SummaryCalculations object
	 * @throws CSVDict.CSVDictException on error
	 */
	public static synchronized SummaryCalculations getInstance(int FuelbedNumber)
			throws CSVDict.CSVDictException {
		// A cache hit returns the shared object, so any change a caller makes to its public fields
		// is seen by every later caller for this number.
		SummaryCalculations instance = cache.get(FuelbedNumber);

		if (instance == null) {
			// The instance is built before anything is cached. If the CSV lookup throws, nothing
			// is stored for this number and the next call tries again.
			instance = new SummaryCalculations(FuelbedNumber);
			cache.put(FuelbedNumber, instance);
		}
		return instance;
	}

	/**
	 * @param FuelbedNumber FCCS fuelbed number
	 * @throws CSVDict.CSVDictException on error
	 */
	private SummaryCalculations(int FuelbedNumber)
			throws CSVDict.CSVDictException {
		// Stored first so the instance carries its own key even though the key column is not read
		// into a field.
		this.FuelbedNumber = FuelbedNumber;

		// The lookup table is built again on every cache miss, so each new fuelbed number pays the
		// cost of reading the file. Column 1 (FCCS_ID) is passed as the key column and is never
		// copied into a field.
		IntKeyCSVDict dict = new IntKeyCSVDict("fccs_summary_calculations.csv",
				',',1);
		
		// Each column index below must match the layout listed in the class header comment.
		// Moving, adding or removing a CSV column shifts every later index.
		Filename = dict.getString(FuelbedNumber, 0);
		Fuelbed_Name = dict.getString(FuelbedNumber, 2);
		ROS__ft_min_ = dict.getFloat(FuelbedNumber, 3);
		FL__ft_ = dict.getFloat(FuelbedNumber, 4);
		Reaction_Intensity_Surface__BTU_ft2_min_ = dict.getFloat(FuelbedNumber,5);
		RI_Shrub__BTU_ft2_min_ = dict.getFloat(FuelbedNumber,6);
		RI_Nonwoody__BTU_ft2_min_ = dict.getFloat(FuelbedNumber,7);
		RI_Woody__BTU_ft2_min_ = dict.getFloat(FuelbedNumber,8);
		RI_LLM__BTU_ft2_min_ = dict.getFloat(FuelbedNumber,9);
		Crosswalk_FBPS_13 = dict.getFloat(FuelbedNumber,10);
		ROS__13 = dict.getFloat(FuelbedNumber,11);
		FL__13 = dict.getFloat(FuelbedNumber,12);
		// Column 13 is read as a String, unlike the other crosswalk and result columns, so its
		// values need not be numeric.
		Crosswalk_40 = dict.getString(FuelbedNumber,13);
		ROS__40 = dict.getFloat(FuelbedNumber,14);
		FL__40 = dict.getFloat(FuelbedNumber,15);
		FCC_Code = dict.getFloat(FuelbedNumber,16);
		SFB_surface_fire_behavior = dict.getFloat(FuelbedNumber,17);
		RP_reaction_potential = dict.getFloat(FuelbedNumber,18);
		SP_spread_potential = dict.getFloat(FuelbedNumber,19);
		FLP_flame_length_potential = dict.getFloat(FuelbedNumber,20);
		CFP_crown_fire_potential = dict.getFloat(FuelbedNumber,21);
		CI_crown_initiation = dict.getFloat(FuelbedNumber,22);
		CT_crown_to_crown_transmissivity = dict.getFloat(FuelbedNumber,23);
		RC_crownfire_rate_of_spread = dict.getFloat(FuelbedNumber,24);
		AFP_Available_Fuel_Potential = dict.getFloat(FuelbedNumber,25);
		FA_Flame_Available = dict.getFloat(FuelbedNumber,26);
		SA_Smolder_Available = dict.getFloat(FuelbedNumber,27);
		RA_Residual_smolder_available = dict.getFloat(FuelbedNumber,28);
		W_ClassC = dict.getFloat(FuelbedNumber,29);
		W_ClassR = dict.getFloat(FuelbedNumber,30);
		W_ClassS = dict.getFloat(FuelbedNumber,31);
		Depth_shrub = dict.getFloat(FuelbedNumber,32);
		Depth_nonWoody = dict.getFloat(FuelbedNumber,33);
		Depth_woody = dict.getFloat(FuelbedNumber,34);
		Depth_LLM = dict.getFloat(FuelbedNumber,35);
		Depth_surfaceFuels = dict.getFloat(FuelbedNumber,36);
		Depth_lowFuels = dict.getFloat(FuelbedNumber,37);
		PercentCover_shrub = dict.getFloat(FuelbedNumber,38);
		PercentCover_nonwoody = dict.getFloat(FuelbedNumber,39);
		PercentCover_woody = dict.getFloat(FuelbedNumber,40);
		PercentCover_LLM = dict.getFloat(FuelbedNumber,41);
		Tree_overstory_crown_loading = dict.getFloat(FuelbedNumber,42);
		Tree_midstory_crown_loading = dict.getFloat(FuelbedNumber,43);
		Tree_understory_crown_loading = dict.getFloat(FuelbedNumber,44);
		Tree_bole_loading = dict.getFloat(FuelbedNumber,45);
		Tree_aboveground_loading = dict.getFloat(FuelbedNumber,46);
		Snag_class1_foliage_loading = dict.getFloat(FuelbedNumber,47);
		Snag_class1_wood_loading = dict.getFloat(FuelbedNumber,48);
		Snag_class1_other_loading = dict.getFloat(FuelbedNumber,49);
		Snag_class2_loading = dict.getFloat(FuelbedNumber,50);
		Snag_class3_loading = dict.getFloat(FuelbedNumber,51);
		LadderFuels_loading = dict.getFloat(FuelbedNumber,52);
		Shrubs_primary_crown_loading = dict.getFloat(FuelbedNumber,53);
		Shrubs_secondary_crown_loading = dict.getFloat(FuelbedNumber,54);
		Shrubs_needleDrape_loading = dict.getFloat(FuelbedNumber,55);
		Nonwoody_primary_loading = dict.getFloat(FuelbedNumber,56);
		Nonwoody_secondary_loading = dict.getFloat(FuelbedNumber,57);
		Woody_sound_zero_to_quarter_loading = dict.getFloat(FuelbedNumber,58);
		Woody_sound_quarter_to_one_loading = dict.getFloat(FuelbedNumber,59);
		Woody_sound_one_to_three_loading = dict.getFloat(FuelbedNumber,60);
		Woody_sound_three_to_nine_loading = dict.getFloat(FuelbedNumber,61);
		Woody_sound_nine_to_twenty_loading = dict.getFloat(FuelbedNumber,62);
		Woody_sound_GT_twenty_loading = dict.getFloat(FuelbedNumber,63);
		Woody_rotten_three_to_nine_loading = dict.getFloat(FuelbedNumber,64);
		Woody_rotten_nine_to_twenty_loading = dict.getFloat(FuelbedNumber,65);
		Woody_rotten_GT_twenty_loading = dict.getFloat(FuelbedNumber,66);
		Woody_wfa_jackpots_loading = dict.getFloat(FuelbedNumber,67);
		Woody_wfa_piles_loading = dict.getFloat(FuelbedNumber,68);
		Woody_wfa_windrows_loading = dict.getFloat(FuelbedNumber,69);
		Woody_stumps_sound_loading = dict.getFloat(FuelbedNumber,70);
		Woody_stumps_rotten_loading = dict.getFloat(FuelbedNumber,71);
		Woody_stumps_lightered_loading = dict.getFloat(FuelbedNumber,72);
		LLM_litter_loading = dict.getFloat(FuelbedNumber,73);
		LLM_lichen_loading = dict.getFloat(FuelbedNumber,74);
		LLM_moss_loading = dict.getFloat(FuelbedNumber,75);
		GroundFuel_upperDuff_loading = dict.getFloat(FuelbedNumber,76);
		GroundFuel_lowerDuff_loading = dict.getFloat(FuelbedNumber,77);
		GroundFuel_basalAccumulations_loading = dict.getFloat(FuelbedNumber,78);
		GroundFuel_squirrelMiddens_loading = dict.getFloat(FuelbedNumber,79);
		// Columns 80 to 91 are read as raw strings and are not parsed. Blank custom values
		// therefore stay as text instead of making a float read fail.
		Custom_RI__BTU_ft2_min_ = dict.getString(FuelbedNumber,80);
		Custom_RI_Shrub__BTU_ft2_min_ = dict.getString(FuelbedNumber,81);
		Custom_RI_Nonwoody__BTU_ft2_min_ = dict.getString(FuelbedNumber,82);
		Custom_RI_Woody__BTU_ft2_min_ = dict.getString(FuelbedNumber,83);
		Custom_RI_LLM__BTU_ft2_min_ = dict.getString(FuelbedNumber,84);
		Custom_FL__ft_ = dict.getString(FuelbedNumber,85);
		Custom_ROS__ft_min_ = dict.getString(FuelbedNumber,86);
		Custom_Crosswalk_FBPS_13 = dict.getString(FuelbedNumber,87);
		// Column 88 is Custom Flame Length (13) and column 89 is Custom ROS (13), even though
		// these field names drop the "13".
		Custom_FL_ = dict.getString(FuelbedNumber,88);
		Custom_ROS_ = dict.getString(FuelbedNumber,89);
		Custom_Crosswalk_40 = dict.getString(FuelbedNumber,90);
		Version = dict.getString(FuelbedNumber,91);
		// Columns 92 to 95 are the last ones read; the CSV must have at least 96 columns for this
		// row.
		RE_Shrub = dict.getFloat(FuelbedNumber,92);
		RE_Nonwoody = dict.getFloat(FuelbedNumber,93);
		RE_Woody = dict.getFloat(FuelbedNumber,94);
		RE_LLM = dict.getFloat(FuelbedNumber,95);
	}
	
	/**
	 * Empty constructor; creates an instance without CSVDict setup.
	 * 
	 */
	public SummaryCalculations() {
	}

	/**
	 * All fields are public and mutable. Cached instances are shared, so writes to these fields
	 * affect every holder of the same instance.
	 */
	public int FuelbedNumber;
	public String Filename;
	public String Fuelbed_Name;
	public float ROS__ft_min_;
	public float FL__ft_;
	public float Reaction_Intensity_Surface__BTU_ft2_min_;
	public float RI_Shrub__BTU_ft2_min_;
	public float RI_Nonwoody__BTU_ft2_min_;
	public float RI_Woody__BTU_ft2_min_;
	public float RI_LLM__BTU_ft2_min_;
	public float Crosswalk_FBPS_13;
	public float ROS__13;
	public float FL__13;
	public String Crosswalk_40;
	public float ROS__40;
	public float FL__40;
	public float FCC_Code;
	public float SFB_surface_fire_behavior;
	public float RP_reaction_potential;
	public float SP_spread_potential;
	public float FLP_flame_length_potential;
	public float CFP_crown_fire_potential;
	public float CI_crown_initiation;
	public float CT_crown_to_crown_transmissivity;
	public float RC_crownfire_rate_of_spread;
	public float AFP_Available_Fuel_Potential;
	public float FA_Flame_Available;
	public float SA_Smolder_Available;
	public float RA_Residual_smolder_available;
	public float W_ClassC;
	public float W_ClassR;
	public float W_ClassS;
	public float Depth_shrub;
	public float Depth_nonWoody;
	public float Depth_woody;
	public float Depth_LLM;
	public float Depth_surfaceFuels;
	public float Depth_lowFuels;
	public float PercentCover_shrub;
	public float PercentCover_nonwoody;
	public float PercentCover_woody;
	public float PercentCover_LLM;
	public float Tree_overstory_crown_loading;
	public float Tree_midstory_crown_loading;
	public float Tree_understory_crown_loading;
	public float Tree_bole_loading;
	public float Tree_aboveground_loading;
	public float Snag_class1_foliage_loading;
	public float Snag_class1_wood_loading;
	public float Snag_class1_other_loading;
	public float Snag_class2_loading;
	public float Snag_class3_loading;
	public float LadderFuels_loading;
	public float Shrubs_primary_crown_loading;
	public float Shrubs_secondary_crown_loading;
	public float Shrubs_needleDrape_loading;
	public float Nonwoody_primary_loading;
	public float Nonwoody_secondary_loading;
	public float Woody_sound_zero_to_quarter_loading;
	public float Woody_sound_quarter_to_one_loading;
	public float Woody_sound_one_to_three_loading;
	public float Woody_sound_three_to_nine_loading;
	public float Woody_sound_nine_to_twenty_loading;
	public float Woody_sound_GT_twenty_loading;
	public float Woody_rotten_three_to_nine_loading;
	public float Woody_rotten_nine_to_twenty_loading;
	public float Woody_rotten_GT_twenty_loading;
	public float Woody_wfa_jackpots_loading;
	public float Woody_wfa_piles_loading;
	public float Woody_wfa_windrows_loading;
	public float Woody_stumps_sound_loading;
	public float Woody_stumps_rotten_loading;
	public float Woody_stumps_lightered_loading;
	public float LLM_litter_loading;
	public float LLM_lichen_loading;
	public float LLM_moss_loading;
	public float GroundFuel_upperDuff_loading;
	public float GroundFuel_lowerDuff_loading;
	public float GroundFuel_basalAccumulations_loading;
	public float GroundFuel_squirrelMiddens_loading;
	public String Custom_RI__BTU_ft2_min_;
	public String Custom_RI_Shrub__BTU_ft2_min_;
	public String Custom_RI_Nonwoody__BTU_ft2_min_;
	public String Custom_RI_Woody__BTU_ft2_min_;
	public String Custom_RI_LLM__BTU_ft2_min_;
	public String Custom_FL__ft_;
	public String Custom_ROS__ft_min_;
	public String Custom_Crosswalk_FBPS_13;
	public String Custom_FL_;
	public String Custom_ROS_;
	public String Custom_Crosswalk_40;
	public String Version;
	public float RE_Shrub;
	public float RE_Nonwoody;
	public float RE_Woody;
	public float RE_LLM;
	
	
}
