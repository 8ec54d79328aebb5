/*
 * Computes an available fuel potential for a fuelbed tree. Each nested visitor handles the node
 * types named in its annotation and writes intermediate values onto those nodes: accelerant and
 * neutral loadings, live and dead splits, weighted mean flame loadings, and duff and sound wood
 * class splits. postProcess then reads those values across the tree and groups them into eight
 * loading classes. It scales the classes into flame, smolder and residual amounts and stores them,
 * with a capped total, on the AVAILABLE_FUEL_POTENTIAL node. Several calculators read values that
 * other calculators write, so the results depend on the visiting order.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.LitterNodeVisitorBase;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SimpleSpeciesNodeVisitor;
import com.belronia.fuelbed.util.Accumulator;
import com.belronia.fuelbed.util.Util;
import com.belronia.justice.csvdict.CSVDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Available Fuel Potential calculator Assigns: available_fuel_potential to the
 * AVAILABLE_FUEL_POTENTIAL node
 */
public class AFPCalc extends FuelbedVisitor {

  /**
   * Upper bound applied only to the duff share of class 8 in postProcess; a duff class8_loading
   * above 128000 contributes just 128000.
   */
  private static final int CLASS8_LIMIT = 128000;

  @HandlesNodes("CANOPY")
  public static class CanopyCalculator
    extends NoSpeciesNodeVisitor {

    /**
     * Running total for one canopy node; it is reset at the start of every visit so that an
     * earlier fuelbed's sums never carry over.
     */
    private float flamOverFolAndTwigs = 0.0f;

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {
      flamOverFolAndTwigs = 0.0f;

      // accelerant_loading on the story nodes is written by AccelerantLoadingCalculator, so those
      // nodes must already be visited for this sum to be meaningful; a missing story simply adds
      // nothing.
      FuelbedNode localNode = node.findNestedNode(FuelbedNode.NodeID.OVERSTORY);
      if (localNode != null) {
        flamOverFolAndTwigs += localNode.getFloatValue("accelerant_loading");
      }

      localNode = node.findNestedNode(FuelbedNode.NodeID.MIDSTORY);
      if (localNode != null) {
        flamOverFolAndTwigs += localNode.getFloatValue("accelerant_loading");
      }

      // find the foliage loading in the snags and add it to the overstory fol and twigs
      localNode = node.getRoot().findNestedNode(FuelbedNode.NodeID.CLASS_1_SNAGS_WITH_FOLIAGE);
      // The snag node is searched from the root rather than from the canopy, so it is found
      // wherever it sits in the tree.
      if (localNode != null) {
        flamOverFolAndTwigs += localNode.getFloatValue("fuel_loading");
      }

      // The sum is doubled before storing, e.g. overstory 1.5, midstory 0.5 and snags 1.0 give 3.0
      // and store 6.0; postProcess reads this key with the same spelling, so both must change
      // together.
      node.putValue("flammaable_overstory_foliage_twigs", flamOverFolAndTwigs * 2.0f);

      localNode = node.findNestedNode(FuelbedNode.NodeID.UNDERSTORY);
      // The understory value is written only when an understory node exists, unlike the overstory
      // value, which is always written even when it is zero.
      if (localNode != null) {
        float flamUnderFolAndTwigs = localNode.getFloatValue("accelerant_loading");
        node.putValue("flammaable_understory_foliage_twigs", flamUnderFolAndTwigs * 2.0f);
      }
    }

  }
  /* ----------------------------------------***---------------------------------------------- */

