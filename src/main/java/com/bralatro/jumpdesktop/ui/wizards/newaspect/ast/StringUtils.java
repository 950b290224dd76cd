/*
 * Null-tolerant string helpers plus small formatting and identifier checks. empty and nonNull map
 * null to "", length maps it to 0, compareTo orders null before any non-null string and equals
 * treats two nulls as equal. wrap, truncate and prePadZero shape text, while isJavaIdentifier,
 * isValidCVSTagName and convertIntoJavaIdentifier test or rewrite names character by character.
 * All methods are static and keep no state.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.ast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Holds the 11 zeros that prePadZero copies from, which caps how much padding it can add.
     */
    private static final String ZEROS = "00000000000";

    public static String empty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    /**
     * Two nulls compare equal and a null sorts before any non-null string, so compareTo(null, "a")
     * is -1.
     */
    public static int compareTo(String s1, String s2) {
        if (s1 != null && s2 != null) {
            return s1.compareTo(s2);
        } else {
            if (s1 == null && s2 == null) {
                return 0;
            }
            if (s1 == null) {
                return -1;
            }
            return 1;
        }
    }

    public static boolean equals(String s1, String s2) {
        // The reference check covers both being null as well as the same object passed twice.
        if (s1 == s2) {
            return true;
        }

        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        }

        return false;
    }
    
	/**
	 * Strings no longer than lineLength come back unchanged; longer ones are cut into lines joined
	 * by newlines.
	 */
	public static String wrap(String src, int lineLength) 
	{
		if(src==null)
			return "";
		else if(src.length()>lineLength)
		{
			// The first alternative takes up to lineLength-1 characters ending in a non-space
			// followed by a hyphen, a space or the end, so lines break after words; the second
			// cuts a hard chunk of lineLength characters when no such break exists. For "hello
			// world foo" and 10 this yields "hello " and "world foo".
			Pattern wrapRE = Pattern.compile(".{0," + (lineLength - 1)+ "}(?:\\S(?:-| |$)|$)|.{1," + lineLength + "}");
			Matcher m = wrapRE.matcher(src);
			StringBuffer sb = new StringBuffer();
			while(m.find())
				sb.append(m.group()).append("\n");
			// trim removes the newline after the last line, including the one added for an empty
			// match at the very end.
			return sb.toString().trim();
		}
		else 
			return src;		
	}

    public static String truncate(String src, int limit) {
        return truncate(src, limit, false);
    }

    public static String truncate(String src, int limit, boolean elipses) {
        if (src == null) {
            return "";
        } else if (src.length() > limit) {
            // With ellipses the result is limit plus three characters long; truncate("abcdef", 3,
            // true) gives "abc...".
            return (elipses) ? src.substring(0, limit) + "..." : src.substring(0, limit);
        } else {
            return src;
        }
    }

    public static int length(String s) {
        if (s == null) {
            return 0;
        } else {
            return s.length();
        }
    }

    public static String nonNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callers must keep length - s.length() between 0 and 11; prePadZero(buf, "42", 5) appends
     * "00042".
     */
    public static void prePadZero(StringBuffer buf, String s, int length) {
        int numSpaces = length - s.length();
        buf.append(ZEROS.substring(0, numSpaces)); 
        buf.append(s); 
    }

    public static boolean isJavaIdentifier(String ident) {

        // An empty string is rejected here before any character is read.
        if (ident.length() == 0 || !Character.isJavaIdentifierStart(ident.charAt(0))) {
            return false;
        }

        for (int curChar = 1; curChar < ident.length(); curChar++) {
            if (!Character.isJavaIdentifierPart(ident.charAt(curChar))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts 1 to 45 characters: a letter first, then letters, digits, '-' or '_'.
     */
    public static boolean isValidCVSTagName(String name) {
        if (isEmpty(name)) {
            return false;
        }
        if (Character.getType(name.charAt(0)) != Character.UPPERCASE_LETTER
                && Character.getType(name.charAt(0)) != Character.LOWERCASE_LETTER) {
            return false;
        }
        for (int curChar = 1; curChar < name.length(); curChar++) {
            if (Character.getType(name.charAt(curChar)) != Character.UPPERCASE_LETTER
                    && Character.getType(name.charAt(curChar)) != Character.LOWERCASE_LETTER
                    && !Character.isDigit(name.charAt(curChar)) && !Character.valueOf('-').equals(name.charAt(curChar))
                    && !Character.valueOf('_').equals(name.charAt(curChar))) {
                return false;
            }
        }
        if (name.length() > 45) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty input comes back unchanged.
     */
    public static String convertIntoJavaIdentifier(String src) {
        if (isEmpty(src)) {
            return src;
        }

        int len = src.length();
        StringBuffer buf = new StringBuffer(len);
        int i;

        // Skip trailing characters that cannot be part of an identifier
        for (i = len - 1; i >= 0; i--) {
            if (Character.isJavaIdentifierPart(src.charAt(i))) {
                break;
            }
        }

        // Walking backwards with insert(0) keeps the original order while each character that
        // cannot appear in an identifier becomes '_'.
        for (; i >= 0; i--) {
            if (!Character.isJavaIdentifierPart(src.charAt(i))) {
                buf.insert(0, '_');
            } else {
                buf.insert(0, src.charAt(i));
            }
        }

        // For " my-var." the trailing '.' is skipped, the rest becomes "_my_var", and dropping
        // leading underscores returns "my_var"; input with no identifier characters at all returns
        // "".
        i = 0;
        len = buf.length();

        // Drop leading underscores
        for (; i < len; i++) {
            if (buf.charAt(i) != '_') {
                break;
            }
        }

        return buf.substring(i);
    }
}
