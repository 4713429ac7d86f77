/*
 * Checks that City.getSortKey gives an uppercase first letter from its pinyin fields, and "#" for
 * a leading digit, nulls or blanks.
 */
package com.lorretro.app.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The section letter a sport category is grouped under in the index list.
 */
public class CitySortKeyTest {

	private static City city(String pyf, String pys) {
		City c = new City();
		c.setPyf(pyf);
		c.setPys(pys);
		return c;
	}

	@Test
	public void sortKeyIsUpperFirstLetterElseHash() {
		assertEquals("L", city("lunhua", "l").getSortKey());
		// An empty second field still gives "P", so the first field alone is enough here.
		assertEquals("P", city("paobu", "").getSortKey());
		assertEquals("#", city("3ren", "3").getSortKey());
		assertEquals("#", city(null, null).getSortKey());
		// The four-argument constructor with blank strings also gives "#".
		assertEquals("#", new City("0", " ", " ", "#").getSortKey());
	}
}
