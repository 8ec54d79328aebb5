/*
 * Tests StringList formatting with begin and end blocks, separators and a text for the empty list,
 * and tests iteration over an IdentifiedItemList.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class StringListTest {
	@Test
	public void formatsWithBeginEndAndSeparators() {
		StringList list = new StringList("[", "]", ", ");
		// An empty list still prints its begin and end blocks.
		assertEquals("[]", list.toString());
		list.add("a");
		list.add("b");
		list.add("c");
		assertEquals("[a, b, c]", list.toString());
		// Format changes apply to items already added; appendTo writes after the builder's
		// existing "x" and returns that builder.
		list.setSeparator("|");
		list.setBeginBlock("<");
		list.setEndBlock(">");
		assertEquals("x<a|b|c>", list.appendTo(new StringBuilder("x")).toString());

		StringList ul = StringList.makeULStringList();
		// Unlike the bracket list, an empty list from makeULStringList prints nothing.
		assertEquals("", ul.toString());
		ul.add("a");
		ul.add("b");
		assertEquals("<ul>\n<li>a</li>\n\n<li>b</li>\n</ul>\n", ul.toString());

		// Null blocks add nothing; the fourth argument, "none", is printed instead when the list
		// is empty.
		StringList plain = new StringList(null, null, "-", "none");
		assertEquals("none", plain.toString());
		plain.add("a");
		plain.add("b");
		assertEquals("a-b", plain.toString());
	}

	@Test
	public void identifiedItemsIterateFromTheirList() {
		List<IdentifiedItem<Number>> items = List.of(new IdentifiedItem<>(1, new String[] {"one"}, 1.5),
				new IdentifiedItem<>(2, new String[] {"two", "zwei"}, 7L));
		// The braces create an anonymous subclass; iterating it yields the items in list order,
		// and getObjectType gives the value's class name, Double for 1.5 and Long for 7L.
		IdentifiedItemList<Number> list = new IdentifiedItemList<Number>(items) {};
		List<String> seen = new ArrayList<>();
		for (IdentifiedItem<Number> item : list) {
			seen.add(item.getId() + " " + String.join("/", item.getDescriptions()) + " " + item.getObjectType() + " "
					+ item.getObjectValue());
		}
		assertEquals(List.of("1 one java.lang.Double 1.5", "2 two/zwei java.lang.Long 7"), seen);
	}
}
