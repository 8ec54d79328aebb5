package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculate fuelbed carbon based on consumption and carbon fraction
 * of combustible pools.
 *  
 */
public class CombustibleCarbonCalc extends FuelbedVisitor {
	
	// Fuel moisture constants
	private static final float CANOPY_FM = 90.0f;
	private static final float SHRUB_FM = CANOPY_FM;
	private static final float NONWOODY_FM = 60.0f;
	private static final float ONE_HOUR_FM = 6.0f;
	private static final float TEN_HOUR_FM = 7.0f;
	private static final float HUNDRED_HOUR_FM = 8.0f;
	private static final float THOUSAND_HOUR_FM = 12.0f;
	private static final float DUFF_FM = 50.0f;
	
	/*
	 * CONSUMPTION_* constants represent consumption percent for each component.
	 */
	private static final float CONSUMPTION_1 = 260.0f *(float)Math.exp(-1.6649999999999998);
	private static final float CONSUMPTION_2 = 41.21f;
	private static final float CONSUMPTION_3 = 53.54f;
	/**
	 * With ONE_HOUR_FM at 6, this is 100 - 0.00025 * 1296 = 99.676.
	 */
	private static final float CONSUMPTION_4 = 100.0f - (float)(0.00025*Util.pow(ONE_HOUR_FM,4));
	/**
	 * With TEN_HOUR_FM at 7, this is 100 - 0.16 * 49 = 92.16.
	 */
	private static final float CONSUMPTION_5 = 100.0f - (float)(0.16*Util.pow(TEN_HOUR_FM,2));
	
	private static final float CONSUMPTION_6 = 73.36f;
	/**
	 * This works out to 0.027 * 484 = 13.068, and it must be declared before CONSUMPTION_7 uses
	 * it.
	 */
	private static final float CONSUMPTION_8 = 0.027f*Util.pow(-22.0f, 2);
	/**
	 * This is 73.36 - 13.068 = 60.292.
	 */
	private static final float CONSUMPTION_7 = 73.36f - CONSUMPTION_8;

	private static final float CONSUMPTION_9 = 52.800003f;
	private static final float CONSUMPTION_11 = 0.022f*Util.pow(-29.0f, 2);
	/**
	 * CONSUMPTION_11 is 0.022 * 841 = 18.502, so this is 52.800003 - 18.502, about 34.298.
	 */
	private static final float CONSUMPTION_10 = CONSUMPTION_9 - CONSUMPTION_11;
	
	private static final float CONSUMPTION_12 = 100.0f - 0.356f*Util.pow(TEN_HOUR_FM, 1.75);
	private static final float CONSUMPTION_13 = 99.2f*(float)Math.exp(-0.28600000000000003);
	/**
	 * With DUFF_FM at 50, this is -0.006 * 2500 + 94 = 79.
	 */
	private static final float CONSUMPTION_14 = -0.006f*Util.pow(DUFF_FM, 2) + 94.0f;
	/**
	 * With THOUSAND_HOUR_FM at 12, this is 98 - 0.000536 * 144, about 97.923.
	 */
	private static final float CONSUMPTION_15 = -0.000536f*Util.pow(THOUSAND_HOUR_FM, 2) + 98.0f;
	private static final float CONSUMPTION_16 = 82.12f;

	//****************************************************************
	// -- Values and methods common to all CarbonCalculators --
	// -- Visitor requires the visitors listed in requiredVisitors() to have run:
	//		- FUEL_LOADING visitor to have calculated loading values for appropriate node fields
	//		- DEPTH_CALC visitor to have calculated NSE_depth
	//		- SV visitor to have calculated SV values for all selected fields being used in the calculation
	//		- PACKING_RATIO visitor to set the packing_ratio values
	//		- PERCENT_COVER visitor (for subcanopy nodes) to set the percent_cover values
	//		- FAI visitor to set the fuel_area_index value for that node
	//		- PARTICLE_DENSITY to set the particle_density value for that node
	//		- PARTICLE_VOLUME visitor to set the particle_volume value for that node
	//		- FLAMMABILITY visitor to set the flammability value for that node
	//      - AFP visitor: All calculators have a method 'calcAfp' that calculates
	//		the AFP for each node from the field selected in setup().
	