  /**
   * Sums species fuel loading by flammability code. Assigns: neutral_loading and
   * accelerant_loading to
   * OVERSTORY MIDSTORY UNDERSTORY SHRUBS_PRIMARY SHRUBS_SECONDARY
   */
  @HandlesNodes({
    "OVERSTORY",
    "MIDSTORY",
    "UNDERSTORY",
    "SHRUBS_PRIMARY",
    "SHRUBS_SECONDARY"
  })
  public static class AccelerantLoadingCalculator
    extends SimpleSpeciesNodeVisitor {

    // Totals for the node currently being visited; they build up across visitSpecies calls and are
    // cleared in visitNode, so species must be visited before their node.
    private float accelerantLoading = 0.0f;

    private float neutralLoading = 0.0f;

    @Override
    public void visitSpecies(SpeciesIV speciesVars,
                             int speciesOrdinal,
                             FuelbedNode node)
      throws NodeVisitorException {


      float flamID = speciesVars.FlammID;
      // Only flammability codes 1 and 2 are counted, by exact float comparison; species with any
      // other code add to neither total.
      if (flamID == 1.0f) {

        neutralLoading += node.getFloatValue("fuel_loading_" + speciesOrdinal);

      } else if (flamID == 2.0f) {

        accelerantLoading += node.getFloatValue("fuel_loading_" + speciesOrdinal);
      }
    }

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {

      // Both totals are stored first and then zeroed, so the next node handled by this instance
      // starts from zero.
      node.putValue("neutral_loading", neutralLoading);
      node.putValue("accelerant_loading", accelerantLoading);
      accelerantLoading = 0.0f;
      neutralLoading = 0.0f;
    }

  } // End inner class AccelerantLoadingCalculator()

  /* ----------------------------------------***---------------------------------------------- */

  /**
   * Assigns: live_loading and dead_loading to NON_WOODY_PRIMARY NON_WOODY_SECONDARY
   */
  @HandlesNodes({
    "NON_WOODY_PRIMARY",
    "NON_WOODY_SECONDARY"
  })
  public static class NonWoodyCalculator
    extends NoSpeciesNodeVisitor {

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {

      float percentLive = node.getFloatValue("percent_live");
      float origLoading = node.getFloatValue("fuel_loading");
      // Splits fuel_loading by the percentage, e.g. 40 percent live of 10 gives live 4 and dead 6;
      // the two parts always add back to the original.
      float loading = percentLive * 0.01F * origLoading;
      node.putValue("live_loading", loading);
      loading = (100.0f - percentLive) * 0.01F * origLoading;
      node.putValue("dead_loading", loading);
    }
  }

  /* ----------------------------------------***---------------------------------------------- */

  /**
   * Assigns: weighted_mean_mfl
   */
  @HandlesNodes({
    "MOSS",
    "LICHEN"
  })
  public static class MossLichenCalculator
    extends NoSpeciesNodeVisitor {

    // Moss takes its value from the MossIV row for its type, and a type of zero or less yields 0;
    // lichen always uses row 1 of LichenIV.
    private float maxFlameLoading(FuelbedNode node)
      throws NodeVisitorException, CSVDict.CSVDictException {

      float mfl = 0.0f;


      if (node.getNodeID() == FuelbedNode.NodeID.MOSS) {
        int dictKey = node.getIntValue("type");
        if (dictKey > 0) {

          MossIV mossVars = MossIV.getInstance(dictKey);
          mfl = mossVars.MaxFlameW;

        }
      } // endif node is moss

      else { //node is lichen...
        LichenIV lichenVars = LichenIV.getInstance(1);
        mfl = lichenVars.MaxFlameW;
      } //node is lichen

      return mfl;
    }

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {



      try {

        float loading = node.getFloatValue("fuel_loading");
        float llmLoading = node.getParent().getFloatValue("fuel_loading");

        // Weights the flame value by this node's share of the parent's loading, e.g. value 0.5,
        // loading 2 and parent loading 4 give 0.25; safeDivide covers a parent loading of zero.
        float weightedMean =
          Util.safeDivide(maxFlameLoading(node) * loading, llmLoading);

        node.putValue("weighted_mean_mfl", weightedMean);

      } catch (CSVDict.CSVDictException csvde) {

        // Lookup failures from the CSV tables are rethrown tied to the node, so callers only have
        // to handle NodeVisitorException.
        throw new NodeVisitorException(node, csvde);
      }
    }

  } // End Inner Class  MossLichenCalculator()



