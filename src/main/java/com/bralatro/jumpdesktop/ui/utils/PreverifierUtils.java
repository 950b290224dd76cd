/*
 * Runs an external preverify executable over a directory of class files and returns everything it
 * printed, plus its exit code, as one string. The constructor fixes the directory holding the
 * executable and the class path. preverify picks an executable name from the search list and
 * builds the command line. It runs the command with that directory as working directory, drains
 * both output pipes, waits, and appends stderr and an "Exit Value: n" line.
 */
package com.bralatro.jumpdesktop.ui.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PreverifierUtils
{
	private File _preverifierDir = null;
	private String _classPathAsString = null;
	
	/**
	 * Order matters: getPreverifierExec takes the first name that exists in the preverifier
	 * directory.
	 */
	public static String[] PREVERIFIERS_TO_SEARCH_FOR = new String[] {
		"preverify1.1.exe",
		"preverify1.0.exe",
		"preverify.exe"
	};
	
	public PreverifierUtils(File preverifierDir, String classPathAsString)
	{
		_preverifierDir = preverifierDir;
		_classPathAsString = classPathAsString;
	}
	
    public static void main(String[] args) {
		
	}	
	
	public String preverify(
		File inputDir,
		File outputDir)
		throws IOException
	{
		StringBuilder output = new StringBuilder();
		
		String preverifyExec = getPreverifierExec();
		File preverifierDir = getPreverifierDir();
		
		// The class path and both directory paths are each wrapped in literal double quotes inside
		// their own array element.
		String[] cmdArray = {
			preverifierDir + File.separator + preverifyExec,
			"-nofinalize",
			"-nonative",
			"-classpath",
			"\"" + getClassPathAsString() + "\"",
			"-d",
			"\"" + outputDir.getAbsolutePath() + "\"",
			"\"" + inputDir.getAbsolutePath() + "\""
		};
		
        // The preverifier directory is also the working directory, and a null environment keeps
        // this process's environment.
        Process process =
        	Runtime.getRuntime().exec(
        			cmdArray,
        			null,
        			preverifierDir
        	);
        
        InputStream errorStream = process.getErrorStream();
        InputStream processOutput = process.getInputStream();
        
        BufferedInputStream bufferedErrorStream =
        	new BufferedInputStream(errorStream);
        
        BufferedInputStream bufferedOutput
        	= new BufferedInputStream(processOutput);
        
		// Standard error is read on a thread of its own while standard output is read here, before
		// the wait, so that neither pipe fills up and blocks the preverifier.
		ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
		Thread errorReader = new Thread(() -> {
			try {
				bufferedErrorStream.transferTo(errorOutput);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		errorReader.start();

		// Each stdout byte becomes one char, so byte 0x41 appends 'A'; the loop ends at read()
		// returning -1.
		int i =bufferedOutput.read();
		while (i >=0) {
			output.append((char) i);
			i =bufferedOutput.read();
		}

		// On interrupt the process is destroyed, but the code below still appends what was read.
		try {
			process.waitFor();
			errorReader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Delete our process
			if (process != null)
				process.destroy();
		}        
        
		// Stderr text is placed after all of stdout, not interleaved. The 0xff mask keeps bytes
		// unsigned, so byte -1 becomes char 255.
		for (byte b : errorOutput.toByteArray()) {
			output.append((char) (b & 0xff));
		}
        
		int exitValue = process.exitValue();
		output.append('\n').append("Exit Value: ").append(exitValue);
		
		return output.toString();
	}
	
	private String getClassPathAsString()
	{
		return _classPathAsString;
	}
	
	/**
	 * If none of the names exist, the loop leaves the last candidate in place, so "preverify.exe"
	 * is returned anyway. Null comes back only when the directory itself is null.
	 */
	private String getPreverifierExec()
	{
		File preverifierDir = getPreverifierDir();
		if (preverifierDir != null)
		{
			File preVerifier = null;
			for (String preVerify : PREVERIFIERS_TO_SEARCH_FOR)
			{
				preVerifier = new File(preverifierDir, preVerify);
				if (preVerifier.exists())
					break;
			}
			
			return preVerifier != null ? preVerifier.getName() : null;
		}
		
		return null;
	}

	private File getPreverifierDir()
	{
		return _preverifierDir;
	}
	 
}
