/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the starting contents of a new
 * jumplet project; the aspect engine <package>.aspects.AE_<class> has the pre-execute, execute and post-execute
 * methods the plug-in's JAL actions and aspect editor look up, and extends the SDK's JumpletAspectEngine. */
package com.bralatro.jumpdesktop.platform.core;

import com.bralatro.jal.util.PointcutFieldEnum;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletProject;

class JumpletProject implements IJumpletProject {

	private final String jumpletId;
	private final String friendlyName;
	private final byte type;
	private final String packageName;
	private final String mainClassName;

	JumpletProject(String jumpletId, String friendlyName, byte type, String packageName, String mainClassName) {
		this.jumpletId = jumpletId;
		this.friendlyName = friendlyName;
		this.type = type;
		this.packageName = packageName == null || packageName.length() == 0 ? "jumplet" : packageName;
		this.mainClassName = mainClassName == null || mainClassName.length() == 0 ? "Jumplet" : mainClassName;
	}

	public byte getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getMainClassName() {
		return mainClassName;
	}

	public String getMainClassContents() {
		return "package " + packageName + ";\n\n/** Jumplet " + jumpletId + ". */\npublic class " + mainClassName
				+ " {\n\n\tpublic void execute() {\n\t}\n}\n";
	}

	public String getAspectsPackageName() {
		return packageName + ".aspects";
	}

	public String getAspectEngineClassName() {
		return "AE_" + mainClassName;
	}

	/** The pointcut fields, as PointcutFieldEnum names them, are the engine's: Quick JAL inserts bare assignments to them. */
	public String getAspectEngineClassContents() {
		String body = " throws AdjustException {\n\t}\n";
		StringBuilder fields = new StringBuilder();
		for (PointcutFieldEnum f : PointcutFieldEnum.values())
			fields.append("\t").append(f.getPointcutDeclarationString()).append("\n");
		return "package " + getAspectsPackageName() + ";\n\nimport com.bralatro.jal.exceptions.AdjustException;\n"
				+ "import com.bralatro.jal.pointcut.IAdjustment;\nimport com.bralatro.jumpdesktop.platform.sdk.jumplets.JumpletAspectEngine;\n\n"
				+ "/** Aspects of jumplet " + jumpletId + ". */\npublic class " + getAspectEngineClassName() + " extends JumpletAspectEngine {\n\n"
				+ fields + "\n\tpublic void preExecute(IAdjustment adj)" + body
				+ "\n\tpublic void execute(IAdjustment adj)" + body + "\n\tpublic void postExecute(IAdjustment adj)" + body + "}\n";
	}

	/** The plug-in reads the manifest as <jumplet root>/<jumplet name>.tacx: the name is the friendly name. */
	public String getManifestFilename() {
		return friendlyName + ".tacx";
	}
}
