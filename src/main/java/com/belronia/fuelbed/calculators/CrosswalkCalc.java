/*
 * Assigns each fuelbed the nearest Anderson 13 fuel model and a Scott and Burgan 40 model, and
 * stores both models and several fire-behavior ratios on a crosswalk node. The Anderson model is
 * chosen from the fuelbed's surface rate of spread and flame length by fixed thresholds. Each of
 * those values is then divided by a reference value for that model, and each ratio is banded into
 * a Rating. The two ratings pick the Scott and Burgan model name from a mapping CSV. On Windows
 * the reference values come from running behave-raws-batch.exe through input.txt and output.txt
 * files next to the code. Elsewhere they come from Anderson13IV and the ScottAndBurgan40 table.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.justice.csvdict.CSVDict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * No other visitor hooks are overridden here, so all output is written in postProcess after the
 * required calculators have run.
 */
public class CrosswalkCalc extends FuelbedVisitor
{
    /**
     * Ratio bands used by getRating, where each factor is the inclusive upper bound of its band.
     * Constant order matters because the mapping CSV column is ordinal()+1, so reordering or
     * inserting constants shifts which column is read.
     */
    public enum Rating
    {
        LOWER(0.5f),
        SLIGHTLY_LOWER(0.875f),
        COMPARABLE(1f),
        SLIGHTLY_HIGHER(1.125f),
        HIGHER(1.5f),
        MODERATELY_HIGHER(2f),
        HIGH(3f);
        private float factor;

        Rating(float f) { factor = f; }
        public float getFactor() { return factor; }
    }
    
    /**
     * Constant names must match the model names stored in ScottAndBurganMappings.csv, because they
     * are resolved with valueOf, which throws IllegalArgumentException for an unknown name.
     */
    public enum ScottAndBurgan40
    {
        GR1(101, 1.7f, 12.f),
        GR2(102, 4f, 25.5f),
        GR3(103, 6.1f, 36.7f),
        GR4(104, 7.5f, 51.8f),
        GR5(105, 9.5f, 42.2f),
        GR6(106, 11.4f, 52.3f),
        GR7(107, 16.0f, 77.3f),
        GR8(108, 20.5f, 80.3f),
        GR9(109, 27.9f, 126.9f),
        GS1(121, 2.8f, 11.2f),
        GS2(122, 4.4f, 16.8f),
        GS3(123, 6.8f, 24.2f),
        GS4(124, 13.1f, 22.5f),
        SH1(141, 0.7f, 1.7f),
        SH2(142, 1.9f, 2.3f),
        SH3(143, 2.1f, 3.1f),
        SH4(144, 5.8f, 20.8f),
        SH5(145, 12.1f, 44.4f),
        SH6(146, 8.2f, 18.6f),
        SH7(147, 11.5f, 29.2f),
        SH8(148, 9.2f, 17.5f),
        SH9(149, 15.2f, 32.2f),
        TU1(161, 1.6f, 2.3f),
        TU2(162, 3.1f, 9.1f),
        TU3(163, 6.3f, 19.9f),
        TU4(164, 4.9f, 9.0f),
        TU5(165, 6.6f, 7.3f),
        TL1(181, 0.5f, 0.7f),
        TL2(182, 0.7f, 1.1f),
        TL3(183, 0.9f, 1.3f),
        TL4(184, 1.2f, 1.9f),
        TL5(185, 1.9f, 3.4f),
        TL6(186, 2.3f, 4.4f),
        TL7(187, 1.8f, 2.3f),
        TL8(188, 3.0f, 4.6f),
        TL9(189, 4.3f, 6.9f),
        SB1(201, 2.7f, 4.8f),
        SB2(202, 5.3f, 11.4f),
        SB3(203, 7.9f, 20.5f),
        SB4(204, 11.0f, 39.3f);
       
