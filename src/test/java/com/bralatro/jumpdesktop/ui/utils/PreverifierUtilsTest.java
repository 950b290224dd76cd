/*
 * Runs preverify against a fake shell-script preverifier and checks that the result holds stdout,
 * then the 300000-byte stderr, then the exit code.
 */
package com.bralatro.jumpdesktop.ui.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The preverifier's output and errors, more than a pipe holds, collected in full. */
public class PreverifierUtilsTest {

	/**
	 * The time limit makes a preverify call that stalls on a full stream fail the test instead of
	 * hanging it.
	 */
	@Test(timeout = 60000)
	public void longErrorOutputIsCollected() throws Exception {
		File dir = Files.createTempDirectory("preverifier").toFile();
		File exec = new File(dir, "preverify.exe");
		// The script echoes to stdout only after all of stderr is written.
		Files.writeString(exec.toPath(), "#!/bin/sh\nhead -c 300000 /dev/zero | tr '\\0' e >&2\necho verified\nexit 3\n");
		exec.setExecutable(true);
		String output = new PreverifierUtils(dir, "lib.jar").preverify(new File(dir, "in"), new File(dir, "out"));
		assertTrue(output.startsWith("verified\n" + "e".repeat(300000)));
		assertTrue(output.endsWith("\nExit Value: 3"));
		exec.delete();
		dir.delete();
	}
}
