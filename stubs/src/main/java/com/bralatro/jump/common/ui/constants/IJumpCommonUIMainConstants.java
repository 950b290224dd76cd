/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.constants): resource
 * property keys, Eclipse descriptor file names, colours and push-subscription keys shared by the
 * Jump UI plug-ins. Values chosen by the stand-in. */
package com.bralatro.jump.common.ui.constants;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface IJumpCommonUIMainConstants {
	String QUALIFIER = "com.bralatro.jump.common.ui";

	// session property keys
	QualifiedName SPK_JUMPLET_PROJECT = new QualifiedName(QUALIFIER, "jumpletProject");
	QualifiedName SPK_PROJECT_TO_TARGET = new QualifiedName(QUALIFIER, "projectToTarget");
	QualifiedName SPK_REFERENCE_SOURCE = new QualifiedName(QUALIFIER, "referenceSource");
	QualifiedName SPK_RELATED_PROJECTS = new QualifiedName(QUALIFIER, "relatedProjects");
	QualifiedName SPK_UNRESOLVED_PROJECT_WARNED = new QualifiedName(QUALIFIER, "unresolvedProjectWarned");

	// persistent property keys and values
	QualifiedName PPK_DEFAULT_REFERENCE_LABEL = new QualifiedName(QUALIFIER, "defaultReferenceLabel");
	QualifiedName PPK_JUMP_CONFIG_TARGET_TYPE = new QualifiedName(QUALIFIER, "jumpConfigTargetType");
	QualifiedName PPK_POLISH_JUMP_PROJECT = new QualifiedName(QUALIFIER, "polishJumpProject");
	String PPV_TRUE = "true";

	// descriptor files, relative to a project (or folder) root
	IPath PROJECT_DESCRIPTOR_PATH = new Path(".project");
	IPath CLASSPATH_DESCRIPTOR_PATH = new Path(".classpath");
	IPath ECLIPSE_ME_DESCRIPTOR_PATH = new Path(".eclipseme");
	IPath JUMP_PROJECT_DESCRIPTOR_PATH = new Path(".jumpproject");

	/** Five colours: preference defaults "jumpdesktop.color0".."color4"; [4] is the highlight. */
	RGB[] DEFAULT_COLORS = new RGB[] {
			new RGB(255, 255, 255), new RGB(230, 240, 255), new RGB(230, 255, 230),
			new RGB(255, 245, 220), new RGB(255, 250, 205) };

	Color ERROR_BACKGROUND_COLOR = new Color(255, 200, 200);

	/** Keys of a push subscription entry: application, reference device id, target device id,
	 * target device name, target friendly name. */
	String[] PUSH_SUBSCRIPTION_COLUMN_KEYS = new String[] {
			"application", "referenceDeviceId", "targetDeviceId", "targetDeviceName", "targetFriendlyName" };
}
