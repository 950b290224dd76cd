/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): file helpers. */
package com.bralatro.eclipse.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileUtils {
	public static byte[] loadFileAsBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Writes text in the platform encoding, replacing the file. */
	public static void writeTextFile(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(Charset.defaultCharset()));
	}
}
