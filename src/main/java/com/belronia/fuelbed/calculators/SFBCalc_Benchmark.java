package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.NodeVisitorException;

/**
 * The surface fire behavior of SFBCalc in the benchmark environment: moisture scenario 1, no slope
 * and a midflame wind of 352 ft/min (4 mi/h). Its values overwrite the plain names on the
 * SURFACE_FIRE_BEHAVIOR node.
 */
public class SFBCalc_Benchmark extends SFBCalc {

    /**
     * True when the fuelbed's own environment is the benchmark one; absent parameters count as
     * benchmark values.
     */
    public static boolean isBenchmarkEnvironment(Fuelbed fb) {
        // This is an exact float comparison, so an explicit windSpeed of 352 and an absent one
        // both count as benchmark.
        return getMoistureScenarioID(fb) == BENCHMARK_MOISTURE_SCENARIO && getWindSpeed(fb) == BENCHMARK_WIND_SPEED
                && getSlope(fb) == BENCHMARK_SLOPE;
    }

    /**
     * Sets the benchmark values in the parameters, which every fuelbed of a run shares and the
     * strata read, for the calculation, then puts back what was there.
     */
    @Override
    public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException {
        FuelbedParameters params = fb.getParameters();
        String[] names = {MOISTURE_SCENARIO_PARAM, Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue(),
                Constants.PARAM_TYPES.PARAM_SlOPE.getValue()};
        Object[] benchmarkValues = {BENCHMARK_MOISTURE_SCENARIO, BENCHMARK_WIND_SPEED, BENCHMARK_SLOPE};
        Object[] saved = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                // The value is saved before being overwritten. A missing parameter is marked null
                // so it can be removed again afterwards.
                saved[i] = params.getAsObject(names[i]);
            } catch (IllegalArgumentException e) {
                saved[i] = null; // absent
            }
            // The strata read scenario, wind and slope from these shared parameters, so the values
            // must be in place before super.postProcess builds them.
            params.replace(names[i], benchmarkValues[i]);
        }
        try {
            super.postProcess(fb, succeeded);
        } finally {
            for (int i = 0; i < names.length; i++) {
                if (saved[i] == null) {
                    // An originally absent parameter is removed rather than left at its benchmark
                    // value, so the getters fall back to defaults as before.
                    params.remove(names[i]);
                } else {
                    params.replace(names[i], saved[i]);
                }
            }
        }
    }
}
