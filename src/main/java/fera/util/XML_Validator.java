package fera.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XML_Validator
{
    private static String SWITCH_START = "-";
    private static String SCHEMA_SWITCH = SWITCH_START + "s";
    private static String V2_SWITCH = SWITCH_START + "v";
    
    private static String DEFAULT_SCHEMA = "/cash3.xsd";
    private static String SCHEMA_V2 = "/cash2.xsd";
    
    private String schemaLocation_;
    private String lastValidationError_ = "";
    private boolean usingReferenceSchema_;

    private enum SWITCHES
    {
        V2,
        ALT_SCHEMA,
        INVALID
    };

    /**
     * Create a default instance that will use the "standard" schema 
     * for validation.
     * @return  Instance ready for use to validate XML files.
     */
    public static XML_Validator createDefaultValidator()
    {
        XML_Validator result = new XML_Validator();
        // true selects a classpath resource name rather than a path on disk.
        result.configure(true, DEFAULT_SCHEMA);
        
        return result;
    }

    /**
     * Create an instance that will use the "version 2" schema 
     * for validation (cash.xsd ver 2).
     * @return  Instance ready for use to validate XML files.
     */
    public static XML_Validator createV2Validator()
    {
        XML_Validator result = new XML_Validator();
        result.configure(true, SCHEMA_V2);
        
        return result;
    }
    
    /**
     * Create an instance that will use the specified schema 
     * for validation.
     * @param   pathToSchemaFile    Path to the schema file to use.  This path is only valid 
     *                              on the disk of the current machine.
     * @return Instance ready for use to validate XML files.
     */
    public static XML_Validator createCustomValidator(String pathToSchemaFile)
    {
        XML_Validator result = new XML_Validator();
        // false makes validate read the schema as a file on disk.
        result.configure(false, pathToSchemaFile);
        
        return result;
    }

    /**
     * Instances of this are never supposed to be created except through
     * the create...() functions.
     */
    private XML_Validator()
    {
    }
    
    /**
     * Saves the parameters.
     * @param   useReferenceSchema  Set to true when using a reference schema.
     * @param   schemaLocation      If using a reference schema, this is the file name of 
     *                              the reference schema.  For example: "/cash.xsd".
     *                              If not using a reference schema, then this should be the 
     *                              path to the custom schema, e.g.: c:\\schemas\\cash.xsd.
     */
    private void configure(boolean useReferenceSchema, String schemaLocation)
    {
        usingReferenceSchema_ = useReferenceSchema;
        schemaLocation_ = schemaLocation;
    }
    
    /**
     * The default message will be empty, meaning there were no
     * validation errors generated, at any time using this instance.
     * @return  String describing last validation error.
     */
    public String GetLastValidationError()
    {
        return lastValidationError_;
    }
    
    /**
     * Validates the XML file specified by the parameter.
     * @param   file    String specifying the path and name of the
     *                  file to be validated.
     * @return  true only when the file is valid.
     */
    public boolean validate(String file)
    {
        // This wraps the single path so both overloads share one code path and one schema load.
        String[] temp = new String[1];
        temp[0] = file;
        return validate(temp);
    }
    
    private Source getAlternateSchema(String schema) throws IOException
    {
        Source source = null;
        // A missing file raises an IOException, which validate reports as a failed schema load.
        File schemaFile = new File(schema);
        if (schemaFile.exists())
        {
            source = new StreamSource(schemaFile);
        }
        else 
        {
            throw new IOException(String.format("%s : %s",
                    "Unable to locate schema file", schema));
        }
        
        return source;
    }
    
    private Source getDefaultSchema(String schema)
    {
        // The lookup is first made with Class.class, whose loader is the bootstrap loader. It then
        // falls back to this class's loader, which is where a bundled schema on the application
        // classpath is found. The leading "/" makes both lookups absolute.
        InputStream schemaStream = Class.class.getResourceAsStream(schema);
        if (null == schemaStream)
        {
            schemaStream = XML_Validator.class.getResourceAsStream(schema);
        }
        return new StreamSource(schemaStream);
    }
    /**
     * Validates the XML files specified by the parameter.
     * @param   files    Array of Strings specifying the paths and names of the
     *                  files to be validated.
     * @return  true only when all files are valid.
     */
    public boolean validate(String[] files)
    {
        boolean ok = true;
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Exception except = null;
        
        try
        {
            // A missing or unparsable schema raises SAXException or IOException here. That aborts
            // the whole batch before any file is checked.
            Schema schema = factory.newSchema(
                    usingReferenceSchema_ ? getDefaultSchema(schemaLocation_) : getAlternateSchema(schemaLocation_));
            // One Validator is reused for all files. An invalid file is caught inside the loop, so
            // the remaining files are still checked.
            Validator validator = schema.newValidator();

            for (String file : files)
            {
                Source source = new StreamSource(file);

                try
                {
                    validator.validate(source);
                }
                catch (SAXException ex)
                {
                    System.out.println(file + " is INVALID! :: " + ex.getMessage());
                    // Only the most recent failure is kept. Each invalid file overwrites the
                    // message, and a later valid file does not clear it.
                    lastValidationError_ = ex.getMessage();
                    ok = false;
                }
            }

        }
        catch (SAXException ex)
        {
            except = ex;
        }
        catch (IOException ex)
        {
            except = ex;
        }
        // Errors from loading the schema or reading a file make the whole call return false. Their
        // message is printed but not stored in lastValidationError_.
        if (except != null)
        {
            ok = false;
            System.out.println(String.format("\n!! Error:  %s.\n",
                    except.getMessage()));
            except = null;
        }

        return ok;
    }

    private static Set<SWITCHES> getSwitches(String[] args)
    {
        Set<SWITCHES> retVal = new HashSet<>();
        
        // Switches are only parsed when more than one argument is given. A lone "-v" or "-s"
        // yields an empty set, so the default schema is used, and getFiles then drops the switch
        // because no such file exists.
        if (args.length > 1)
        {
            //  parse the switches and return the list of them
            for (int i = 0; i < args.length; ++i)
            {
                // The order matters: "-s" is tested before "-v", and any other argument starting
                // with "-" marks the set INVALID. The match is by prefix, so "-sfoo" counts as the
                // schema switch.
                if (args[i].startsWith(SCHEMA_SWITCH))
                {
                    retVal.add(SWITCHES.ALT_SCHEMA);
                }
                else if (args[i].startsWith(V2_SWITCH))
                {
                    retVal.add(SWITCHES.V2);
                }
                else if (args[i].startsWith(SWITCH_START))
                {
                    retVal.add(SWITCHES.INVALID);
                }
            }
        }
        
        return retVal;
    }
    
    private static void GetSchemaFile(String[] args, Object[] schema, Object[] files)
    {
        ArrayList<String> filesWithoutSchema = new ArrayList<String>();
        // The assert runs only with assertions enabled. The length check below repeats the guard
        // for normal runs.
        assert args.length > 1 : "Error - call this function when you know a schema is specified.";
        
        if (args.length > 1)
        {
            for (int i = 0; i < args.length; ++i)
            {
                if (args[i].startsWith(SCHEMA_SWITCH))
                {
                    // The schema may be attached to the switch ("-smy.xsd") or given as the next
                    // argument ("-s my.xsd"). In the second form the index is advanced so the path
                    // is not also taken as a file.
                    String schemaFile = args[i].trim().substring(SCHEMA_SWITCH.length());
                    if (0 == schemaFile.length() && i + 1 < args.length)
                    {
                        //  If there is no schema specified with the switch,
                        //      then use the next parameter (if any).
                        ++i;
                        schemaFile = args[i];
                    }
                    
                    if (0 != schemaFile.length())
                    {
                        File check = new File(schemaFile);
                        if (check.exists())
                        {
                            // schema[0] is set only when the named file exists. Otherwise it stays
                            // null and only a message is printed.
                            schema[0] = schemaFile;
                        }
                        else 
                        {
                            System.out.println(String.format("\n!! Error: %s : %s.\n",
                                    "Unable to locate specified schema file", schemaFile));
                        }
                    }
                }
                else
                {
                    // Every argument that is not the "-s" switch or the path it consumed is kept
                    // as a candidate file, in the original order.
                    filesWithoutSchema.add(args[i]);
                }
            }
        }
        
        // Determine files which will be used for validation
        Object[] temp = filesWithoutSchema.toArray();
        // The results go back through the one-element Object arrays, since Java has no out
        // parameters. The caller casts files[0] to String[], so it must be built as a String[]
        // here.
        files[0] = Arrays.copyOf(temp, temp.length, String[].class);                
    }
    
    private static String[] getFiles(String[] args)
    {
        List<String> tmp = new ArrayList<String>();
        
        // Determine files which will be used for validation
        for (String s : args)
        {
            File f = new File(s);
            if (f.exists())
            {
                tmp.add(s);
            }
        }

        String[] retval = new String[tmp.size()];
        retval = tmp.toArray(retval);
        
        return retval;
    }
    
    private static void usage()
    {
        String usage =
            "\n\nUse to validate Fuelbed xml files. By default this program uses the current FCCS\n" +
            "schema \"cash.xsd\" as the schema against which to validate.\n" +
            "To use the older version 2 \"cash.xsd\" specify it with the \"" + V2_SWITCH + "\" switch.\n" +
            "To use an alternate schema, specify it with the \"" + SCHEMA_SWITCH + "\" switch.\n\n" +
            "Some examples:\n" +
            "\tvalidate_xml *.xml\n" +
            "\tvalidate_xml " + V2_SWITCH + " *.xml\n" +
            "\tvalidate_xml " + SCHEMA_SWITCH + " my_schema.xsd *.xml\n" +
            "\tvalidate_xml c:\\fuelbeds\\*.xml\n" +
            "\tvalidate_xml fb_0052_fccs.xml " + SCHEMA_SWITCH + " my_schema.xsv\n" +
            "\n";
        
        System.out.println(usage);
    }
    
    public static void main(String[] args)
    {
        boolean normalExecution = false;
        if (args.length > 0)
        {
            XML_Validator validator = null;
            Set<SWITCHES> switches = getSwitches(args);

            // V2 is checked before ALT_SCHEMA, so when both switches are given, the version 2
            // schema wins and the arguments are not stripped of the "-s" pair.
            if (!switches.contains(SWITCHES.INVALID))
            {
                if (switches.isEmpty())
                {
                    //  This is the simplest case - use the default schema
                    validator = createDefaultValidator();
                }
                else if (switches.contains(SWITCHES.V2))
                {
                    //  Use the version 2 schema
                    validator = createV2Validator();
                }
                else if (switches.contains(SWITCHES.ALT_SCHEMA))
                {
                    Object[] schema = new Object[1];
                    Object[] files = new Object[1];
                    GetSchemaFile(args, schema, files);
                    
                    validator = createCustomValidator((String)schema[0]);
                    // The argument list is replaced by the files left after the schema switch and
                    // its path were removed. None are left when no schema file was found, so
                    // usage is printed.
                    args = null == schema[0] ? new String[0] : (String[])files[0];
                }
                else
                {
                    System.out.println(String.format("\n!! Error: Invalid set of switches\n\n"));
                }

                if (null != validator)
                {
                    // Paths that do not exist on disk are silently dropped, which also removes
                    // switch strings. If nothing remains, normalExecution stays false and usage is
                    // printed.
                    String[] files = getFiles(args);
                    if (files.length > 0)
                    {
                        boolean result = validator.validate(files);
                        if (result)
                        {
                            // The summary is printed only when every file passed. Failures were
                            // already reported one by one inside validate.
                            System.out.println(String.format("\nAll %d files are valid!\n", files.length));
                        }

                        // This is set even when some files were invalid. Usage is shown only for
                        // argument problems, not for validation failures.
                        normalExecution = true;
                    }
                }
                else
                {
                    // The assert is reached when no validator was made, which is the
                    // invalid-switch-combination case. It fires only with assertions enabled.
                    assert false : "No files specified";
                }
            }
            else 
            {
                System.out.println(String.format("\n!! Error: Invalid set of switches."));
            }
        }

        if (!normalExecution)
        {
            usage();
        }
    }

}
