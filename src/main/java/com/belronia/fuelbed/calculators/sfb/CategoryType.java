package com.belronia.fuelbed.calculators.sfb;

/**
 * The kinds of fuel the surface fire strata tell apart. The lower-cased WoodyFuelSizeClass names
 * are the size-class value names of the SOUND and ROTTEN nodes and the keys of the woody table.
 */
public class CategoryType {

    public enum Snag { CLASS_1_WITH_FOLIAGE, CLASS_1_OTHERS, CLASS_2, CLASS_3 }

    public enum Stump { SOUND, ROTTEN, LIGHTERED }

    /**
     * The constants are ordered by increasing size. name().toLowerCase() gives the suffix of the
     * SOUND and ROTTEN value names, e.g. fuel_loading_zero_to_quarter_inch.
     */
    public enum WoodyFuelSizeClass {
        ZERO_TO_QUARTER_INCH,
        QUARTER_INCH_TO_ONE_INCH,
        ONE_TO_THREE_INCHES,
        THREE_TO_NINE_INCHES,
        NINE_TO_TWENTY_INCHES,
        GREATER_THAN_TWENTY_INCHES
    }
}