  @HandlesNodes({
    "DUFF"
  })
  public static class DUFFCalculator
    extends NoSpeciesNodeVisitor {

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {

      // If the duff is no deeper than 4, the full duff loading goes into
      //      Class4, otherwise Class4 gets the share of the loading for
      //      the top 4 of depth and the remainder goes to Class8
      float totalDuffLoading = node.getFloatValue("fuel_loading");
      float class4Loading = totalDuffLoading;
      float depth = 0.0F;
      // Total depth is the sum of the child layers' depths; with no children it stays 0 and all
      // loading goes to class 4.
      for (FuelbedNode layer : node.getChildren()) {
        depth += layer.getFloatValue("depth");
      }

      if (depth > 4.0F) {
        // The loading is shared in proportion to depth, e.g. loading 10 at depth 8 gives class 4 a
        // value of 5, leaving 5 for class 8.
        class4Loading = totalDuffLoading * (4.0F / depth);
      }

      node.putValue("class4_loading", class4Loading);
      node.putValue("class8_loading", Math.max(0.0F, totalDuffLoading - class4Loading));
    }
  } // End Inner Class AFPCalc.DUFF


  /* ----------------------------------------***---------------------------------------------- */
  @HandlesNodes({
    "LITTER"
  })
  public static class LitterNodeCalculator
    extends LitterNodeVisitorBase {

    // Per-visit state, reset in visitNode before the litter types are walked.
    private float weightedMeanMaxFlameLoading;

    private float totalLitterFuelLoading;

    @Override
    protected void visitLitterType(FuelbedNode node,
                                   LitterIV litterVars,
                                   String litterTypeName,
                                   float relativeCover)
      throws NodeVisitorException {

      float ltfuelLoading =
        node.getFloatValue("fuel_loading_" + litterTypeName);

      // Each type adds its fraction of the total litter loading times its MaxFlameWL, giving a
      // loading-weighted mean, e.g. loadings 3 and 1 of 4 with values 0.2 and 0.6 give 0.15 + 0.15
      // = 0.3.
      weightedMeanMaxFlameLoading += Util.safeDivide(ltfuelLoading, totalLitterFuelLoading) * litterVars.MaxFlameWL;
    } // visitLitterType()

    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {


      weightedMeanMaxFlameLoading = 0.0f;
      // Must be set before visitAllLitterTypes, because visitLitterType divides by it.
      totalLitterFuelLoading = node.getFloatValue("fuel_loading");

      visitAllLitterTypes(node);

      float llmLoading = node.getParent().getFloatValue("fuel_loading");

      // Multiplying back by the litter loading and dividing by the parent loading puts litter on
      // the same footing as moss and lichen, so the parent can simply add the three.
      float weightedMeanMFL = Util.safeDivide(weightedMeanMaxFlameLoading * totalLitterFuelLoading, llmLoading);
      node.putValue("weighted_mean_mfl", weightedMeanMFL);
    } // End visitNode

  } // End inner class



  @HandlesNodes({
    "MOSS_LICHEN_LITTER"
  })
  public static class LLMNodeCalculator
    extends NoSpeciesNodeVisitor {


    @Override
    public void visitNode(FuelbedNode node)
      throws NodeVisitorException {

      float totalWM = 0.0f;

      for (FuelbedNode child : node.getChildren()) {

        // Reads the weighted_mean_mfl written by the moss, lichen and litter calculators, so those
        // children must be visited first.
        totalWM += child.getFloatValue("weighted_mean_mfl");
      }

      node.putValue("weighted_mean_mfl", totalWM);

      float llmLoading = node.getFloatValue("fuel_loading");
      // The flame part cannot exceed the loading, and the remainder smolders, e.g. a sum of 3 with
      // loading 5 gives flame 3 and smolder 2, while a sum of 7 gives flame 5 and smolder 0.
      float flameLLMLoading = Math.min(totalWM, llmLoading);
      node.putValue("flame_loading", flameLLMLoading);

      float smolderLoading = Math.max(0.0f, llmLoading - flameLLMLoading);
      node.putValue("smolder_loading", smolderLoading);

    } // End visitNode

  } // End class




  /* ----------------------------------------***---------------------------------------------- */