	public abstract static class CarbonCalculator extends NoSpeciesNodeVisitor {		
		
		/**
		 * These defaults hold only until a subclass's setup overwrites them. Setup does not
		 * restore them, so a value set in one phase carries into every later phase and node that
		 * does not set it again.
		 */
		protected String fieldName = "fuel_loading"; // field from which an afp value is to be drawn
		protected float unitConversion = 0.0005f; // converts loading units of the field to afp units
		protected float cf = 0.5f; // component's carbon fraction
		protected float consumption; // consumption percent assigned in subclass's setup(node) method
		
		protected abstract void setup(FuelbedNode node, int phase);
		
		protected int getNPhases() {
			return 1;
		}
		
		protected String getNameForPhase(int phase) {
			return "carbon_" + phase;
		}
		
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0.0f;
			try {
				// Any NodeVisitorException leaves afp at zero, which the caller treats as "nothing
				// to store".
				afp = node.getFloatValue(fieldName) * unitConversion;
			} catch (NodeVisitorException e) {
				//can safely ignore exception -- it is most likely thrown when a value is not calculable
			}
			return afp;
		}
		
		/**
		 * Each phase runs setup, then calcAfp, then stores cf * consumption% * afp. Fields set by
		 * setup persist into later phases and later nodes, which is why the method is synchronized
		 * on the shared visitor instance.
		 */
		public synchronized final void visitNode(FuelbedNode node) {
			// Phases are numbered from 1 through getNPhases().
			for(int phase = 1; phase <= getNPhases(); phase ++) {
				setup(node, phase);
				float afp = calcAfp(node, phase);
				// A zero afp writes no value at all, so a missing or uncalculable field leaves the
				// phase's key absent rather than storing zero.
				if (afp != 0.0f) {
					// Consumption is a percent, hence the 0.01 factor. For example, cf 0.5,
					// consumption 50 and afp 2.0 give 0.5 * 50 * 0.01 * 2.0 = 0.5.
					float carbon = cf * consumption * 0.01f * afp;
					node.putValue(getNameForPhase(phase), carbon);
				}
			}
		}
	}

	//********************************************************************
	// -- Carbon calculators for each fuelbed node type
	//--------------------------------------------------------------------
	/*
	 * Carbon per unit area for canopy nodes (overstory, understory).
	 */
	@HandlesNodes("CANOPY")
	public static class CanopyCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 2;
		}
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			// Both canopy layers share the same consumption. Only the source field and the output
			// key change per phase.
			consumption = CONSUMPTION_1;
			switch(phase) {
			case 1:
				fieldName = "flammaable_overstory_foliage_twigs";
				break;
			case 2:
				fieldName = "flammaable_understory_foliage_twigs";
				break;
			}
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_overstory";
			} 
			return "carbon_understory";
		}

	}

	@HandlesNodes("LADDER_FUEL")
	public static class LadderFuelCarbonCalculator extends CarbonCalculator {
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_1;
		}

	}

	/*
	 * Carbon per unit area for shrub nodes.
	 * Note total of 4 components for each shrub layer.
	 */
	@HandlesNodes("SHRUBS")
	public static class ShrubsCarbonCalculator extends CarbonCalculator {
		@Override
		protected int getNPhases() {
			return 4;
		}

		@Override
		protected void setup(FuelbedNode node, int phase) {
			switch(phase) {
			case 1:
				fieldName = "needledrape_loading";
				unitConversion = 1.0f;
				consumption = CONSUMPTION_1;
				break;
			case 2:
				fieldName = "fuel_loading";
				unitConversion = 0.00025f;
				consumption = CONSUMPTION_2;
				break;
			case 3:
				fieldName = "accelerant_loading";
				unitConversion = 0.0005f;
				consumption = CONSUMPTION_2;
				break;
			case 4:
				fieldName = "neutral_loading";
				unitConversion = 0.0005f;
				consumption = CONSUMPTION_2;
				break;
			}
		}
		
		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0.0f;
			switch(phase) {
			case 1:
			case 2:
				afp = super.calcAfp(node, phase);
				break;
			case 3:
			case 4:
			// Phases 3 and 4 sum the field over the child nodes, not the shrub node itself. With
			// no children, afp is zero and nothing is stored.
			for (FuelbedNode cNode : node.getChildren()) {
					afp += super.calcAfp(cNode, phase);
				}
				break;
			}
			return afp;
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_needledrape";
			} else if (phase == 2) {
				return "carbon_fuel_loading";
			} else if (phase == 3){
				return "carbon_accelerant";
			}
			return "carbon_neutral";
		}
		
	}
	
	@HandlesNodes("NON_WOODY")
	public static class NonWoodyCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 2;
		}
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			// Phase 1 reads live loading and phase 2 reads dead loading, each from the node's
			// children.
			consumption = (phase == 1) ? CONSUMPTION_3 : CONSUMPTION_4;
			fieldName = (phase == 1) ? "live_loading" : "dead_loading";
		}
		
		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0.0f;
			// Both phases sum over the children only. A NON_WOODY node with no children stores
			// nothing.
			for (FuelbedNode cNode: node.getChildren()) {
				afp += super.calcAfp(cNode, phase);
			}
			return afp;
		}

		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_live";
			}
			return "carbon_dead";
		}
	}

	/*
	 * Carbon per unit area for sound woody fuel nodes (1-hr, 10-hr, 100-hr and 1000-hr).
	 */
	@HandlesNodes("SOUND")
	public static class SoundCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 7;
		}
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			switch(phase) {
			case 1:
				fieldName = "fuel_loading_zero_to_quarter_inch";
				consumption = CONSUMPTION_4;
				break;
			case 2:
				fieldName = "fuel_loading_quarter_inch_to_one_inch";
				consumption = CONSUMPTION_5;
				break;
			case 3:
				fieldName = "hundred_hour_GT_half_inch";
				consumption = CONSUMPTION_8;
				// Phase 4 restores the default 0.5.
				cf = 2.5f;
				break;
			case 4:
				cf = 0.5f;
				fieldName = "fuel_loading_one_to_three_inches";
				consumption = CONSUMPTION_7;
				break;
			case 5:
				fieldName = "thousand_hour_LT_half_inch_loading";
				consumption = CONSUMPTION_11;
				break;
			case 6:
				fieldName = "thousand_hour_LT_half_inch_loading";
				// This 0.001 carries over into phase 7 only until phase 7 sets 0.0005. Phase 7
				// leaves 0.0005 in place for phase 1 of the next node.
				unitConversion = 0.001f;
				consumption = CONSUMPTION_10;
				break;
			case 7:
				fieldName = "class8_loading";
				consumption = CONSUMPTION_14;
				unitConversion = 0.0005f;
				break;
			}
		}
		
		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = super.calcAfp(node, phase);
			// Only phase 5 doubles its afp, although it reads the same field as phase 6.
			if (phase == 5) {
				afp *= 2.0;
			}
			return afp;
		}

		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_zero_to_quarter_inch";
			} else if (phase == 2) {
				return "carbon_quarter_inch_to_one_inch";
			} else if (phase == 3){
				return "carbon_hundred_hour_GT_half_inch";
			} else if (phase == 4) {
				return "carbon__one_to_three_inches";
			} else if (phase == 5) {
				return "carbon_thousand_hour_LT_half_inch_loading";
			} else if (phase == 6) {
				// Phase 6's consumption is the remainder of CONSUMPTION_9 after phase 5's.
				return "carbon_thousand_hour_LT_half_inch_remainder";
			}
			return "carbon_class8_loading";
		}
	}

	/*
	 * Carbon per unit area for rotten downed wood (class3, class4, class8) nodes.
	 */
	@HandlesNodes("ROTTEN")
	public static class RottenCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 3;
		}

		@Override
		protected void setup(FuelbedNode node, int phase) {
			cf = 0.4f;
			switch(phase) {
			case 1: // class3
				fieldName = "fuel_area_index";
				unitConversion = 33.976665f;
				consumption = CONSUMPTION_5;
				break;

			case 2: // class4
				fieldName = "fuel_area_index";
				unitConversion = 33.976665f;
				consumption = CONSUMPTION_13;
				break;

			case 3: // class8
				consumption = CONSUMPTION_14;
			break;

			default:
				break;
			}
		}
		
		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0.0f;
			switch(phase) {
			case 1: // Class3
			case 2: // Class4
				afp = super.calcAfp(node, phase);
				break;
			case 3: //Class8
				// Class8 afp is (fuel_loading - fuel_area_index * 135906.66) * 0.0005. Because
				// phase 3 is last, it restores fieldName to fuel_area_index but leaves
				// unitConversion at 135906.66, and phase 1 of the next node resets it.
				fieldName = "fuel_loading";
				unitConversion = 1.0f;
				afp = super.calcAfp(node, phase);
				fieldName = "fuel_area_index";
				unitConversion = 135906.66f;
				// If the subtraction is exactly zero, no class8 value is stored. A negative
				// difference is stored as it is.
				afp -= super.calcAfp(node, phase);
				afp *= 0.0005f;
				break;
			 }
			return afp;
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_class3";
			} else if (phase ==  2) {
				return "carbon_class4";
			} 
			return "carbon_class8";
		}

	}

	/*
	 * Carbon per unit area for rotten stumps (class2, class7).
	 */
	@HandlesNodes("STUMPS_ROTTEN")
	public static class StumpsRottenCarbonCalculator extends CarbonCalculator {
		
		@Override
		protected int getNPhases() {
			return 2;
		}
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			cf = 0.4f;
			switch(phase) {
			// No fieldName is set here, so it reads whatever field the last setup on this instance
			// left, which starts as fuel_loading.
			case 1:
				unitConversion = 0.000075f;
				consumption = CONSUMPTION_9;
				break;
			case 2:
				unitConversion = 0.00042500003f;
				consumption = CONSUMPTION_15;
				break;
			}
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_class2";
			}
			return "carbon_class7";
		}

	}

	/*
	 * Carbon per unit area for snags (class2, class7)
	 */
	@HandlesNodes("SNAGS")
	public static class SnagsCarbonCalculator extends CarbonCalculator {
		
		@Override
		protected int getNPhases() {
			return 2;
		}
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = (phase == 1) ? CONSUMPTION_9 : CONSUMPTION_15;
			cf = 0.4f;
		}

		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0.0f;
			for (FuelbedNode cNode : node.getChildren()) {
				// Only CLASS_2 and CLASS_3 children add to afp, each with the phase's conversion.
				// Other children are skipped.
				switch (cNode.getNodeID()) {
				case CLASS_2:
					unitConversion =  (phase == 1) ? 2.5000001e-05f : 0.00045000002f ;
					afp += super.calcAfp(cNode, phase);
					break;
				case CLASS_3:
					unitConversion =  (phase == 1) ? 2.5000001e-05f : 0.00045000002f ;
					afp += super.calcAfp(cNode, phase);
					break;
				}
			}
			return afp;
		}
		

		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_class2";
			}
			return "carbon_class7";
		}
		
	}

	/*
	 * Carbon per unit area for moss_lichen_litter (flame, smolder)
	 */
	@HandlesNodes("MOSS_LICHEN_LITTER")
	public static class LLMCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 2;
		}
		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_12;
			fieldName = (phase == 1) ? "flame_loading" : "smolder_loading";
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_flame";
			}
			return "carbon_smolder";
		}

	}
	
	/*
	 * Carbon per unit area for large and pitchy stumps (class2, class7)
	 */
	@HandlesNodes("STUMPS_LP")
	public static class StumpsLPCarbonCalculator extends CarbonCalculator {

		@Override
		protected int getNPhases() {
			return 2;
		}
		@Override
		protected void setup(FuelbedNode node, int phase) {
			// Like the stumps above, this class never sets fieldName, and it leaves cf at its
			// default of 0.5.
			switch(phase) {
			case 1:
				unitConversion = 0.00017500001f;
				consumption = CONSUMPTION_12;
				break;
			case 2:
				unitConversion = 0.000325f;
				consumption = CONSUMPTION_15;
				break;
			}
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_class2";
			}
			return "carbon_class7";
		}

	}

	/*
	 * Carbon per unit area for duff components (class4, class8) 
	 */
	@HandlesNodes("DUFF")
	public static class DuffCarbonCalculator extends CarbonCalculator {
		
		@Override
		protected int getNPhases() {
			return 2;
		}

		@Override
		protected void setup(FuelbedNode node, int phase) {
			cf = 0.4f;
			switch(phase) {
			case 1:
				fieldName = "class4_loading";
				consumption = CONSUMPTION_13;
				break;
			case 2:
				fieldName = "class8_loading";
				consumption = CONSUMPTION_14;
				break;
			}
		}
		
		@Override
		protected String getNameForPhase(int phase) {
			if (phase == 1) {
				return "carbon_class4";
			}
			return "carbon_class8";
		}

	}

	/*
	 * Carbon per unit area for middens
	 */
	@HandlesNodes("MIDDENS")
	public static class MiddensCarbonCalculator extends CarbonCalculator {

		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_14;
		}

	}

	/*
	 * Carbon per unit area for piles
	 */
	@HandlesNodes("PILES")
	public static class PilesCarbonCalculator extends CarbonCalculator {
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_14;
			// This override stays in place for every PILES node, since nothing resets it.
			unitConversion = 0.000100000005f;
		}

	}

	/*
	 * Carbon per unit area for basal accumulations
	 */
	@HandlesNodes("BASAL_ACCUM")
	public static class BACarbonCalculator extends CarbonCalculator {
		
		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_15;
		}

	}

	/*
	 * Carbon per unit area for woody accumulations 
	 */
	@HandlesNodes("WOODY_ACCUM")
	public static class WACarbonCalculator extends CarbonCalculator {

		@Override
		protected void setup(FuelbedNode node, int phase) {
			consumption = CONSUMPTION_16;
			unitConversion = 0.00025f;
		}
		
		@Override
		protected float calcAfp(FuelbedNode node, int phase) {
			float afp = 0f;
			// The node's own value is not read; only the children's values are summed.
			for (FuelbedNode cNode : node.getChildren()) {
				afp += super.calcAfp(cNode, phase);
			}
			return afp;
		}
	}

	@Override
	public List<Class> requiredVisitors() {
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		required.add(DepthCalc.class);
		required.add(PercentCoverCalc.class);
		required.add(SVCalc.class);
		required.add(PackingRatioCalc.class);
		required.add(FAICalc.class);
		required.add(ParticleDensityCalc.class);
		required.add(ParticleVolumeCalc.class);
		required.add(FlammabilityCalc.class);
		required.add(AFPCalc.class);
		return required;
	}

	public static void main(String[] args) {
		// "carbon" is passed to cmdMain together with the command-line arguments.
		new CombustibleCarbonCalc().cmdMain(args,"carbon");
	}
}