        /**
         * This number, not the constant name, is what gets written to the crosswalk node.
         */
        public int modelNumber;
        /**
         * On non-Windows systems flameLength and rateOfSpread are the denominators for the _40
         * ratios, so a zero here would give an infinite or NaN ratio.
         */
        public float flameLength; // ft
        public float rateOfSpread; // ft/min
        
        private ScottAndBurgan40(int modelNum, float flameLength, float rateOfSpread)
        {
            this.modelNumber = modelNum;
            this.flameLength = flameLength;
            this.rateOfSpread = rateOfSpread;
        }
    }

    
    /**
     * Runs one pass for the base or alternate environment and writes every key with the same
     * suffix, so base and _alt results can sit side by side on the node. The succeeded flag is
     * accepted but not read in this method.
     */
    private void postProcessHelper(Fuelbed fb, boolean useAltEnvData, boolean succeeded) throws NodeVisitorException
    {
        // Get the surface fire behavior computed for base environment (or alternate)
        // and attach the crosswalk values to the crosswalk node; alternate
        // environment values carry the "_alt" suffix.
        FuelbedNode crosswalkNode = null;
        try {
            // findNode signals absence by throwing, so the catch creates the crosswalk node under
            // the root instead of failing.
            crosswalkNode = fb.findNode(FuelbedNode.NodeID.CROSSWALK);
        }
        catch (NodeVisitorException nve) {
            crosswalkNode = new FuelbedNode(FuelbedNode.NodeID.CROSSWALK);
            fb.getRootNode().addChild(crosswalkNode, fb);
        }
        
        // Selects both which surface fire behavior keys are read and which output keys are
        // written.
        String suffix = useAltEnvData ? "_alt" : "";
        
        // These are in ft/min and ft, the same units as the ScottAndBurgan40 table and the
        // converted Behave outputs, so the ratios below are unitless.
        float sfbROS = fb.getFloatValue(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR, "rate_of_spread" + suffix);
        float sfbFL = fb.getFloatValue(FuelbedNode.NodeID.SURFACE_FIRE_BEHAVIOR, "flame_length" + suffix);
                
        // Find the Anderson_13 fuel model with closest RoS and FL values
        int anderson13Model = getAnderson13FuelModel(sfbFL,sfbROS);

        try
        {
            // getAnderson13FuelModel returns 0 when no threshold branch matched; both model keys
            // are then 0 and no ratios are stored for this pass.
            if (anderson13Model < 1) // no matching model
            {
                crosswalkNode.putValue("anderson_13" + suffix, 0);
                crosswalkNode.putValue("scott_burgan_40" + suffix, 0);
            }
            else
            {
                // The executable path and backslash file names below are only used on this branch,
                // which is taken when os.name starts with Windows.
                if (System.getProperty("os.name").startsWith("Windows"))
                {
                    // Windows: run behave-raws-batch to get a13 and sb40 values.
                    String path = URI.create(CrosswalkCalc.class.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
                    // Parent directory of the code source location, such as the jar's folder.
                    // input.txt, the executable and output.txt all live here, and the executable
                    // runs with it as working directory.
                    String parentPath = new File(path).getParent();
                    
                    // Base runs keep the benchmark slope, wind and moisture scenario. The
                    // alternate pass replaces them with scenario 100 and the fuelbed's own slope
                    // and wind speed parameters.
                    double slope = SFBCalc.BENCHMARK_SLOPE;
                    double windSpeed = SFBCalc.BENCHMARK_WIND_SPEED;
                    MoistureScenario ms;
                    
                    if (useAltEnvData)
                    {
                        ms = MoistureScenario.getInstance(100);
                        slope = fb.getParameterAsFloat(Constants.PARAM_TYPES.PARAM_SlOPE.getValue());
                        windSpeed = fb.getParameterAsFloat(Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue());
                    } else {
                        ms = MoistureScenario.getInstance(SFBCalc.BENCHMARK_MOISTURE_SCENARIO);
                    }
                    // One timestamp is formatted per pass and reused in both the Anderson and the
                    // Scott and Burgan input lines.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString = simpleDateFormat.format(new Date());
                    // Example: 88 ft/min × 0.3048 = 26.82 m/min, and divided by 60 that is about
                    // 0.447 m/s.
                    windSpeed = windSpeed * 0.3048 * (1./60.); // ft/min to m/s
    					   
                    /******** Anderson_13 Crosswalk ********/
                    
                    String a13paramString = Integer.toString(anderson13Model) 
                                            + "," + dateString 
                                            + "," + "obs"
                                            + "," + Integer.toString(anderson13Model)
                                            + "," + ms.oneHourFM 
                                            + "," + ms.tenHourFM 
                                            + "," + ms.hundredHourFM 
                                            + "," + ms.liveNonWoodyFM 
                                            + "," + ms.liveShrubFM 
                                            + "," + windSpeed 
                                            + "," + 0
                                            + "," + slope 
                                            + "," + 0; 
                    
                    
                    try 
                    {
                        // The file is overwritten rather than appended, so each run of the
                        // executable sees exactly one 13-field line: model, timestamp, obs, model
                        // again, five moistures, wind, 0, slope, 0.
                        File inputFile = new File(parentPath + "\\input.txt");
                        FileWriter inputFileWriter = new FileWriter(inputFile,false); // append = false
                        inputFileWriter.write(a13paramString);
                        inputFileWriter.close();
                        
                        Anderson13IV anderson13Vars = Anderson13IV.getInstance(anderson13Model);
                        
                        float oldflRatio = sfbFL / anderson13Vars.FL;
                        float oldrosRatio = sfbROS / anderson13Vars.ROS;
                                                
                        Process a13Process = null;
                        try {
                           a13Process = Runtime.getRuntime().exec(new String[] {parentPath + "\\behave-raws-batch.exe"}, null, new File(parentPath));
                           // Blocks until the executable exits, so output.txt is complete before
                           // it is read. A run that fails to start or exits non-zero throws, so an
                           // earlier run's output.txt is not read as this one's.
                           if (a13Process.waitFor() != 0)
                               throw new IOException("behave-raws-batch.exe exited with " + a13Process.exitValue());
                        } 
                        catch (Exception ex) {
                           throw new RuntimeException(ex);
                        }
                        
                        // The first line is skipped, and fields 10 and 11 of the second
                        // comma-separated line are read as rate of spread and flame length.
                        FileInputStream fstream = new FileInputStream(parentPath + "\\output.txt");
                        BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                        String a13outputLine = null;
                        a13outputLine = br.readLine();
                        a13outputLine = br.readLine();
                        br.close();
                                                
                        String[] a13Array = a13outputLine.split(",");
                        String a13ROS = a13Array[10];
                        String a13FL = a13Array[11];
                        
                        // Both outputs are scaled by 3.28084 to feet so they compare directly with
                        // sfbROS and sfbFL.
                        float a13ROSstandard = Float.parseFloat(a13ROS) * 3.28084f; // m/min to ft/min
                        float a13FLstandard = Float.parseFloat(a13FL) * 3.28084f; // m to ft
                    
                        // The BehaveStandard keys are written only on the Windows branch; the
                        // table-based branch stores ratios without them.
                        crosswalkNode.putValue("a13ROSBehaveStandard" + suffix, a13ROSstandard);
                        crosswalkNode.putValue("a13FLBehaveStandard" + suffix, a13FLstandard);
                        
                        crosswalkNode.putValue("anderson_13" + suffix, anderson13Model);
            			
                        // Example: sfbROS 30 against a standard of 20 gives 1.5, which is HIGHER.
                        // sfbFL 4 against 5 gives 0.8, which is SLIGHTLY_LOWER. With model 6 the
                        // lookup then reads row 6_HIGHER, column 2.
                        float rosRatio = (sfbROS/a13ROSstandard);
            			crosswalkNode.putValue("rate_of_spread_ratio" + suffix, rosRatio);
            			
            			float flRatio = (sfbFL/a13FLstandard);
            			crosswalkNode.putValue("flame_length_ratio" + suffix, flRatio);
            					            			
                        Rating rosRating = getRating(rosRatio);
            			Rating flRating = getRating(flRatio);
            			
            			// The mapping CSV is loaded again on every pass, and any lookup error
            			// surfaces as CSVDictException and is rethrown unchecked below.
            			CSVDict SandBMappings = new CSVDict("ScottAndBurganMappings.csv", ',', 0);
                        // The row key joins the Anderson model number with the rate-of-spread
                        // rating name. The column is the flame-length rating's ordinal plus one,
                        // from 1 for LOWER through 7 for HIGH.
                        String modelName = SandBMappings.getString(anderson13Model + "_" + rosRating.name(), flRating.ordinal() + 1);

                        int sb40ModelNumber = ScottAndBurgan40.valueOf(modelName).modelNumber;
                        crosswalkNode.putValue("scott_burgan_40" + suffix, sb40ModelNumber);
                        
                        
                        /******** Scott & Burgan 40 Crosswalk ********/
                        
                        String sb40paramString = Integer.toString(sb40ModelNumber) 
                                                 + "," + dateString
    								             + "," + "obs"
                                                 + "," + Integer.toString(sb40ModelNumber)
                                                 + "," + ms.oneHourFM 
                                                 + "," + ms.tenHourFM 
                                                 + "," + ms.hundredHourFM 
                                                 + "," + ms.liveNonWoodyFM 
                                                 + "," + ms.liveShrubFM 
                                                 + "," + windSpeed 
                                                 + "," + 0 
                                                 + "," + slope 
                                                 + "," + 0;
                        
                        // The second run reuses the same input and output file names. The Anderson
                        // values must already be parsed by this point, because this run overwrites
                        // both files.
                        FileWriter inputFileWriter2 = new FileWriter(inputFile,false); // append = false
                        inputFileWriter2.write(sb40paramString);
                        inputFileWriter2.close();
                        
                        Process sb40Process = null;
                        try {
                           sb40Process = Runtime.getRuntime().exec(new String[] {parentPath + "\\behave-raws-batch.exe"}, null, new File(parentPath));
                           if (sb40Process.waitFor() != 0)
                               throw new IOException("behave-raws-batch.exe exited with " + sb40Process.exitValue());
                        } 
                        catch (Exception ex) {
                           throw new RuntimeException(ex);
                        }
                        
                        // The same two-line, field 10 and field 11 layout is assumed for the Scott
                        // and Burgan run as for the Anderson run.
                        FileInputStream fstream2 = new FileInputStream(parentPath + "\\output.txt");
                        BufferedReader br2 = new BufferedReader(new InputStreamReader(fstream2));
                        String sb40outputLine = null;
                        sb40outputLine = br2.readLine();
                        sb40outputLine = br2.readLine();
                        br2.close();
                                                
                        String[] sb40Array = sb40outputLine.split(",");
                        String sb40ROS = sb40Array[10];
                        String sb40FL = sb40Array[11];
                        
                        float sb40ROSstandard = Float.parseFloat(sb40ROS) * 3.28084f;
                        float sb40FLstandard = Float.parseFloat(sb40FL) * 3.28084f;
                    
                        crosswalkNode.putValue("sb40ROSBehaveStandard" + suffix, sb40ROSstandard);
                        crosswalkNode.putValue("sb40FLBehaveStandard" + suffix, sb40FLstandard);
    					
    					// These ratios compare the fuelbed with the chosen Scott and Burgan
    					// model's Behave output, while the unsuffixed ratios above compare it with
    					// the Anderson model.
    					float rosRatio_40 = (sfbROS/sb40ROSstandard);
                        crosswalkNode.putValue("rate_of_spread_ratio_40" + suffix, rosRatio_40);
                        
                        float flRatio_40 = (sfbFL/sb40FLstandard);
                        crosswalkNode.putValue("flame_length_ratio_40" + suffix, flRatio_40);
                        
                    }
                    catch (IOException ioE)
                    {
                        // I/O failures from writing, running or reading the files are rethrown
                        // unchecked, so postProcess keeps only NodeVisitorException in its
                        // signature.
                        throw new RuntimeException(ioE);
                    }
                } 
                else 
                {
                    // Other systems: use the tabulated model values
                    crosswalkNode.putValue("anderson_13" + suffix, anderson13Model);
                    
                    // Tabulated Anderson values replace the Behave run here. Ratios and ratings
                    // are derived from them the same way as on the Windows branch.
                    Anderson13IV anderson13Vars = Anderson13IV.getInstance(anderson13Model);
                    
                    float flRatio = (sfbFL/anderson13Vars.FL);
                    crosswalkNode.putValue("flame_length_ratio" + suffix, flRatio);
                                            
                    float rosRatio = (sfbROS/anderson13Vars.ROS);
                    crosswalkNode.putValue("rate_of_spread_ratio" + suffix, rosRatio);
                    
                    Rating rosRating = getRating(rosRatio);
                    Rating flRating = getRating(flRatio);
                    
                    CSVDict SandBMappings = new CSVDict("ScottAndBurganMappings.csv", ',', 0);
                    String modelName = SandBMappings.getString(anderson13Model + "_" + rosRating.name(), 
                            						   flRating.ordinal() + 1);
                    
                    // valueOf resolves the CSV model name to the enum, whose table values then
                    // feed both _40 ratios.
                    crosswalkNode.putValue("scott_burgan_40" + suffix, ScottAndBurgan40.valueOf(modelName).modelNumber);
                    
                    float flRatio_40 = (sfbFL/ScottAndBurgan40.valueOf(modelName).flameLength);
                    crosswalkNode.putValue("flame_length_ratio_40" + suffix, flRatio_40);
                    
                    float rosRatio_40 = (sfbROS/ScottAndBurgan40.valueOf(modelName).rateOfSpread);
                    crosswalkNode.putValue("rate_of_spread_ratio_40" + suffix, rosRatio_40);
                }
            }
        }
        catch (CSVDict.CSVDictException csvde)
        {
            // Wraps mapping-file errors from either branch as unchecked exceptions.
            throw new RuntimeException(csvde);
        }	
        
    }
    
    /**
     * The base pass always runs first. The alternate pass runs only when the fuelbed's environment
     * differs from the benchmark, so _alt keys are absent otherwise.
     */
    @Override
    public void postProcess(Fuelbed fb, boolean succeeded) throws NodeVisitorException
    {
        // Compute values for base environment
        postProcessHelper(fb, false, succeeded);
        
        // Compute values for alternate environment; skip if same as base
        if (!SFBCalc_Benchmark.isBenchmarkEnvironment(fb))
            postProcessHelper(fb, true, succeeded);
    }
    
    /*
     * This function compares the reference fire behavior related to a fuelbed to those of the 13 Anderson model.
     */
    private static int getAnderson13FuelModel(float flameLength, float rateOfSpread)
    {
    	// Stays 0 unless a branch below assigns a model.
    	int a13 = 0;

    	// Rate of spread per foot of flame length picks the family. A zero flame length gives an
    	// infinite ratio, or NaN when spread is also zero, and both reach the final branch because
    	// they fail the first two tests.
    	float ratio = rateOfSpread/flameLength;
    	// Below 3, the model depends only on flame length. Example: FL 5 is in [4, 6), so the
    	// model is 10.
    	if (ratio < 3.0f)
    	{
    		if (flameLength < 2.0f)
    			a13 = 8;
    		else if ((flameLength >= 2.0f) && (flameLength < 4.0f))
    			a13 = 9;
    		else if ((flameLength >= 4.0f) && (flameLength < 6.0f))
    			a13 = 10;
    		else if ((flameLength >= 6.0f) && (flameLength < 8.0f))
    			a13 = 12;
    		else if (flameLength >= 8.0f)
    			a13 = 13;
    	}
    	else if ((ratio >= 3.0f) && (ratio < 6.0f))
    	{
    		// From 3 up to 6, flame length is checked first and spread breaks ties. Example: FL 5
    		// and ROS 20 give a ratio of 4, so FL is in [2, 6) with ROS ≥ 12, and the model is 6.
    		if (flameLength >= 14.0f)
    			a13 = 4;
    		else if ((flameLength >= 6.0f) && (flameLength < 14.0f))
    			a13 = 5;
    		else if ((flameLength >= 2.0f) && (flameLength < 6.0f) && (rateOfSpread >= 12.0f))
    			a13 = 6;
    		else if ((flameLength >= 2.0f) && (flameLength < 4.0f) && (rateOfSpread < 12.0f))
    			a13 = 11;
    		else if (flameLength < 2.0f)
    			a13 = 8;
    	}
    	else// (ratio >= 6.0f)
    	{
    		// At 6 and above, only rate of spread decides. Example: FL 1 and ROS 10 give a ratio
    		// of 10, and ROS < 36 selects model 2.
    		if ((rateOfSpread >= 36.0f) && (rateOfSpread < 84.0f))
    			a13 = 1;
    		else if (rateOfSpread < 36.0f)
    			a13 = 2;
    		else if (rateOfSpread >= 84.0f)
    			a13= 3;
    	}
    	// The caller treats values below 1 as no matching model.
    	return a13;
    }
    
    
    private static Rating getRating(float ratio)
    {
    	// LOWER, SLIGHTLY_LOWER, COMPARABLE, SLIGHTLY_HIGHER, HIGHER ...
    	Rating rating = null;
    	// Bands are tested from lowest upward with inclusive bounds. Example: 1.1 exceeds 1 but
    	// not 1.125, so it is SLIGHTLY_HIGHER. Any ratio above 3, or a NaN that fails every test,
    	// ends up as HIGH.
    	if (ratio <= Rating.LOWER.getFactor())
    		rating = Rating.LOWER;
    	else if (ratio <= Rating.SLIGHTLY_LOWER.getFactor())
    		rating = Rating.SLIGHTLY_LOWER;
    	else if (ratio <= Rating.COMPARABLE.getFactor())
    		rating = Rating.COMPARABLE;
    	else if (ratio <= Rating.SLIGHTLY_HIGHER.getFactor())
    		rating = Rating.SLIGHTLY_HIGHER;
    	else if (ratio <= Rating.HIGHER.getFactor())
    		rating = Rating.HIGHER;
    	else if (ratio <= Rating.MODERATELY_HIGHER.getFactor())
    		rating = Rating.MODERATELY_HIGHER;
    	else if (ratio <= Rating.HIGH.getFactor())
    		rating = Rating.HIGH;
    	else 
    		rating = Rating.HIGH;
    	// Always non-null, so callers can use name() and ordinal() without a check.
    	return rating;
    }
    
    @Override
    public List<Class> requiredVisitors()
    {
        // A new list is built on each call, listing the calculators this visitor declares it
        // depends on.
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
        required.add(SFBCalc.class);
        required.add(CrownFirePotentialCalc.class);
        return required;
    }	
    
    /**
     * Hands the arguments and the CROSSWALK, 13, 40 string to the inherited cmdMain.
     */
    public static void main(String[] args)
    {
        new CrosswalkCalc().cmdMain(args, "CROSSWALK, 13, 40");
    }
}