  /**
   * Assigns: thousand_hour_LT_half_inch_loading hundred_hour_GT_half_inch and
   * class8_loading to SOUND
   */
  @HandlesNodes({
    "SOUND"
  })
  public static class SoundWoodCalculator
    extends NoSpeciesNodeVisitor {

    @Override
    public void visitNode(FuelbedNode node) throws NodeVisitorException {

      float fai = node.getFloatValue("fuel_area_index_three_to_nine_inches");
      fai += node.getFloatValue("fuel_area_index_nine_to_twenty_inches");
      fai += node.getFloatValue("fuel_area_index_greater_than_twenty_inches");

      // The three fuel area indexes are converted to a loading with fixed factors; class8_loading
      // below subtracts twice this amount.
      float fl = fai * 0.041667f * 24.96f * 43560.0f;
      node.putValue("thousand_hour_LT_half_inch_loading", fl);

      float hundred_hourGTHalf = node.getFloatValue("fuel_loading_one_to_three_inches");

      // Keeps 20 percent of the one to three inch loading here; postProcess counts the other 80
      // percent in class 2.
      hundred_hourGTHalf = 0.2F * hundred_hourGTHalf;
      node.putValue("hundred_hour_GT_half_inch", hundred_hourGTHalf);

      float c8Loading = node.getFloatValue("fuel_loading_three_to_nine_inches");
      c8Loading += node.getFloatValue("fuel_loading_nine_to_twenty_inches");
      c8Loading += node.getFloatValue("fuel_loading_greater_than_twenty_inches");
      c8Loading -= 2 * fl;
      // Clamped at zero because subtracting twice the converted area loading can go negative.
      node.putValue("class8_loading", Math.max(c8Loading, 0f));

    } // endVisitSoundNodemethod
  } //endSoundWoodCalculator

  @Override
  public List<Class> requiredVisitors() {
    // Lists FuelLoadingCalc and FAICalc as required visitors, because the calculators here read
    // fuel_loading and fuel area index values.
    List<Class> required = new ArrayList<>();

    required.add(FuelLoadingCalc.class);
    required.add(FAICalc.class);
    return required;
  }

