package com.belronia.fuelbed.util;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.calculators.AFPCalc;
import com.belronia.fuelbed.calculators.AllCalcs;
import com.belronia.fuelbed.calculators.CombustibleCarbonCalc;
import com.belronia.fuelbed.calculators.CrosswalkCalc;
import com.belronia.fuelbed.calculators.CrownFirePotentialCalc;
import com.belronia.fuelbed.calculators.DepthCalc;
import com.belronia.fuelbed.calculators.FAICalc;
import com.belronia.fuelbed.calculators.FlammabilityCalc;
import com.belronia.fuelbed.calculators.FuelLoadingCalc;
import com.belronia.fuelbed.calculators.PackingRatioCalc;
import com.belronia.fuelbed.calculators.ParticleDensityCalc;
import com.belronia.fuelbed.calculators.ParticleVolumeCalc;
import com.belronia.fuelbed.calculators.PercentCoverCalc;
import com.belronia.fuelbed.calculators.SFBCalc;
import com.belronia.fuelbed.calculators.SVCalc;
import com.belronia.fuelbed.calculators.TotalCarbonCalc;
import com.belronia.fuelbed.calculators.testers.AFPCalcTestVisitor;
import com.belronia.fuelbed.calculators.testers.AllTestsVisitor;
import com.belronia.fuelbed.calculators.testers.CrosswalkCalcTestVisitor;
import com.belronia.fuelbed.calculators.testers.CrownFirePotentialCalcTestVisitor;
import com.belronia.fuelbed.calculators.testers.FuelLoadingCalcTestVisitor;
import com.belronia.fuelbed.calculators.testers.SFBCalcTestVisitor;
import com.belronia.fuelbed.helpers.ExtractFuelbedVisitor;
import com.belronia.fuelbed.helpers.ShowFuelbedVisitor;
import com.belronia.justice.csvdict.CSVDict;
import com.belronia.justice.csvdict.IntKeyCSVDict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * The CalcRunner class provides utility to set up a batch run of fuelbed
 * calculators.
 * 
 * To use, construct one of these (using one of the CalcRunner constructors)
 * then call runCalcs()
 *
 */
public class CalcRunner {

    /**
     * Matches on a case-insensitive ".xml" ending, so "FB.XML" is also picked up.
     */
    private static class XMLFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {

