/*
 * Static string checks for UI input: emptiness, integer parsing, whitespace, character-set
 * membership, Java identifiers, dotted package names and project names. Most checks take an ignore
 * flag that, when true, lets null or zero-length input pass before any other test is run. The
 * single-argument overloads pass false for that flag. The package check builds on the identifier
 * check, and the project-name check builds a regex sized to the input's length.
 */
package com.bralatro.jumpdesktop.ui.utils;

import java.util.StringTokenizer;

public class ValidationUtils {

	public static boolean isEmpty(final String pString) {
		if (pString == null || pString.length() == 0) {
			return true;
		}

		return false;
	}

	public static boolean isInt(final String pString) {
		return isInt(pString, false);
	}

	/**
	 * Integer.parseInt decides validity. Any throwable it raises becomes false, such as for null,
	 * "12a" or a value beyond the int range like "2147483648".
	 */
	public static boolean isInt(final String pString, final boolean pIgnoreNull) {
		try {
			if (pIgnoreNull && (pString == null || pString.length() == 0)) {
				return true;
			} else {
				Integer.parseInt(pString);
				return true;
			}
		} // try
		catch (final Throwable t) {
			return false;
		}
	} // isInt(String, boolean)

	public static boolean isWhiteSpace(final String pString, final boolean ignoreNull) {
		if (ignoreNull && (pString == null || pString.length() == 0)) {
			return true;
		} // if
		else if (pString.trim() != null && pString.trim().length() != 0) {
			return false;
		} // else

		return true;
	}

	public static boolean isWhiteSpace(final String pString) {
		return isWhiteSpace(pString, false);
	}

	public static boolean isNumeric(final String pString, final String pAllowedChars, final boolean pIgnoreNull) {
		if (pIgnoreNull && (pString == null || pString.length() == 0)) {
			return true;
		} // if

		// The caller's extra characters are added to the digit set. With "-." the input "-3.5"
		// passes, while "3,5" fails at the comma.
		String tempAllowedChars = pAllowedChars + "0123456789";
		for (int i = 0; i < pString.length(); i++) {
			if (tempAllowedChars.indexOf(pString.charAt(i)) == -1) {
				return false;
			} // if
		} // for

		return true;
	}

	public static boolean isAlpha(final String pString, final String pAllowedChars, final boolean pIgnoreNull) {
		if (pIgnoreNull && (pString == null || pString.length() == 0)) {
			return true;
		} // if

		// Only ASCII letters are built in, so a letter such as é passes only if it is supplied
		// through pAllowedChars.
		String tempAllowedChars = pAllowedChars + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < pString.length(); i++) {
			if (tempAllowedChars.indexOf(pString.charAt(i)) == -1) {
				return false;
			} // if
		} // for

		return true;
	}

	public static boolean isAlphaNumeric(final String pString, final String pAllowedChars, final boolean pIgnoreNull) {
		if (pIgnoreNull && (pString == null || pString.length() == 0)) {
			return true;
		} // if

		String tempAllowedChars = pAllowedChars + "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < pString.length(); i++) {
			if (tempAllowedChars.indexOf(pString.charAt(i)) == -1) {
				return false;
			} // if
		} // for

		return true;
	}

	public static boolean isIdentifier(final String pString) {
		return isIdentifier(pString, false);
	} // isIdentifier(String)

	public static boolean isIdentifier(final String fieldData, final boolean pIgnoreNull) {
		if (pIgnoreNull && (fieldData == null || fieldData.equals(""))) {
			return true;
		}

		if (fieldData == null || fieldData == "") {
			return false;
		} // if
		else if (fieldData.length() < 1) {
			return false;
		} // if
		else if (!Character.isJavaIdentifierStart(fieldData.charAt(0))) {
			return false;
		} // if
		else {
			for (int curFieldIndex = 1; curFieldIndex < fieldData.length(); curFieldIndex++) {
				if (!Character.isJavaIdentifierPart(fieldData.charAt(curFieldIndex))) {
					return false;
				} // if
			} // for

			return true;
		} // else
	} // isIdentifier(String, boolean)

	public static boolean isPackage(final String pString) {
		return isPackage(pString, false);
	} // isPackage(String)

	public static boolean isPackage(String fieldData, final boolean pIgnoreNull) {
		if (pIgnoreNull && (fieldData == null || fieldData.equals(""))) {
			return true;
		}

		if (fieldData == null || fieldData.equals("")) {
			return false;
		} // if
		else {
			// Surrounding whitespace is trimmed before the dot checks, so " com.x " is treated as
			// "com.x".
			fieldData = fieldData.trim();
			if (fieldData.length() == 0) {
				return false;
			} // if
			else if (fieldData.charAt(0) == '.' || fieldData.charAt(fieldData.length() - 1) == '.') {
				return false;
			} // if
			else {
				// Each dot-separated token must pass isIdentifier. "com.example" passes, while
				// "com.1x" fails on its second part.
				final StringTokenizer packageParts = new StringTokenizer(fieldData, ".");
				String curPart;

				while (packageParts.hasMoreTokens()) {
					curPart = packageParts.nextToken();
					if (!isIdentifier(curPart)) {
						return false;
					} // if
				} // while

				return true;
			} // else
		} // else
	} // isPackage(String, boolean)

	private static String getRegex(final int len) {
		// The class allows ASCII letters, digits, underscore, space, hyphen and dot, repeated
		// exactly len times. For "my-proj 1" the pattern ends in {9,9}.
		return "[A-Za-z0-9\\_ \\-\\.]{" + len + "," + len + "}";
	}

	public static boolean isValidProjectNameString(final String projName) {

		if (isEmpty(projName)) {
			return false;
		}

		// String.matches requires the whole name to match, so a single disallowed character
		// anywhere, such as '/', makes the result false.
		final String regex = getRegex(projName.length());

		return projName.matches(regex);
	}

}
