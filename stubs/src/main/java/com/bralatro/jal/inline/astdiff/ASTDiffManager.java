/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): compares a changed source with
 * its baseline, member by member, on the JDT DOM (inline JAL). */
package com.bralatro.jal.inline.astdiff;

import com.bralatro.jal.astpointcutimpl.ASTAdjustment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Visit the tree of the changed source with it; getDiffs then lists the changes, each on a node of
 * that tree. Method bodies are compared as trees, so layout and comments do not count. The baseline
 * text is not needed beyond its tree.
 */
public class ASTDiffManager extends ASTVisitor {
	private final String _currentSrc;
	private final Map<String, ASTNode> _baseline = new HashMap<String, ASTNode>();
	private final Set<String> _baselineImports = new HashSet<String>();
	private final List<IDiff> _diffs = new ArrayList<IDiff>();
	private String _firstClass;

	public ASTDiffManager(CompilationUnit baselineAST, String currentSrc, String baselineSrc) {
		_currentSrc = currentSrc;
		baselineAST.accept(new ASTVisitor() {
			@Override
			public boolean visit(ImportDeclaration node) {
				_baselineImports.add(importName(node));
				return false;
			}

			@Override
			public boolean visit(TypeDeclaration node) {
				_baseline.put(typeName(node), node);
				return true;
			}

			@Override
			public boolean visit(EnumDeclaration node) {
				_baseline.put(typeName(node), node);
				return true;
			}

			@Override
			public boolean visit(MethodDeclaration node) {
				_baseline.put(key(node), node);
				return false;
			}

			@Override
			public boolean visit(FieldDeclaration node) {
				for (Object f : node.fragments()) {
					_baseline.put(typeName(node.getParent()) + "#" + ((VariableDeclarationFragment) f).getName().getIdentifier(), node);
				}
				return false;
			}
		});
	}

	public List<IDiff> getDiffs() {
		return _diffs;
	}

	private static String importName(ImportDeclaration node) {
		return (node.isStatic() ? "static " : "") + node.getName().getFullyQualifiedName() + (node.isOnDemand() ? ".*" : "");
	}

	/** "a.b.Outer$Inner"; anonymous classes count as their enclosing named type. */
	private static String typeName(ASTNode type) {
		String name = null;
		ASTNode n = type;
		for (; n != null && !(n instanceof CompilationUnit); n = n.getParent()) {
			if (n instanceof AbstractTypeDeclaration) {
				String id = ((AbstractTypeDeclaration) n).getName().getIdentifier();
				name = name == null ? id : id + "$" + name;
			}
		}
		CompilationUnit cu = (CompilationUnit) n;
		if (cu != null && cu.getPackage() != null) name = cu.getPackage().getName().getFullyQualifiedName() + "." + name;
		return name;
	}

	private static String key(MethodDeclaration md) {
		return typeName(md.getParent()) + "#" + md.getName().getIdentifier() + "(" + ASTAdjustment.paramTypes(md) + ")";
	}

	private String text(ASTNode n) {
		return _currentSrc.substring(n.getStartPosition(), n.getStartPosition() + n.getLength());
	}

	@Override
	public boolean visit(ImportDeclaration node) {
		if (!_baselineImports.contains(importName(node)) && !node.isStatic()) {
			_diffs.add(new Diff(IDiff.Kind.ADDED_IMPORT, node, null, null, importName(node)));
		}
		return false;
	}

	@Override
	public boolean visit(TypeDeclaration node) {
		return visitType(node);
	}

	@Override
	public boolean visit(EnumDeclaration node) {
		return visitType(node);
	}

	private boolean visitType(AbstractTypeDeclaration node) {
		if (_firstClass == null) _firstClass = typeName(node);
		if (_baseline.containsKey(typeName(node))) return true;
		if (node.getParent() instanceof AbstractTypeDeclaration && _baseline.containsKey(typeName(node.getParent()))) {
			_diffs.add(new Diff(IDiff.Kind.ADDED_MEMBER, node, typeName(node.getParent()), null, text(node)));
		}
		return false;
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		String cls = typeName(node.getParent());
		if (!_baseline.containsKey(cls)) return false;
		for (Object f : node.fragments()) {
			if (!_baseline.containsKey(cls + "#" + ((VariableDeclarationFragment) f).getName().getIdentifier())) {
				_diffs.add(new Diff(IDiff.Kind.ADDED_FIELD, node, cls, null, text(node)));
				break;
			}
		}
		return false;
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		String cls = typeName(node.getParent());
		if (!(node.getParent() instanceof AbstractTypeDeclaration) || !_baseline.containsKey(cls)) return false;
		MethodDeclaration base = (MethodDeclaration) _baseline.get(key(node));
		if (base == null) {
			_diffs.add(new Diff(IDiff.Kind.ADDED_MEMBER, node, cls, null, text(node)));
		} else if (node.getBody() != null && base.getBody() != null && !node.getBody().subtreeMatch(new ASTMatcher(), base.getBody())) {
			Block body = node.getBody();
			String inside = _currentSrc.substring(body.getStartPosition() + 1, body.getStartPosition() + body.getLength() - 1);
			_diffs.add(new Diff(IDiff.Kind.CHANGED_METHOD, node, cls, ASTAdjustment.signature(base), inside.trim()));
		}
		return false;
	}

	/** The class the imports of the source belong to. */
	String firstClass() {
		return _firstClass;
	}

	private class Diff implements IDiff {
		private final Kind _kind;
		private final ASTNode _node;
		private final String _class;
		private final String _signature;
		private final String _text;

		Diff(Kind kind, ASTNode node, String className, String signature, String text) {
			_kind = kind;
			_node = node;
			_class = className;
			_signature = signature;
			_text = text;
		}

		public Kind getKind() {
			return _kind;
		}

		public ASTNode getNode() {
			return _node;
		}

		public String getClassName() {
			return _class != null ? _class : firstClass();
		}

		public String getMethodSignature() {
			return _signature;
		}

		public String getText() {
			return _text;
		}
	}
}