            return (name.toLowerCase().endsWith(".xml"));
        }
    }

    /**
     * lookup requirements for parameters that work with CSVDicts for names and
     * indexes contains one record for each parameter info group:
     *   [0] - parameter name to find in parameters
     *   [1] - position in CSV file to find that name
     *   [2] - parameter name to find index representing name
     *   [3] - position in CSV file to find that index
     *   [4] - CSV file name to use for both
     */
    private static final String[][] specialParamInfo = new String[][]{
        new String[]{"moistureScenario", "8", "moistureScenarioID", "0", "moistureScenarios_ivDB.csv"}
    };

    private FuelbedVisitor[] calculators;
    private List<Fuelbed> fuelbeds;
    private PrintStream out;
    /**
     * These static fields hold the most recent processCommandLine results and are shared by every
     * instance.
     */
    private static String[] calcNames;
    private static String[] pathsToFuelbeds;
    private static PrintStream outStream;
    private FuelbedParameters fbParams;

    /**
     * constructs a CalcRunner for a set of fuelbeds (specified at a single
     * directory location) using a list of FuelbedVisitor calculators, in the 
     * given order and with default calculator parameters, to the System.out 
     * stream.
     * 
     * @param fuelbedDirPath -- String path for a set of fuelbeds
     * @param calcs -- a varargs list of calculators
     */
    public CalcRunner(String fuelbedDirPath, FuelbedVisitor... calcs) {
        this(new String[]{fuelbedDirPath}, new FuelbedParameters(), System.out, calcs);
    }

    /**
     * constructs a CalcRunner with a specified set of fuelbeds (contained in 
     * an array of path names to directories containing XML specifications), 
     * an ordered list of FuelbedVisitor calculators to be run, using 
     * FuelbedParameters to localize calculator parameters, to the specified PrintStream.
     * 
     * @param pathsToFuelbedDirs -- a set of absolute directory path names
     * @param params -- FuelbedParameters containing calculator specifications
     * @param ps -- the PrintStream for logging output
     * @param calcs -- array of FuelbedVisitor calculators (run in index order)
     */
    public CalcRunner(String[] pathsToFuelbedDirs, FuelbedParameters params, PrintStream ps, FuelbedVisitor[] calcs) {
        init(pathsToFuelbedDirs, ps, calcs, params);
    }

    /**
     * constructs a CalcRunner for a set of fuelbeds (specified at a single
     * directory location) using a list of FuelbedVisitor calculators, in the 
     * given order and with calculator parameters specified by a FuelbedParameters
     * instance, to the System.out stream.
     * 
     * @param fuelbedDirPath
     * @param params
     * @param calcs 
     */
    public CalcRunner(String fuelbedDirPath, FuelbedParameters params, FuelbedVisitor... calcs) {
        this(new String[]{fuelbedDirPath}, params, System.out, calcs);
    }

    private void init(String[] pathsToFuelbedDirs, PrintStream ps, FuelbedVisitor[] calcs, FuelbedParameters params) {
        calculators = calcs;
        out = ps;
        out.println();
        for (String pName : params.getNames()) {
            out.println("SET Fuelbed parameter: " + pName + " to " + params.getAsString(pName));
        }
        fbParams = params;
        fuelbeds = new ArrayList<>();
        //do we have specified list of fuelbed numbers to filter by?
        Set<String> filteredFuelbedNums = new HashSet<>();
        try {
            // "fuelbedNumbers" is a comma-separated list compared exactly as written. If it is
            // absent or unreadable the set stays empty and every fuelbed is kept.
            String[] fbNums = fbParams.getAsString("fuelbedNumbers").split(",");
            for (String fbNum : fbNums) {
                filteredFuelbedNums.add(fbNum);
            }
        } catch (Exception e) {
            //do nothing - leave it empty
        }
        // Computed before the loop because matches are removed from the set below. Testing
        // isEmpty() later would stop filtering once every requested number had been found.
        boolean notFiltering = filteredFuelbedNums.isEmpty();
        for (String currPath : pathsToFuelbedDirs) {
            // list() returns null when the path isn't a readable directory, and such paths are
            // skipped without a message.
            String[] fbFiles = (new File(currPath)).list(new XMLFilter());
            if (fbFiles != null) {
                for (String fbFile : fbFiles) {
                    try {
                        // Any failure while loading a file is reported as a skip, and the loop
                        // goes on to the next file.
                        Fuelbed currFB = new Fuelbed(new File(currPath + File.separator + fbFile));
                        String curFBNum = currFB.getFuelbedNumber();
                        if (notFiltering || filteredFuelbedNums.contains(curFBNum)) {
                            // Every kept fuelbed gets the same FuelbedParameters instance.
                            currFB.setParameters(fbParams);
                            fuelbeds.add(currFB);
                            // After removal, a second file with the same number is no longer kept.
                            // Whatever stays in the set was never found and is reported below.
                            filteredFuelbedNums.remove(curFBNum);
                        }
                    } catch (Exception fnfe) {
                        out.println("\nskipping: " + fbFile + " (not a valid fuelbed)");
                    }
                }
            }

        }

        if (!filteredFuelbedNums.isEmpty()) {
            out.println("\nfuelbeds not found: " + filteredFuelbedNums.toString());
        }
    }

    /**
     * For each fuelbed in the set of fuelbeds specified in the constructor,
     * runs the sequence of calculators specified in the constructor, in the 
     * order specified, using calculators parameters specified.
     */
    public void runCalcs() {
        if (fuelbeds == null || fuelbeds.isEmpty()) {
            out.println("No fuelbeds to run calculators on.");
            return;
        }
        if (calculators == null || calculators.length == 0) {
            out.println("No calculators specified.");
            return;
        }
        // The default of true applies only when the parameter is missing or unreadable.
        // parseBoolean gives false for any text other than "true", ignoring case.
        boolean showAll = true;
        try {
            showAll = Boolean.parseBoolean(fbParams.getAsString("showAll"));
        } catch (Exception e) {
            //do nothing -- stay with default
        }
        boolean suppressBling = false;
        try {
            suppressBling = Boolean.parseBoolean(fbParams.getAsString("suppressBling"));
        } catch (Exception e) {
            //do nothing -- stay with default
        }
        for (Fuelbed fb : fuelbeds) {
            if (showAll) {
                out.println("\n---------- FUELBED " + fb.getFuelbedNumber() + " ---------\n");
                for (String pName : fb.getParameters().getNames()) {
                    out.println(pName + " = " + fb.getParameters().getAsString(pName));
                }
                out.println();
            }
            for (FuelbedVisitor calc : calculators) {
                if (showAll && !suppressBling) {
                    out.println("     PERFORMING " + calc.getClass().getSimpleName() + "\n");
                }
                // Wall-clock time per calculator, printed only when nonzero and verbose output is
                // on.
                long start = System.currentTimeMillis();
                // A false result is reported, but the remaining calculators still run on this
                // fuelbed.
                boolean result = fb.performOperation(calc);
                long ms = System.currentTimeMillis() - start;
                if (!result) {
                    out.println("          ABORTED " + calc.getClass().getSimpleName() + " (see log)");
                }
                if (ms > 0 && showAll && !suppressBling) {
                    out.println("     (" + ms + " ms)");
                }
            }
        }
    }

    /**
     * the mapping from a set of calculators (visitors) and their names
     * (for use in command line specifications), to their specific classes.
     */
    public static enum CalculatorSet {

        /**
         * These constant names are the values accepted by -c and listed in its help text.
         */
        AFP(AFPCalc.class), ALL(AllCalcs.class), CC(CombustibleCarbonCalc.class), CROSSWALK(CrosswalkCalc.class), CFP(CrownFirePotentialCalc.class), DEPTH(DepthCalc.class), DUMP(ShowFuelbedVisitor.class), EXTRACT(ExtractFuelbedVisitor.class), FAI(FAICalc.class), FLAM(FlammabilityCalc.class), LOADING(FuelLoadingCalc.class), PR(PackingRatioCalc.class), PD(ParticleDensityCalc.class), PV(ParticleVolumeCalc.class), PC(PercentCoverCalc.class), SFB(SFBCalc.class), SV(SVCalc.class), TC(TotalCarbonCalc.class),
        LOADING_TEST(FuelLoadingCalcTestVisitor.class), AFP_TEST(AFPCalcTestVisitor.class), SFB_TEST(SFBCalcTestVisitor.class), CFP_TEST(CrownFirePotentialCalcTestVisitor.class), CROSSWALK_TEST(CrosswalkCalcTestVisitor.class), ALLTESTS(AllTestsVisitor.class),;

        private final Class<FuelbedVisitor> calculatorClass;

        CalculatorSet(Class c) {
            calculatorClass = c;
        }

        /**
         * convenience method:
         * constructs a new set of calculators, in order of names array, matched
         * against statically defined calculator classes (see CalculatorSet
         * enumeration).
         * FuelbedVisitor implementations that require a PrintStream
         * constructor will be instanced with the argument outStream.
         * 
         * @param names -- a list of calculator class names
         * @param outStream -- a PrintStream for visitors that need it.
         * @return an array of FuelbedVisitors to perform calculations on 
         * fuelbeds.
         */
        public static FuelbedVisitor[] calculatorsFromNames(String[] names, PrintStream outStream) {
            FuelbedVisitor[] retCalcs = new FuelbedVisitor[names.length];
            for (int i = 0; i < names.length; i++) {
                // valueOf throws IllegalArgumentException for a name that isn't a constant here,
                // lowercase names included. processCommandLine reports it as a bad argument.
                Class<FuelbedVisitor> fbClass = CalculatorSet.valueOf(names[i]).calculatorClass;
                try {
                    // The no-argument constructor is tried first, then one taking a PrintStream.
                    // If both fail, a RuntimeException names the calculator.
                    retCalcs[i] = fbClass.newInstance();
                } catch (Exception e1) {
                    try {
                        Constructor<FuelbedVisitor> constr = fbClass.getConstructor(PrintStream.class);
                        retCalcs[i] = constr.newInstance(new Object[]{outStream});
                    } catch (Exception e2) {
                        throw new RuntimeException("Can't construct " + names[i]);
                    }
                }
            }
            return retCalcs;
        }

        /**
         * utility method to produce an actual array of strings, one for each
         * member of the set.
         * @return array of calculator set names
         */
        public static String[] allNames() {
            // Names come out in declaration order.
            CalculatorSet[] vals = CalculatorSet.values();
            String[] names = new String[vals.length];
            for (int i = 0; i < vals.length; i++) {
                names[i] = vals[i].name();
            }
            return names;
        }
    }

    /**
     * getter for CalcRunner's FuelbedParameters instance
     * @return a FuelbedParameters instance
     */
    public FuelbedParameters getFbParams() {
        return fbParams;
    }

    /**
     * getter for the set of fuelbeds used by this CalcRunner
     * @return -- list of fuelbeds
     */
    public List<Fuelbed> getFuelbeds() {
        return fuelbeds;
    }

    /**
     * Processes args for calculator names, fuelbed directories,
     * parameter settings, output stream name and requests for help.
     * Constructs a CalcRunner ready to run.
     *
     * @param args array of String arguments to be processed
     * @param pOut -- optional stream to write output to instead of the saved output stream
     * @return a CalcRunner instance ready to run the specified arguments, 
     * or null if bad args or help request (help text written to System.out)
     */
    public static CalcRunner processCommandLine(String[] args, PipedOutputStream pOut) {
        return processCommandLine(args, pOut, null);
    }

    /**
     * Processes args for calculator names, fuelbed directories,
     * parameter settings, output stream name and requests for help, and
     * integrates with other settings provided.
     * Constructs a CalcRunner ready to run.
     *
     * @param args array of String arguments to be processed
     * @param pOut -- optional stream to write output to instead of the saved output stream
     * @param setFbParams -- optional other specifications to add
     * @return a CalcRunner instance ready to run the specified arguments, 
     * or null if bad args or help request (help text written to System.out)
     */
    public static CalcRunner processCommandLine(String[] args, PipedOutputStream pOut, FuelbedParameters setFbParams) {
        Options options = new Options();
        Option opt;

        String calcsOptionMessage = "the name of a calculator to run\n"
                + "   - multiple calculators specify an ordered run sequence\n"
                + "   - names of currently avaible calculators:\n";
        for (String calcName : CalculatorSet.allNames()) {
            calcsOptionMessage += ".         " + calcName + "\n";
        }
        opt = new Option("c", true, calcsOptionMessage);
        opt.setRequired(false);
        opt.setArgs(Option.UNLIMITED_VALUES);
        options.addOption(opt);

        opt = new Option("p", true, "a named parameter to set on the fuelbeds\n"
                + "(can specify more than one)");
        opt.setArgName("property=value");
        opt.setRequired(false);
        // Each -p takes a key and a value split at '=', which getOptionProperties("p") later
        // collects.
        opt.setArgs(2);
        opt.setValueSeparator('=');
        options.addOption(opt);

        opt = new Option("d", true, "a directory path at which to locate fuelbed files\n"
                + "(can specify more than one)");
        opt.setRequired(false);
        opt.setArgs(Option.UNLIMITED_VALUES);
        options.addOption(opt);

        opt = new Option("o", true, "a full pathname to output file (defaults to console)");
        opt.setRequired(false);
        opt.setArgs(1);
        options.addOption(opt);

        opt = new Option("h", false, "prints this message");
        opt.setRequired(false);
        opt.setArgs(0);
        options.addOption(opt);

        CommandLineParser parser = new PosixParser();
        CommandLine cmdLine = null;

        try {
            cmdLine = parser.parse(options, args);
        } catch (ParseException exp) {
            System.err.println("Parsing failed.  Reason: " + exp.getMessage());
            return null;
        }

        HelpFormatter formatter = new HelpFormatter();
        // The help text goes to System.out, and null is returned before any other option is acted
        // on.
        if (cmdLine.hasOption('h')) {
            System.out.println();
            formatter.printHelp("CalcRunner", options);
            return null;
        }

        // This is null when -c is absent. calcs then stays null and runCalcs reports that no
        // calculators were given.
        calcNames = cmdLine.getOptionValues('c');

        pathsToFuelbeds = cmdLine.getOptionValues('d');
        // Without -d, only the current working directory is searched.
        if (pathsToFuelbeds == null) {
            pathsToFuelbeds = new String[1];
            pathsToFuelbeds[0] = System.getProperty("user.dir");
            System.out.println("\nno fuelbed directories specified -- using current dir: " + pathsToFuelbeds[0]);
        }

        String outputFilePath = cmdLine.getOptionValue('o');
        try {
            // FileOutputStream creates the -o file or truncates an existing one.
            outStream = (outputFilePath == null) ? System.out : new PrintStream(new FileOutputStream(outputFilePath));
        } catch (Exception e) {
            System.out.println("\nerror settomg output stream: " + e.getMessage());
            return null;
        }

        // A supplied pipe receives all run output. outStream is still set and is what
        // getSavedOutStream returns.
        PrintStream actualOut = (pOut == null) ? outStream : new PrintStream(pOut);

        FuelbedVisitor[] calcs = null;
        if (calcNames != null) {
            // Calculators that take a stream write to the same stream the runner logs to.
            try {
                calcs = CalculatorSet.calculatorsFromNames(calcNames, actualOut);
            } catch (IllegalArgumentException e) {
                System.out.println("\nerror naming calculators: " + e.getMessage());
                return null;
            }
        }
        Properties props = cmdLine.getOptionProperties("p");
        FuelbedParameters params = new FuelbedParameters(props);
        if (setFbParams != null) {
            // The caller's parameters are merged in after the -p values.
            params.putAll(setFbParams);
        }

        try {
            // Runs after the merge, so a name or index from either source is completed.
            handleParamsThatHaveNamesAndIndexes(params);
        } catch (CSVDict.CSVDictException csvde) {
            System.out.println("\nerror handling params with names and indexes: " + csvde.getMessage());
            return null;
        }

        return new CalcRunner(pathsToFuelbeds, params, actualOut, calcs);
    }

    /**
     * For each specialParamInfo row, a set name parameter is looked up in the CSV and its index
     * stored; otherwise a set index is looked up and its name stored. The name wins when both are
     * given. Example: moistureScenario is matched in column 8, and column 0 of that row becomes
     * moistureScenarioID.
     */
    private static void handleParamsThatHaveNamesAndIndexes(FuelbedParameters fbParams) throws CSVDict.CSVDictException {
        for (String[] pInfo : specialParamInfo) {
            String nameParameter = pInfo[0]; //name to match
            int namePos = Integer.parseInt(pInfo[1]); //column to match in CSV
            String indexParameter = pInfo[2]; //parameter holding the index
            int indexPos = Integer.parseInt(pInfo[3]); //position to find index in CSV
            String csvFileName = pInfo[4];
            String pName = null;
            try {
                pName = fbParams.getAsString(nameParameter);
            } catch (Exception e) {
            } //cool - pName remains null
            if (pName != null) {
                CSVDict pByName = new CSVDict(csvFileName, ',', namePos);
                fbParams.replace(indexParameter, pByName.getInteger(pName, indexPos));
            } else {
                // -1 means unset or not an integer, so a stored index of -1 is also treated as
                // unset.
                int pID = -1;
                try {
                    pID = fbParams.getAsInt(indexParameter);
                } catch (Exception e) {
                } //cool - pID remains -1
                if (pID != -1) {
                    IntKeyCSVDict pByID = new IntKeyCSVDict(csvFileName, ',', indexPos);
                    fbParams.replace(nameParameter, pByID.getString(pID, namePos));
                }
            }
        }
    }

    /**
     * setter for calculators to be run on the fuelbeds
     * @param calcs -- array of FuelbedVisitor calculators
     */
    public void setCalculators(FuelbedVisitor[] calcs) {
        calculators = calcs;
    }

    /**
     * gets the saved pointer to the program output stream
     * @return the saved output stream or System.out if no output file was given
     */
    public PrintStream getSavedOutStream() {
        // This is static, so it returns the stream from the most recent processCommandLine, or
        // null if that was never called.
        return outStream;
    }

    public static void main(String[] args) {

        // No pipe is passed, so output goes to the -o file or the console.
        CalcRunner testRun = CalcRunner.processCommandLine(args, null);
        // null after a help request or bad arguments
        if (testRun != null) {
            testRun.runCalcs();
        }
    }
}
