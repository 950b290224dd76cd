/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the source folder of the engine. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IProjectPointcut;

import java.io.File;

public class ProjectPointcut implements IProjectPointcut {
	private final ASTAdjustment _adj;

	ProjectPointcut(ASTAdjustment adj) {
		_adj = adj;
	}

	public void addClass(String packagePath, String className) throws AdjustException {
		String path = packagePath == null ? "" : packagePath.replace('\\', '/').replaceAll("^/+|/+$", "");
		File file = new File(new File(_adj.getSourceRoot(), path), className + ".java");
		if (file.exists()) throw new AdjustException("Class exists: " + file);
		String pkg = path.replace('/', '.');
		String src = (pkg.length() > 0 ? "package " + pkg + ";\n\n" : "") + "public class " + className + " {\n}\n";
		_adj.addUnit(pkg.length() > 0 ? pkg + "." + className : className, file, src);
	}
}
