/*
 * Checks ValidationUtils.isValidProjectNameString with one name that mixes every allowed kind of
 * character and three names that must be rejected.
 */
package com.bralatro.jumpdesktop.ui.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The name rule of the new Jump project, add-application and rename-application checks. */
public class ProjectNameRulesTest {

	@Test
	public void lettersDigitsSpacesDotsDashesUnderscoresOnly() {
		assertTrue(ValidationUtils.isValidProjectNameString("Tiles_jump 1.0-b"));
		// A slash, a colon or an empty name is each enough for a name to fail.
		assertFalse(ValidationUtils.isValidProjectNameString("Bad/App"));
		assertFalse(ValidationUtils.isValidProjectNameString("Tiles:1"));
		assertFalse(ValidationUtils.isValidProjectNameString(""));
	}
}
