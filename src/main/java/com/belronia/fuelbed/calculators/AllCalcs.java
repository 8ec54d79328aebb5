package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.helpers.ShowFuelbedVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class that lists all available calculators, plus ShowFuelbedVisitor
 * which can optionally be used to display Fuelbed data.
 */
public class AllCalcs extends FuelbedVisitor {

  /**
   * This must be set before requiredVisitors is called to have any effect.
   */
  private boolean dumpNodeData = false;

  public void DumpNodeData(boolean flag) {
    dumpNodeData = flag;
  }

  @Override
  public List<Class> requiredVisitors() {

    List<Class> required = new ArrayList<Class>();

    // populate all fields
    required.add(FuelLoadingCalc.class);
    required.add(TotalCarbonCalc.class);
    required.add(DepthCalc.class);
    required.add(PercentCoverCalc.class);
    required.add(SVCalc.class);
    required.add(PackingRatioCalc.class);
    required.add(FAICalc.class);
    required.add(ParticleDensityCalc.class);
    required.add(ParticleVolumeCalc.class);
    required.add(FlammabilityCalc.class);
    required.add(AFPCalc.class);
    required.add(CombustibleCarbonCalc.class);
    required.add(SFBCalc.class);
    required.add(CrownFirePotentialCalc.class);


    // assign Anderson13 using crosswalk
    required.add(CrosswalkCalc.class);

    // When enabled, the display visitor is added last so it shows all the computed values.
    if (dumpNodeData) {
      required.add(ShowFuelbedVisitor.class);
    }
    return required;
  }
}
