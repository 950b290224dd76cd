/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): writes a project's .classpath. */
package com.bralatro.jumpdesktop.platform.core.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class EclipseClassPathUtil {

	/** Writes <projectDir>/.classpath: the source folder, the JRE container, the libraries and the output folder. */
	public static void updateEclipseClassPathFile(File projectDir, String sourcePath, String outputPath,
			List<String> libraries) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n");
		sb.append("\t<classpathentry kind=\"src\" path=\"").append(StringEscapeUtils.escapeXml(sourcePath)).append("\"/>\n");
		sb.append("\t<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>\n");
		if (libraries != null) {
			for (String library : libraries) {
				sb.append("\t<classpathentry kind=\"lib\" path=\"").append(StringEscapeUtils.escapeXml(library)).append("\"/>\n");
			}
		}
		sb.append("\t<classpathentry kind=\"output\" path=\"").append(StringEscapeUtils.escapeXml(outputPath)).append("\"/>\n");
		sb.append("</classpath>\n");
		try {
			FileUtils.writeStringToFile(new File(projectDir, ".classpath"), sb.toString(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write .classpath in " + projectDir, e);
		}
	}
}