  /**
   * Sums the class 1 to 8 loadings and stores the flame, smolder and residual
   * available fuel and the capped total on the AVAILABLE_FUEL_POTENTIAL node.
   */
  @Override
  public void postProcess(com.belronia.fuelbed.Fuelbed fb, boolean succeeded)
    throws com.belronia.fuelbed.NodeVisitorException {
    // One accumulator over the whole tree is reused for every class, and it is reset between
    // classes so that sums do not leak from one class into the next.
    Accumulator loadingAccum = new Accumulator(fb.getRootNode());
    loadingAccum.addToValue(FuelbedNode.NodeID.CANOPY, new String[]{"flammaable_understory_foliage_twigs",
      "flammaable_overstory_foliage_twigs"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SHRUBS_PRIMARY, new String[]{"neutral_loading",
      "accelerant_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SHRUBS_SECONDARY, new String[]{"neutral_loading",
      "accelerant_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.NON_WOODY_PRIMARY, new String[]{"live_loading",
      "dead_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.NON_WOODY_SECONDARY, new String[]{"live_loading",
      "dead_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.MOSS_LICHEN_LITTER, new String[]{"flame_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.LADDER_FUEL, new String[]{"fuel_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SHRUBS, new String[]{"needledrape_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SOUND, new String[]{"fuel_loading_zero_to_quarter_inch",
      "fuel_loading_quarter_inch_to_one_inch"});
    float class1 = loadingAccum.value();

    loadingAccum.reset();
    loadingAccum.addToValue(FuelbedNode.NodeID.SOUND, 0.8F, new String[]{"fuel_loading_one_to_three_inches"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SHRUBS, 0.5F, new String[]{"live_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.PILES, 0.5F, new String[]{"fuel_loading"});
    // The amount this call returns is kept and multiplied again in class 7, so the same stump
    // loading feeds both classes.
    float savedStumpsRottenFromClass2 = loadingAccum.addToValue(FuelbedNode.NodeID.STUMPS_ROTTEN,
      0.15F,
      new String[]{"fuel_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.STUMPS_LP, 0.35F, new String[]{"fuel_loading"});
    float savedClass2FromClass2 = loadingAccum.addToValue(FuelbedNode.NodeID.CLASS_2,
      0.05F,
      new String[]{"fuel_loading"});
    float savedClass3FromClass2 = loadingAccum.addToValue(FuelbedNode.NodeID.CLASS_3,
      0.05F,
      new String[]{"fuel_loading"});
    float class2 = loadingAccum.value();

    loadingAccum.reset();
    // The returned rotten amount is doubled and subtracted from rotten fuel_loading in class 8, in
    // the same way as the sound wood class 8 calculation.
    float savedFromClass3 = loadingAccum.addToValue(FuelbedNode.NodeID.ROTTEN,
      67953.33F,
      new String[]{"fuel_area_index"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SOUND, new String[]{"thousand_hour_LT_half_inch_loading"});
    float class3 = loadingAccum.value();

    loadingAccum.reset();
    loadingAccum.addToValue(FuelbedNode.NodeID.DUFF, new String[]{"class4_loading"});
    float class4 = loadingAccum.value();

    loadingAccum.reset();
    loadingAccum.addToValue(FuelbedNode.NodeID.MOSS_LICHEN_LITTER, new String[]{"smolder_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.SOUND, new String[]{"hundred_hour_GT_half_inch"});
    float savedPilesFromClass5 = loadingAccum.addToValue(FuelbedNode.NodeID.PILES,
      0.3F,
      new String[]{"fuel_loading"});
    float class5 = loadingAccum.value();

    loadingAccum.reset();
    loadingAccum.addToValue(FuelbedNode.NodeID.MIDDENS, new String[]{"fuel_loading"});
    loadingAccum.addToValue(FuelbedNode.NodeID.BASAL_ACCUM, new String[]{"fuel_loading"});
    float class6 = loadingAccum.value();

    loadingAccum.reset();
    // Class 7 is built from amounts saved during class 2 and class 5, rescaled, plus the remaining
    // 65 percent of STUMPS_LP alongside the 35 percent counted in class 2.
    loadingAccum.addToValue(0.666667F * savedPilesFromClass5);
    loadingAccum.addToValue(5.66667F * savedStumpsRottenFromClass2);
    loadingAccum.addToValue(FuelbedNode.NodeID.STUMPS_LP, 0.65F, new String[]{"fuel_loading"});
    loadingAccum.addToValue(18.0F * savedClass2FromClass2);
    loadingAccum.addToValue(18.0F * savedClass3FromClass2);
    float class7 = loadingAccum.value();

    loadingAccum.reset();
    loadingAccum.addToValue(FuelbedNode.NodeID.SOUND, new String[]{"class8_loading"});
    float duffLoading = Util.tryGet(fb, FuelbedNode.NodeID.DUFF, "class8_loading");
    // limit maximum duff loading
    loadingAccum.addToValue(Math.min(duffLoading, CLASS8_LIMIT));
    float rottenLoading = Util.tryGet(fb, FuelbedNode.NodeID.ROTTEN, "fuel_loading");
    // Clamped so that a large class 3 share cannot make the rotten contribution negative.
    loadingAccum.addToValue(Math.max(0F, rottenLoading - (2F * savedFromClass3)));
    float class8 = loadingAccum.value();



    // Each group is scaled by 0.0005 and then 0.1, e.g. classes 1 to 3 summing to 20000 give a
    // flame amount of 1.0.
    float flameAvailable = (class1 + class2 + class3) * 0.0005F * 0.1F;
    float smolderAvailable = (class4 + class5) * 0.0005F * 0.1F;
    float residualAvailable = (class6 + class7 + class8) * 0.0005F * 0.1F;


    // Only the total is capped at 9; the three component values are stored uncapped.
    float afp = Math.min(9.0F, flameAvailable + smolderAvailable + residualAvailable);

    FuelbedNode afpNode = null;
    try {
      // If findNode throws because the node is missing, a new node is created and attached under
      // the root, so the four values always have a node to go on.
      afpNode = fb.findNode(FuelbedNode.NodeID.AVAILABLE_FUEL_POTENTIAL);
    } catch (NodeVisitorException nve) {
      afpNode = new FuelbedNode(FuelbedNode.NodeID.AVAILABLE_FUEL_POTENTIAL);
      fb.getRootNode().addChild(afpNode, fb);
    }
    afpNode.putValue("flame_available", flameAvailable);
    afpNode.putValue("smolder_available", smolderAvailable);
    afpNode.putValue("residual_available", residualAvailable);
    afpNode.putValue("available_fuel_potential", afp);
  }

  public static void main(String[] args) {

    // Command-line entry point that runs this calculator through cmdMain for the
    // AVAILABLE_FUEL_POTENTIAL node.
    new AFPCalc().cmdMain(args, "AVAILABLE_FUEL_POTENTIAL");

  }
}
