/* Missing own class of the plug-in: colours Java source in a StyledText: keywords, strings and
 * character literals, line comments, and the block comments found by parseBlockComments. */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class JavaLineStyler implements LineStyleListener {
	/**
	 * Split on single spaces into a set, so a word counts only when the whole identifier matches:
	 * "int" is a keyword, "interval" is not.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("abstract boolean break byte case catch "
			+ "char class continue default do double else extends false final finally float for if implements import "
			+ "instanceof int interface long native new null package private protected public return short static "
			+ "super switch synchronized this throw throws true try void volatile while").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$

	/** Start and end offsets (exclusive) of the block comments of the text. */
	private final List<int[]> _blockComments = new ArrayList<int[]>();

	public JavaLineStyler() {
	}

	/**
	 * lineGetStyle only reads the offsets stored here, so this must run on the whole text before
	 * lines are styled; after the text changes, the offsets are stale until it runs again.
	 */
	public void parseBlockComments(String text) {
		_blockComments.clear();
		int start = text.indexOf("/*"); //$NON-NLS-1$
		while (start >= 0) {
			int end = text.indexOf("*/", start + 2); //$NON-NLS-1$
			end = end < 0 ? text.length() : end + 2;
			_blockComments.add(new int[] { start, end });
			start = text.indexOf("/*", end); //$NON-NLS-1$
		}
	}

	public void lineGetStyle(LineStyleEvent event) {
		Display display = Display.getDefault();
		Color comment = display.getSystemColor(SWT.COLOR_DARK_GREEN);
		Color keyword = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		Color string = display.getSystemColor(SWT.COLOR_DARK_BLUE);
		List<StyleRange> styles = new ArrayList<StyleRange>();
		String line = event.lineText;
		int lineEnd = event.lineOffset + line.length();
		for (int[] block : _blockComments) {
			// This checks whether the comment overlaps the line, and the range is clipped to the
			// line, so a comment over several lines gets one range on each; e.g. comment 2..9 on a
			// line from 5 to 20 gives start 5, length 4.
			if (block[0] < lineEnd && block[1] > event.lineOffset) {
				int start = Math.max(block[0], event.lineOffset);
				styles.add(new StyleRange(start, Math.min(block[1], lineEnd) - start, comment, null));
			}
		}
		int i = 0;
		while (i < line.length()) {
			int offset = event.lineOffset + i;
			char c = line.charAt(i);
			// Characters inside a block comment are skipped one at a time, so no keyword or string
			// range is laid over the comment colour.
			if (inBlockComment(offset)) {
				i++;
			} else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
				// A line comment runs to the end of the line and ends the scan; a "//" inside a
				// string never gets here because the string branch consumes it.
				styles.add(new StyleRange(offset, line.length() - i, comment, null));
				break;
			} else if (c == '"' || c == '\'') {
				int end = i + 1;
				while (end < line.length() && line.charAt(end) != c) {
					// A backslash skips the next character, so an escaped quote does not end the
					// literal; e.g. the line "a\"b" (with its outer quotes) stops at 5 and gives
					// length 6.
					end += line.charAt(end) == '\\' ? 2 : 1;
				}
				// The min caps an end that a trailing backslash pushed past the line, and an
				// unclosed literal then runs to the line's end.
				end = Math.min(end + 1, line.length());
				styles.add(new StyleRange(offset, end - i, string, null));
				i = end;
			} else if (Character.isJavaIdentifierStart(c)) {
				int end = i + 1;
				while (end < line.length() && Character.isJavaIdentifierPart(line.charAt(end))) {
					end++;
				}
				// Identifiers are consumed whole even when they are not keywords, so "new" inside
				// "newValue" is not coloured.
				if (KEYWORDS.contains(line.substring(i, end))) {
					styles.add(new StyleRange(offset, end - i, keyword, null, SWT.BOLD));
				}
				i = end;
			} else {
				i++;
			}
		}
		// Block comment ranges were added before the scanned ones, so the list is sorted by start
		// offset, the order in which StyledText takes line styles.
		styles.sort((a, b) -> a.start - b.start);
		event.styles = styles.toArray(new StyleRange[styles.size()]);
	}

	/**
	 * A linear search over all comments, done for every character that the line scan reaches.
	 */
	private boolean inBlockComment(int offset) {
		for (int[] block : _blockComments) {
			if (offset >= block[0] && offset < block[1]) {
				return true;
			}
		}
		return false;
	}
}
