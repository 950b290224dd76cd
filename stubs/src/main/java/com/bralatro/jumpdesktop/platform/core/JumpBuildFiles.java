/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): writes the Ant files that build
 * a target: the reference sources are copied into weaved-src/ and its resources into jump.context/resourceContext/
 * (what a lateral jump takes as the new reference's resources), the sources compiled into ant/classes/ where
 * they compile, then all packed into dist/<name>.jar (its manifest: the suite's attributes of the reference JAD)
 * with a dist/<name>.jad made from the reference JAD and the JAR's size. No jumplets are applied: the build
 * engine stand-in applies none. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;

class JumpBuildFiles {

	static final String CLEAN_JUMPLET_FILE = "build-clean-jumplet.xml";
	static final String RESOURCE_CONTEXT = "jump.context/resourceContext";

	static void writeJumpBuildFile(JumpPlatform platform, ITargetBuild target, JumpType type, Map<String, String> properties) {
		IReferenceSource source = target.getReferenceVersion().getReferenceSource();
		String jad = target.getJadFileName();
		String jar = jad.substring(0, jad.length() - ".jad".length()) + ".jar";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project name=\"jump-").append(attr(target.getId()))
				.append("\" default=\"jump\">\n");
		sb.append("\t<property name=\"jump.type\" value=\"").append(type).append("\"/>\n");
		appendProperties(sb, properties);
		sb.append("\t<property name=\"weaved.dir\" location=\"").append(attr(target.getWeavedSourceDirectory().getAbsolutePath())).append("\"/>\n");
		sb.append("\t<property name=\"dist.dir\" location=\"").append(attr(target.getDistDirectory().getAbsolutePath())).append("\"/>\n");
		sb.append("\t<property name=\"classes.dir\" location=\"").append(attr(new File(target.getAntDirectory(), "classes").getAbsolutePath())).append("\"/>\n");
		sb.append("\t<property name=\"resources.dir\" location=\"").append(attr(new File(target.getRootDirectory(), RESOURCE_CONTEXT).getAbsolutePath())).append("\"/>\n");
		sb.append("\t<target name=\"jump\">\n\t\t<mkdir dir=\"${weaved.dir}\"/>\n\t\t<mkdir dir=\"${dist.dir}\"/>\n\t\t<mkdir dir=\"${resources.dir}\"/>\n");
		if (source != null) {
			for (File dir : source.getSourceDirectories()) {
				if (dir != null && dir.isDirectory() && !dir.equals(target.getWeavedSourceDirectory())) {
					sb.append("\t\t<copy todir=\"${weaved.dir}\" overwrite=\"true\"><fileset dir=\"").append(attr(dir.getAbsolutePath()))
							.append("\"/></copy>\n");
				}
			}
		}
		// the weaved source compiled against the reference project's class path (a MIDlet needs the WTK's API jars there)
		StringBuilder classpath = new StringBuilder();
		for (File entry : target.getBuildClassPathEntries()) {
			classpath.append(classpath.length() > 0 ? File.pathSeparator : "").append(entry.getAbsolutePath());
		}
		sb.append("\t\t<mkdir dir=\"${classes.dir}\"/>\n\t\t<javac srcdir=\"${weaved.dir}\" destdir=\"${classes.dir}\" classpath=\"")
				.append(attr(classpath.toString())).append("\" includeantruntime=\"false\" failonerror=\"false\" nowarn=\"true\"/>\n");
		File refJad = source == null ? null : source.getJadFile();
		if (refJad == null || !refJad.isFile()) {
			refJad = platform.getJumpPlatformResourceManager().getJadFileTemplate();
		}
		File res = source == null ? null : source.getResourceDirectory();
		if (res != null && res.isDirectory() && source.getSourceDirectories().length > 0
				&& !res.equals(source.getReferenceSourceRootDirectory())) {
			sb.append("\t\t<copy todir=\"${resources.dir}\" overwrite=\"true\"><fileset dir=\"").append(attr(res.getAbsolutePath()))
					.append("\"/></copy>\n");
		}
		sb.append("\t\t<jar destfile=\"${dist.dir}/").append(attr(jar)).append("\">\n\t\t\t<manifest>\n");
		try {
			// the MIDlet suite's attributes of the reference JAD, as a suite's manifest carries them
			for (String line : FileUtils.readLines(refJad, "UTF-8")) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.matches("(MIDlet-|MicroEdition-).*") && !line.startsWith("MIDlet-Jar-")) {
					sb.append("\t\t\t\t<attribute name=\"").append(attr(line.substring(0, colon).trim())).append("\" value=\"")
							.append(attr(line.substring(colon + 1).trim())).append("\"/>\n");
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + refJad, e);
		}
		sb.append("\t\t\t</manifest>\n\t\t\t<fileset dir=\"${weaved.dir}\" excludes=\".project,.classpath,.settings/**,bin/**\"/>\n")
				.append("\t\t\t<fileset dir=\"${classes.dir}\"/>\n");
		sb.append("\t\t\t<fileset dir=\"${resources.dir}\"/>\n");
		sb.append("\t\t</jar>\n\t\t<length file=\"${dist.dir}/").append(attr(jar)).append("\" property=\"jar.size\"/>\n");
		sb.append("\t\t<copy file=\"").append(attr(refJad.getAbsolutePath())).append("\" tofile=\"${dist.dir}/").append(attr(jad))
				.append("\" overwrite=\"true\"/>\n");
		sb.append("\t\t<replaceregexp file=\"${dist.dir}/").append(attr(jad))
				.append("\" match=\"^MIDlet-Jar-Size:.*$\" replace=\"\" byline=\"true\"/>\n");
		// the size is appended, so that a reference JAD without it gets it too
		sb.append("\t\t<echo file=\"${dist.dir}/").append(attr(jad))
				.append("\" append=\"true\" message=\"${line.separator}MIDlet-Jar-Size: ${jar.size}${line.separator}\"/>\n");
		sb.append("\t\t<replaceregexp file=\"${dist.dir}/").append(attr(jad)).append("\" match=\"^MIDlet-Jar-URL:.*$\" replace=\"MIDlet-Jar-URL: ")
				.append(attr(jar)).append("\" byline=\"true\"/>\n");
		sb.append("\t</target>\n</project>\n");
		write(target.getJumpBuildFile(), sb);
	}

	/** Restores the weaved source the jumplet changed by copying the reference sources over it again. */
	static void writeCleanJumpletBuildFile(JumpPlatform platform, ITargetBuild target, Map<String, String> properties,
			String jumpletId) {
		IReferenceSource source = target.getReferenceVersion().getReferenceSource();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project name=\"clean-jumplet\" default=\"clean\">\n");
		sb.append("\t<property name=\"jumplet.id\" value=\"").append(attr(jumpletId)).append("\"/>\n");
		appendProperties(sb, properties);
		sb.append("\t<target name=\"clean\">\n");
		if (source != null) {
			for (File dir : source.getSourceDirectories()) {
				if (dir != null && dir.isDirectory() && !dir.equals(target.getWeavedSourceDirectory())) {
					sb.append("\t\t<copy todir=\"").append(attr(target.getWeavedSourceDirectory().getAbsolutePath()))
							.append("\" overwrite=\"true\"><fileset dir=\"").append(attr(dir.getAbsolutePath())).append("\"/></copy>\n");
				}
			}
		}
		sb.append("\t</target>\n</project>\n");
		write(new File(target.getAntDirectory(), CLEAN_JUMPLET_FILE), sb);
	}

	private static void appendProperties(StringBuilder sb, Map<String, String> properties) {
		if (properties != null) {
			for (Map.Entry<String, String> e : properties.entrySet()) {
				sb.append("\t<property name=\"").append(attr(e.getKey())).append("\" value=\"").append(attr(e.getValue())).append("\"/>\n");
			}
		}
	}

	private static String attr(String s) {
		return StringEscapeUtils.escapeXml(s == null ? "" : s);
	}

	private static void write(File file, StringBuilder content) {
		try {
			FileUtils.writeStringToFile(file, content.toString(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}
}
