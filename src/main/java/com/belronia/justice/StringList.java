package com.belronia.justice;

import java.util.LinkedList;

/**
 * A LinkedList<String> that has special support for printing the list. Simply call
 * toString() after populating.
 */
public class StringList extends LinkedList<String> {
	private String beginBlock;
	private String endBlock;
	private String separator;
	private String beforeEach;
	private String afterEach;
	private String emptyBlock;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Builds a new StringList configured to output only the separators.
	 * @param separator The separator to normally print between nodes.
	 */
	public StringList(final String separator) {
		this("", "", separator, "", "", "");
	}
	
	/**
	 * Builds a new StringList configured to output the given beginning and
	 * ending blocks and separators and output the beginning block followed by
	 * the ending block if the list is empty. 
	 * @param beginBlock The string begin the output when the list has one
	 *                   or more elements.
	 * @param endBlock The string end the output when the list has one
	 *                   or more elements.
	 * @param separator The separator to normally print between nodes.
	 */
	public StringList(final String beginBlock, final String endBlock,
			final String separator) {
		// An empty list prints beginBlock followed by endBlock, e.g. "[" and "]" give "[]".
		this(beginBlock, endBlock, separator, "", "", StringUtil.nullToEmpty(beginBlock) + StringUtil.nullToEmpty(endBlock));
	}
	
	/**
	 * Builds a new StringList configured to output the given beginning and
	 * ending blocks and separators and output the given empty block if the list is empty. 
	 * @param beginBlock The string begin the output when the list has one
	 *                   or more elements.
	 * @param endBlock The string end the output when the list has one
	 *                   or more elements.
	 * @param separator The separator to normally print between nodes.
	 * @param emptyBlock The string to output if the list is empty.
	 */
	public StringList(final String beginBlock, final String endBlock,
			final String separator, final String emptyBlock) {
		this(beginBlock, endBlock, separator, "", "", emptyBlock);
	}
	
	/**
	 * Builds a new StringList configured to output the given beginning and
	 * ending blocks and separators and output the given empty block if the list is empty. 
	 * @param beginBlock The string begin the output when the list has one
	 *                   or more elements.
	 * @param endBlock The string end the output when the list has one
	 *                   or more elements.
	 * @param separator The separator to normally print between nodes.
	 * @param beforeEach The string to output before printing each element.
	 * @param afterEach The string to output after printing each element.
	 * @param emptyBlock The string to output if the list is empty.
	 */
	public StringList(final String beginBlock, final String endBlock,
			final String separator, final String beforeEach, 
			final String afterEach, final String emptyBlock) {
		// Null arguments become "", so output built from constructor settings never contains the
		// text "null" for a block or separator.
		this.beginBlock = StringUtil.nullToEmpty(beginBlock);
		this.endBlock = StringUtil.nullToEmpty(endBlock);
		this.separator = StringUtil.nullToEmpty(separator); 
		this.beforeEach = StringUtil.nullToEmpty(beforeEach);
		this.afterEach = StringUtil.nullToEmpty(afterEach);
		this.emptyBlock = StringUtil.nullToEmpty(emptyBlock);
	}
	
	/**
	 * Builds a new StringList configured to build an HTML
	 * unordered list.
	 */
	public static StringList makeULStringList() {
		// For ["a", "b"] this prints "<ul>\n<li>a</li>\n\n<li>b</li>\n</ul>\n". The separator "\n"
		// follows afterEach, giving a blank line between items. An empty list prints "" rather
		// than an empty <ul>.
		return new StringList("<ul>\n", "</ul>\n", "\n", "<li>", "</li>\n", "");
	}

	@Override
	public String toString() {
		return appendTo(new StringBuilder()).toString();
	}

	/**
	 * Appends the string representation of the list to the given
	 * StringBuilder and returns it.
	 */
	public StringBuilder appendTo(StringBuilder sb) {
		// An empty list outputs only emptyBlock; beginBlock and endBlock are skipped.
		if (isEmpty()) {
			sb.append(emptyBlock);
			return sb;
		}
		
		sb.append(beginBlock);		
		// The separator goes only between elements, never before the first or after the last. With
		// ", " the list [a, b, c] prints "a, b, c".
		boolean first = true;
		for (String s : this) {
			if (first) {
				first = false;
			} else  {
				sb.append(separator);
			}
			sb.append(beforeEach);
			// A null element is appended by StringBuilder as the text "null".
			sb.append(s);
			sb.append(afterEach);
		}		
		sb.append(endBlock);
		
		return sb;
	}
	

	
	public void setBeginBlock(String beginBlock) {
		this.beginBlock = beginBlock;
	}

	public void setEmptyBlock(String emptyBlock) {
		this.emptyBlock = emptyBlock;
	}

	public void setEndBlock(String endBlock) {
		this.endBlock = endBlock;
	}
	
	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
