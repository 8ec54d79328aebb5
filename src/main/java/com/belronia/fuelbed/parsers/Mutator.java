/*
 * Holds one parsed mutator line: the variable it changes, its identifier, its step values and the
 * source line number it came from. For node-value variables, the dotted node-id path splits into a
 * node id and a parameter name.
 */
package com.belronia.fuelbed.parsers;

import com.belronia.fuelbed.util.FBVar;

import java.math.BigInteger;
import java.util.List;

public class Mutator {

  private FBVar.FBVariable fbVar;  
  private String id;
  private Number[] stepValues;
  private int lineNumber;
  
  public Mutator(FBVar.FBVariable var, String id, List<Number> stepValues, int lineNumber) {
    this.fbVar = var;
    this.id = id;
    // The list is copied into an array, so later changes to the caller's list do not change the
    // steps.
    this.stepValues = new Number[stepValues.size()];
    
    int i = 0;
    for (Number j : stepValues) {
      this.stepValues[i] = j;
      i++;
    }
    this.lineNumber = lineNumber;
  }
  
  public String getName() {
    return fbVar.getNodeIdPath();
  }

  public int getNumberOfSteps() {
    return stepValues.length;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public Number[] getStepValues() {
    return stepValues.clone();
  }

  public FBVar.FBVarType getType() {
    return fbVar.getType();
  }

  /**
   * Splits at the last dot: a.b.c gives a.b here and c from getNodeParameterName; a path with no
   * dot makes substring(0, -1) throw.
   */
  public String getNodeId() {
    assert fbVar.getType().equals(FBVar.FBVarType.FBVALUE_TYPE);
    int end = fbVar.getNodeIdPath().lastIndexOf(".");
    return fbVar.getNodeIdPath().substring(0, end);
  }

  public String getNodeParameterName() {
    assert fbVar.getType().equals(FBVar.FBVarType.FBVALUE_TYPE);
    int end = fbVar.getNodeIdPath().lastIndexOf(".");
    return fbVar.getNodeIdPath().substring(end + 1);
  }
  
  /**
   * Each id must be a decimal integer; the result is their bitwise OR, e.g. 1, 2 and 4 give 7, and
   * an empty list gives 0.
   */
  public static String getMutatorID(List<Mutator> mutators) {
    // combine the ID values, makes a nice, unique identifier
    BigInteger id = new BigInteger("0");
    for (Mutator m : mutators) {
      id = id.or(new BigInteger(m.id));
    }
    return id.toString();
  }
}
