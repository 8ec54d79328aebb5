/*
 * Builds a tree of FuelbedNode objects from fuelbed XML by streaming it through a SAX parser. One
 * dispatcher handler receives every SAX event and forwards it to the handler registered in
 * elementHandlers for that element name; elements without a handler are only tracked on the path
 * stack. Three stacks shared by all inner handlers carry the parse state: nodePathStr holds the
 * open element names, nodePath the open tree nodes, and charBufs one text buffer per open
 * text-collecting element. Node handlers attach new nodes under the current node, value handlers
 * store parsed text or attributes on it, and the finished tree is pruned before parse returns its
 * root.
 */
package com.belronia.fuelbed.parsers;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FuelbedXMLParser {
  private static final Logger logger = Logger.getLogger(FuelbedXMLParser.class.getName());

  /**
   * One buffer per open text-collecting element; pushed in startElement and popped in endElement,
   * so nested value elements never mix their text.
   */
  private Stack<StringBuilder> charBufs = new Stack<StringBuilder>();
  /**
   * Tree nodes for the open node elements, innermost on top; empty before the first node element
   * starts, which getCurrNode reports as null.
   */
  private Stack<FuelbedNode> nodePath = new Stack<FuelbedNode>();
  /**
   * Every open element's qName, root element first; the dispatcher pushes before delegating and
   * pops after, so a handler sees its own element on top and its parent just below.
   */
  private Stack<String> nodePathStr = new Stack<String>();
  private InputSource xmlInput;
  private Fuelbed fuelbed;
  /**
   * One handler instance may serve many element names because all parse state lives in the outer
   * stacks, not in the handlers.
   */
  private HashMap<String,FuelbedElementHandler> elementHandlers = new HashMap<String,FuelbedElementHandler>();
  /**
   * Set by the first node element seen, that is, the one that starts while nodePath is empty.
   */
  private FuelbedNode rootNode_;

  public FuelbedXMLParser(String fuelbedXML) {
    logger.fine("LOADING " + fuelbedXML);
    xmlInput = new InputSource(new StringReader(fuelbedXML));
  }

  /**
   * Any failure to open the file, such as a missing file, is rethrown as an unchecked
   * RuntimeException.
   */
  public FuelbedXMLParser(File fuelbedXMLFile) {
    try {
      logger.fine("LOADING " + fuelbedXMLFile.getPath());
      xmlInput = new InputSource(new FileReader(fuelbedXMLFile));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Registers the handlers, runs the SAX parse with a fresh dispatcher, then prunes the tree; any
   * exception from setup or parsing comes out wrapped in a RuntimeException.
   */
  public FuelbedNode parse(Fuelbed fb) {
    this.fuelbed = fb;

    try {
      initElementHandlers();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(xmlInput, new FuelbedElementHandler());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    
    // prune any childless nodes
    fuelbed.pruneTree(rootNode_);
    return rootNode_;
  }

  /**
   * Handles tsn and relative_cover elements, numbering repeated entries per node; it inherits
   * ValueHandler's startElement and characters, which collect the text because handleChars is
   * true.
   */
  private class SpeciesHandler extends ValueHandler {
    public SpeciesHandler() {
      super(null, true, false, null);
    }
    
    private boolean greaterThanZero(StringBuilder buffer){
      // Text that is not a number makes Float.valueOf throw NumberFormatException, which escapes
      // the SAX parse and surfaces from parse as a RuntimeException.
      return Float.valueOf(buffer.toString()) > 0;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      StringBuilder charBuf = charBufs.pop();
      // ignore empty buffers
      // ignore species with a relative_cover <= 0.0 
      if( charBuf.length() > 0  && this.greaterThanZero(charBuf)) {
        FuelbedNode currNode = this.getCurrNode();
        // The suffix is one more than the count countContentKeysContaining gives for this qName on
        // the current node, e.g. a count of 2 yields tsn_3.
        int curSpeciesNum = currNode.countContentKeysContaining(qName) + 1;
        String valName = null;
        Number val = null;
        if (qName.equals("relative_cover")) {
          // strip off top of stack so we can get previous (parent) node name
          String saveCurNodePathStr = nodePathStr.pop();
          String parentElementName = nodePathStr.peek();
          // push back on
          nodePathStr.push(saveCurNodePathStr);
          // Under a species-named parent the cover is numbered like tsn; otherwise it is named
          // after the parent, so relative_cover inside a parent named shrubs becomes
          // relative_cover_shrubs.
          if (parentElementName.contains("species")) {
            valName = qName + "_" + curSpeciesNum;
          } else {
            valName = qName + "_" + parentElementName;            
          }
          val = Float.valueOf(charBuf.toString());
        } else {
          // all other species elements have integers
          valName = qName + "_" + curSpeciesNum;
          // tsn text must be an integer; a value such as 12.5 throws NumberFormatException here.
          val = Integer.valueOf(charBuf.toString());
        }
        currNode.putValue(valName, val);
      }
    }
  }

  /**
   * Handles elements that become tree nodes: starting one creates and attaches a node, ending one
   * pops it from nodePath.
   */
  private class NewNodeHandler extends ValueHandler {
    public NewNodeHandler(int[] atts, boolean doChars, boolean useQ) {
      super(atts, doChars, useQ, null);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // Values are finished before the pop so anything this element stores lands on its own node
      // rather than on its parent.
      super.endElement(uri, localName, qName);
      nodePath.pop();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // The node id is the dotted element path including this element, which the dispatcher has
      // already pushed onto nodePathStr.
      FuelbedNode newNode = new FuelbedNode(getNodeIDStr());
      FuelbedNode currNode = getCurrNode();
      // An empty nodePath means this is the first node element, which becomes the root and is
      // added directly to the fuelbed; later ones become children of the innermost open node.
      if (currNode == null) {
        rootNode_ = newNode;
        fuelbed.addNode(newNode);
      } else {
        currNode.addChild(newNode, fuelbed);
      }
      nodePath.push(newNode);
      // Runs after the push so any attribute values are stored on the new node.
      super.startElement(uri, localName, qName, attributes);
    }
  }
  
  /**
   * Stores an element's text, or selected attributes, on the current node; the flags choose
   * whether text is collected, whether the value is named by the element's own qName or its
   * parent's, and an optional suffix for that name.
   */
  private class ValueHandler extends FuelbedElementHandler {

    private int[] attIndeces;
    private boolean handleChars;
    private boolean useQName;
    private String ext;

    public ValueHandler(int[] atts, boolean doChars, boolean useQ, String nameExt) {
      super();
      this.attIndeces = atts;
      this.handleChars = doChars;
      this.useQName = useQ;
      this.ext = nameExt;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

      if (this.handleChars) {
        charBufs.push(new StringBuilder());
      }

      // Each listed attribute is read by index; a value that does not parse as a float is stored
      // as 1.0 when Boolean.valueOf reads it as true (case-insensitive "true") and 0.0 otherwise,
      // so "yes" gives 0.0.
      if (this.attIndeces != null) {
        for (int i = 0; i < this.attIndeces.length; i++) {
          String attName = attributes.getQName(this.attIndeces[i]);
          String attValue = attributes.getValue(this.attIndeces[i]);
          FuelbedNode currNode = this.getCurrNode();
          try {
            // assume the att is float
            currNode.putValue(attName, Float.valueOf(attValue));
          } catch (Exception nve) {
            // if that fails then assume the att is bool
            currNode.putValue(attName, Float.valueOf(Boolean.valueOf(attValue) ? 1.0f : 0.0f));
          }
        }
      }
    }

    /**
     * Pops the current element name to peek at its parent, then pushes it back, leaving the stack
     * unchanged; needs at least two open elements or peek throws EmptyStackException.
     */
    public String getParentNodePathStr() {
      String saveTop = nodePathStr.pop();
      String pnps = nodePathStr.peek();
      nodePathStr.push(saveTop);
      return pnps;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (this.handleChars) {
        StringBuilder charBuf = charBufs.pop();
        if (charBuf.length() > 0) {
          // With useQName false the value is named after the enclosing element, so totalLoading
          // text is stored under its parent's name.
          String valName = this.useQName ? qName : getParentNodePathStr();
          if( this.ext != null ){
            valName += this.ext;
          }
          // Comma-separated text becomes several entries: "1.5,2,3" stores 1.5 under the name, 2.0
          // under name_2 and 3.0 under name_3.
          String[] vals = charBuf.toString().split(",");
          FuelbedNode currNode = getCurrNode();
          try {
            currNode.putValue(valName, Float.valueOf(vals[0]));
            if (vals.length > 1) {
              for (int i = 1; i < vals.length; i++) {
                currNode.putValue(valName + "_" + (i + 1), Float.valueOf(vals[i]));
              }
            }
          } catch (Exception nfe) {
            // If any part is not a float, the whole text is stored in double quotes under the base
            // name, e.g. abc becomes "abc"; parts put before the failing one have already been
            // stored.
            String quoted = String.format("\"%s\"", charBuf.toString());
            currNode.putValue(valName, quoted);
          }
        }
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (this.handleChars) {
        // SAX may split one text run into several calls, so each chunk is appended to the buffer
        // pushed in startElement.
        charBufs.peek().append(new String(ch, start, length));
      }
    }
  }

  /**
   * Like ValueHandler but stores the text as a plain String with no numeric parsing or quoting;
   * registered for fuelbed_number.
   */
  private class StringValueHandler extends ValueHandler {

    public StringValueHandler(int[] atts, boolean doChars, boolean useQ, String nameExt) {
      super(atts, doChars, useQ, nameExt);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (super.handleChars) {
        StringBuilder charBuf = charBufs.pop();
        if (charBuf.length() > 0) {
          String valName = super.useQName ? qName : getParentNodePathStr();
          // These checks run only when assertions are enabled.
          assert "fuelbed_number".equals(valName);
          assert !charBuf.toString().contains(" ");
          if( super.ext != null ){
            valName += super.ext;
          }
          FuelbedNode currNode = this.getCurrNode();
          try {
            currNode.putValue(valName, charBuf.toString());
          } catch (Exception nfe) {
            logger.warning("BAD VALUE IN \"" + qName + "\" ELEMENT: [" + charBuf.toString() + "]");
          }
        }
      }
    }
  }

  /**
   * Base of every handler and, as the instance passed to the SAX parser, the dispatcher; the
   * subclasses override all three event methods without calling these, so only the dispatcher
   * pushes and pops nodePathStr.
   */
  private class FuelbedElementHandler extends DefaultHandler {

    @Override
     public void endElement(String uri, String localName, String qName) throws SAXException {
       FuelbedElementHandler currHandler = elementHandlers.get(qName);
       if (currHandler != null) {
          currHandler.endElement(uri, localName, qName);
       }
         // The name is popped after the element's handler runs so getParentNodePathStr can still
         // see the element and its parent.
         nodePathStr.pop();
    }

    // this one pushes the element onto the stack
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      nodePathStr.push(qName);
      FuelbedElementHandler currHandler = elementHandlers.get(qName);
       if (currHandler != null) {
          currHandler.startElement(uri, localName, qName, atts);
       }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // Text is routed by the innermost open element, so whitespace between child elements goes to
      // the parent's handler and is appended only if that handler collects text.
      FuelbedElementHandler currHandler = elementHandlers.get(nodePathStr.peek());
       if (currHandler != null) {
          currHandler.characters(ch, start, length);
       }
    }
   
    /**
     * Returns null instead of throwing when no node element is open.
     */
    protected FuelbedNode getCurrNode() {
      try {
        return nodePath.peek();
      } catch (EmptyStackException e) {
        return null;
      }
    }

    protected String getNodeIDStr() {
      StringBuilder pathStr = new StringBuilder();
      // A Stack iterates bottom to top, so the path reads root first, e.g. FCCS_file, fuelbed,
      // canopy gives FCCS_file.fuelbed.canopy; cutting the trailing dot requires a non-empty
      // stack.
      for (Iterator<String> pathIter = nodePathStr.iterator(); pathIter.hasNext();) {
        pathStr.append(pathIter.next() + ".");
      }
      return pathStr.substring(0, pathStr.length() - 1);
    }
  }
  
  enum FUELBED_FORMAT {
    FB_30,
    FB_31
  }

  /**
   * Element names not registered here are still tracked on the path stack but store nothing.
   */
  private void initElementHandlers() {
    // hard coding this for now
    int attIndeces[] = {0};

    // fuelbed neither collects text nor reads attributes, so it only takes part in the path.
    elementHandlers.put("fuelbed", new ValueHandler(null, false, false, null));

    // the 3.1 format is selected here
    FUELBED_FORMAT fbFormat = FUELBED_FORMAT.FB_31;

    // handle 3.0 version here
    if (FUELBED_FORMAT.FB_30 == fbFormat) {
      elementHandlers.put("mode", new ValueHandler(null, true, false, null));
      
    } else {
      // handlers for numerical types
      ValueHandler mainHandler = new ValueHandler(null, true, true, null);
      // These measurement elements share one handler that stores their float values under their
      // own element names.
      String[] values = {
        "depth",
        "diameter",
        "diameter_at_breast_height",
        "greater_than_twenty_inches",
        "height",
        "height_to_crown_base",
        "height_to_live_crown",
        "loading",
        "maximum_height",
        "minimum_height",
        "nine_to_twenty_inches",
        "number_per_unit_area",
        "one_to_three_inches",
        "percent_cover",
        "percent_live",
        "quarter_inch_to_one_inch",
        "radius",
        "stem_density",
        "three_to_nine_inches",
        "total_percent_cover",
        "zero_to_quarter_inch",
        "clean_loading",
        "dirty_loading",
        "verydirty_loading"
      };
      for (String elementName : values) {
        elementHandlers.put(elementName, mainHandler);
      }
    }
    
    // totalLoading w/capital L
    elementHandlers.put("totalLoading", new ValueHandler(null, true, false, null));

    // handlers for everything else that isn't a node and we don't do with anything else here
    ValueHandler vHandler = new ValueHandler(null, true, true, null);
    // Descriptive elements also store under their own names; text that is not a float, such as a
    // site name, is kept as a quoted string.
    String[] valueNodeNames = {
      "fuelbed_name",
      "site_name",
      "site_description",
      "structural_class",
      "vegetation_form",
      "natural_fire_regime",
      "ecoregion",
      "change_agent",
      "cover_type",
      "condition_class",
      "fuelbed_confidence",
      "is_vertically_contiguous",
      "type",
      "derivation",
      "is_sufficient_to_affect_fire_behavior",
      "arrangement"
    };
    for (String hn : valueNodeNames) {
      elementHandlers.put(hn, vHandler);
    }

    // fuelbed number is a special case
    elementHandlers.put("fuelbed_number", new StringValueHandler(null, true, true, null));

    // add handlers for nodes w/o values
    NewNodeHandler emptyNodeHandler = new NewNodeHandler(null, false, false);
    // These elements become tree nodes and store no text of their own.
    String[] emptyNodeNames = {
        "FCCS_file",
        "canopy",
        "trees",
        "overstory",
        "midstory",
        "understory",
        "snags",
        "class_1_conifers_with_foliage",
        "class_1_all_others",
        "class_2",
        "class_3",
        "ladder_fuels",
        "ground_fuel",
        "duff",
        "upper",
        "lower",
        "basal_accumulation",
        "squirrel_middens",
        "herbaceous",
        "primary_layer",
        "secondary_layer",
        "shrubs",
        "woody_fuel",
        "all_downed_woody_fuel",
        "sound_wood",
        "rotten_wood",
        "stump",
        "sound",
        "rotten",
        "lightered_pitchy",
        "woody_fuel_accumulation",
        "piles",
        "moss_lichen_litter",
        "moss",
        "ground_lichen",
        "litter"
    };
    for (String hn : emptyNodeNames) {
      elementHandlers.put(hn, emptyNodeHandler);
    }

    // One SpeciesHandler instance serves both species element names.
    SpeciesHandler sHandler = new SpeciesHandler();
    elementHandlers.put("tsn", sHandler);
    elementHandlers.put("relative_cover", sHandler);
  }
}
