/*
 * Reads a text file of mutator lines shaped like name | [steps], checks each name against the
 * variables FBVar knows, expands the step list into numbers, and files the resulting Mutator
 * objects into environment, moisture and node-value lists. Problems are not thrown but collected
 * as messages in parseErrors, and parse reports success only when that list is empty. After all
 * lines are read, the value and moisture mutators must agree on one step count, which becomes
 * stepCount.
 */
package com.belronia.fuelbed.parsers;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.util.FBVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MutatorParser {
  
  /**
   * Known variables keyed by name; validParams is a copy of its keys used to accept line names.
   */
  private Map<String, FBVar.FBVariable> paramData;
  private Set<String> validParams;
  private List<Mutator> envMutators, moistureMutators, valueMutators;
  /**
   * Messages accumulate over every parse call on this instance; nothing here clears them.
   */
  private List<String> parseErrors;
  private int numberOfSteps;
  
  public MutatorParser() {
    FBVar fbVars = new FBVar();
    paramData = fbVars.getFBVars();
    validParams = new HashSet<String>(paramData.keySet());
    envMutators = new ArrayList<Mutator>();
    moistureMutators = new ArrayList<Mutator>();
    valueMutators = new ArrayList<Mutator>();
    parseErrors = new ArrayList<String>();
    numberOfSteps = 0;
  }
  
  public int stepCount() {
    return numberOfSteps; 
  }
  
  public boolean hasEnvVars() {
    return envMutators.size() > 0;  }
  
  public boolean hasValueMutators() {
    return valueMutators.size() > 0;
  }
  
  public boolean hasMoistureMutators() {
    return moistureMutators.size() > 0;
  }
  
  public List<Mutator> getEnvMutators() {
    return new ArrayList<Mutator>(envMutators);
  }
  
  public List<Mutator> getMoistureMutators() {
    return new ArrayList<Mutator>(moistureMutators);
  }
  
  public List<Mutator> getValueMutators() {
    return new ArrayList<Mutator>(valueMutators);
  }
  
  public Set<String> getValidParameters() {
    return new HashSet<String>(validParams);
  }
  
  public List<String> getParseErrors() {
    return new ArrayList<String>(parseErrors);
  }
  
  /**
   * Lines are numbered from 1; a bad number or a zero step in one line is recorded and reading
   * continues, while an I/O failure ends the read with one recorded error.
   */
  public boolean parse(String filename) {

    File infile = new File(filename);
    if( infile.exists() ) {
      try {
        FileInputStream fstream = new FileInputStream(filename);
        BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
    
        String strLine;
        int lineCount = 0;
        while ((strLine = br.readLine()) != null) {
          lineCount++;
          try {
            parseLine(strLine, validParams, lineCount);
          } catch(NumberFormatException | ArithmeticException e) {
            parseErrors.add(String.format(
              "Error: exception thrown -- %s. Line %d", e.getMessage(), lineCount));
          }
        }
        br.close();
        
        // check to see if number of steps for value items 
        // are all the same, required by requirements
        int[] stepCount = {0};
        // For example value steps of 3, 3 and 5 give two distinct counts and fail; the message
        // then lists each value mutator's count.
        if( !areStepCountsIdentical(valueMutators, moistureMutators, stepCount) ) {
          parseErrors.add("Error: number of steps for all value items must be the same\n");
          for( Mutator m : valueMutators ) {
            parseErrors.add(String.format("\tSteps = %d, %s, Line# %d", 
                    m.getNumberOfSteps(), m.getName(), m.getLineNumber()));
          }
        } else {
          // With only environment mutators the first one's count is used and the others are not
          // compared; with no mutators at all numberOfSteps stays as it was.
          if( valueMutators.isEmpty() && moistureMutators.isEmpty() ) {
            // if no value or moisture vars, then it's an environment only step mutator list
            // set the stepCount to number of steps in the first EnvVar
            if( !envMutators.isEmpty() ) {
              numberOfSteps = envMutators.get(0).getNumberOfSteps();
            }
          } else {
            // number of steps of the moistures and values are the same
            numberOfSteps = stepCount[0];
          }
        }
        
      } catch(Exception e) {
        parseErrors.add(String.format("Error: exception thrown -- %s", e.getMessage()));
      }
    } else {
      parseErrors.add(String.format("Error: file \"%s\", does not exist", filename));
    }
    
    // Returns true only if no error has been recorded on this instance so far.
    return 0 == parseErrors.size();
  }
  
  /**
   * Needs exactly one '|': "a | b | c" fails, and so does "a |" because split drops the trailing
   * empty chunk. A bad step list still yields a Mutator with no steps beside the recorded error,
   * and a NumberFormatException from the steps reaches the caller.
   */
  public void parseLine(String strLine, Set<String> validParams, int lineCount) {
    String[] chunks = strLine.split("\\|");
    if( 2 == chunks.length ) {
      String name = chunks[0].trim();
      if( validParams.contains(name) ) {
        String stepSpecifier = chunks[1].trim();
        List<Number> steps = parseSteps(stepSpecifier);

        FBVar.FBVariable currVar = paramData.get(name);
        if( currVar.getType().equals(FBVar.FBVarType.ENV_TYPE) ) {
          // special case for windspeed, the parser parses in mph, model
          // needs ft/min
          if( name.equalsIgnoreCase(Constants.PARAM_TYPES.PARAM_WINDSPEED.getValue()) ) {
            // convert mph to ft/min
            for (int i = 0; i < steps.size(); i++) {
              // One mph is 88 ft/min, so a step of 5 becomes 440.0.
              steps.set(i, steps.get(i).floatValue() * 88.0F);
            }
          }
          envMutators.add(new Mutator(currVar, currVar.getID().toString(), steps, lineCount));
        } else if( currVar.getType().equals(FBVar.FBVarType.FBVALUE_TYPE) ) {
          valueMutators.add(new Mutator(currVar, currVar.getID().toString(), steps, lineCount));
        } else {
          // Any type other than environment or node value is filed as moisture.
          moistureMutators.add(new Mutator(currVar, currVar.getID().toString(), steps, lineCount));
        }
      } else {
        parseErrors.add(String.format(
          "Error: invalid parameter \"%s\". Line %d", name, lineCount));
      }
    } else {
      parseErrors.add(String.format(
        "Error: invalid line \"%s\". Line %d", strLine, lineCount));
    }
  }
  
  /**
   * A specifier that fails the format check yields an empty list, and an error is recorded.
   */
  public List<Number> parseSteps(String stepSpecifier) {
    List<Number> stepValues = new ArrayList<Number>();
    if( minimallyValid(stepSpecifier) ) {
      StringBuilder sb = new StringBuilder();
      // ignore first char, which is '['
      for( int i = 1; i < stepSpecifier.length(); i++ ) {
        char c = stepSpecifier.charAt(i);
        // Each comma or the closing bracket ends a token, so "[1,3:7:2]" gives 1.0, then 3, 5 and
        // 7; an empty token as in "[1,,2]" makes Float.valueOf throw.
        if( ',' == c || ']' == c ) {
          stepValues.addAll(evaluateAndAdd(sb.toString()));
          sb.setLength(0); // reset the StringBuilder
        } else {
          sb.append(c);
        }
      }
    } else {
      parseErrors.add(String.format("Error: invalid steps \"%s\"", stepSpecifier));
    }
    return stepValues;
  }

  /**
   * Writes the single shared count into count[0], or 0 when both lists are empty, so the caller
   * can read it back.
   */
  private boolean areStepCountsIdentical(List<Mutator> valueMutators,
      List<Mutator> moistureMutators, int[] count) {
    Set<Integer> stepCounts = new HashSet<Integer>();
    for( Mutator m : valueMutators ) {
      stepCounts.add(m.getNumberOfSteps());
    }
    for( Mutator m : moistureMutators ) {
      stepCounts.add(m.getNumberOfSteps());
    }
    // if the values are all the same, the stepCounts set will have 1 member
    // with that member equal to that step number; no members means nothing to compare
    count[0] = stepCounts.isEmpty() ? 0 : stepCounts.iterator().next();
    return stepCounts.size() <= 1;
  }

  private boolean minimallyValid(String in) {
    // Requires '[' and ']' around one or more characters from a set that includes digits, '.', ','
    // and ':'; spaces and '-' are outside it, so "[1, 2]" and "[-1]" fail.
    final String TESTER = "\\[[[0-9]*\\.?[0-9]+,:]+\\]";
    return in.matches(TESTER);
  }
  
  /**
   * A single number comes back as a Float, a range as Integers.
   */
  private List<Number> evaluateAndAdd(String tokens) {
    List<Number> retval = new ArrayList<Number>();
    String[] chunks = tokens.split(":");
    // One to three colon-separated parts are accepted: a number, start:stop, or start:stop:step.
    if( 0 < chunks.length && chunks.length < 4 ) {
      if( 1 == chunks.length ) {
        retval.add(Float.valueOf(chunks[0].trim()));
      } else {
        int step = 1;
        if( 3 == chunks.length ) {
          step = Integer.valueOf(chunks[2].trim());
        }
        // Range bounds must be integers; 1.5:3 throws NumberFormatException.
        int start = Integer.valueOf(chunks[0].trim());
        int stop = Integer.valueOf(chunks[1].trim());
        // Stop must exceed start and the span must be a multiple of step: 2:8:2 gives 2, 4, 6, 8,
        // while 2:7:2 and 5:5 are recorded as errors, and a step of 0 throws ArithmeticException
        // here.
        if( stop > start && 0 == (stop - start) % step ) {
          for( int j = start; j <= stop; j += step ) {
            retval.add(Integer.valueOf(j));
          }
        } else {
          parseErrors.add(String.format(
            "Error: steps must divide evenly. Start = %d, Stop = %d, Step = %d", 
                  start, stop, step));
        }
      }
    } else {
      parseErrors.add(String.format(
        "Error: incorrect step format. [start:stop], or [start:stop:step]"));
    }
    return retval;
  }
}
