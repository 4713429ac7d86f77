/*
 * Maps section numbers to list rows and back, using per-section row counts. The constructor builds
 * running totals of the counts into mPositions. getPositionForSection reads a start directly, and
 * getSectionForPosition scans for the last non-empty section that starts at or before the row.
 */
package com.lorretro.app.widget;

import android.widget.SectionIndexer;

/**
 * Sections of a list whose rows are sorted by section: section i holds counts[i] rows, following
 * the rows of the sections before it.
 */
public class MySectionIndexer implements SectionIndexer {

	/**
	 * Kept as given and returned unchanged by getSections.
	 */
	private final String[] mSections;
	private final int[] mCounts;
	/** First row of each section. */
	private final int[] mPositions;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mCounts = counts;
		// Counts 3, 0, 2 give starts 0, 3, 3.
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * @return the first row of the section, or -1 when there is no such section or it has no rows
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mCounts.length || mCounts[section] == 0) {
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * @return the last section with rows that starts at or before the row, or 0 when there is none
	 */
	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < mCounts.length; i++) {
			// An empty section shares the next section's start, so it is skipped: with counts 3,
			// 0, 2, row 3 belongs to section 2, not to section 1.
			if (mCounts[i] > 0 && mPositions[i] <= position) {
				section = i;
			}
		}
		return section;
	}
}
