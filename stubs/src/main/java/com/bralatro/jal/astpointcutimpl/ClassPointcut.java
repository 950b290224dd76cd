/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a class. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IClassPointcut;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class ClassPointcut extends ASTPointcut implements IClassPointcut {

	ClassPointcut(ASTAdjustment adj, final String className) {
		super(adj, className, null);
	}

	private AbstractTypeDeclaration type() throws AdjustException {
		return _adj.type(_className);
	}

	/** Reads the class again from disk unless it has unsaved changes. */
	public void loadEngine() {
		_adj.reload(_className);
	}

	/** The field declarations of the class, and of its member types when nested is set. */
	public FieldDeclaration[] getFieldNodes(boolean nested) throws AdjustException {
		List<FieldDeclaration> result = new ArrayList<FieldDeclaration>();
		addFields(type(), nested, result);
		return result.toArray(new FieldDeclaration[result.size()]);
	}

	private void addFields(AbstractTypeDeclaration type, boolean nested, List<FieldDeclaration> result) {
		for (Object o : type.bodyDeclarations()) {
			if (o instanceof FieldDeclaration) result.add((FieldDeclaration) o);
			else if (nested && o instanceof AbstractTypeDeclaration) addFields((AbstractTypeDeclaration) o, true, result);
		}
	}

	/** Parses member declarations; null when the text holds none. */
	private static List<?> members(String code) {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_CLASS_BODY_DECLARATIONS);
		parser.setSource(code.toCharArray());
		ASTNode n = parser.createAST(null);
		return n instanceof TypeDeclaration ? ((TypeDeclaration) n).bodyDeclarations() : null;
	}

	private int bodyStart(AbstractTypeDeclaration type) throws AdjustException {
		ASTNode name = type.getName();
		return unit().src.indexOf('{', name.getStartPosition() + name.getLength()) + 1;
	}

	private int bodyEnd(AbstractTypeDeclaration type) {
		return type.getStartPosition() + type.getLength() - 1;
	}

	public void addField(String declaration) throws AdjustException {
		AbstractTypeDeclaration type = type();
		List<?> decls = members(declaration);
		if (decls != null && !decls.isEmpty() && decls.get(0) instanceof FieldDeclaration) {
			String name = ((VariableDeclarationFragment) ((FieldDeclaration) decls.get(0)).fragments().get(0)).getName().getIdentifier();
			for (Object o : type.bodyDeclarations()) {
				if (!(o instanceof FieldDeclaration)) continue;
				for (Object f : ((FieldDeclaration) o).fragments()) {
					if (((VariableDeclarationFragment) f).getName().getIdentifier().equals(name)) {
						ASTNode old = (ASTNode) o;
						unit().edit(old.getStartPosition(), old.getLength(), declaration.trim());
						return;
					}
				}
			}
		}
		unit().edit(bodyStart(type), 0, "\n" + declaration.trim() + "\n");
	}

	public void addImport(String name) throws AdjustException {
		CompilationUnit cu = unit().ast();
		for (Object o : cu.imports()) {
			if (((ImportDeclaration) o).getName().getFullyQualifiedName().equals(name)) return;
		}
		int at = 0;
		if (!cu.imports().isEmpty()) {
			ASTNode last = (ASTNode) cu.imports().get(cu.imports().size() - 1);
			at = last.getStartPosition() + last.getLength();
		} else if (cu.getPackage() != null) {
			at = cu.getPackage().getStartPosition() + cu.getPackage().getLength();
		}
		unit().edit(at, 0, "\nimport " + name + ";\n");
	}

	public void addMethod(String code) throws AdjustException {
		AbstractTypeDeclaration type = type();
		List<?> decls = members(code);
		if (decls != null && !decls.isEmpty() && decls.get(0) instanceof MethodDeclaration) {
			MethodDeclaration m = (MethodDeclaration) decls.get(0);
			for (Object o : type.bodyDeclarations()) {
				if (o instanceof MethodDeclaration && ((MethodDeclaration) o).getName().getIdentifier().equals(m.getName().getIdentifier())
						&& ASTAdjustment.paramTypes((MethodDeclaration) o).equals(ASTAdjustment.paramTypes(m))) {
					ASTNode old = (ASTNode) o;
					unit().edit(old.getStartPosition(), old.getLength(), code.trim());
					return;
				}
			}
		}
		unit().edit(bodyEnd(type), 0, "\n" + code.trim() + "\n");
	}
}
