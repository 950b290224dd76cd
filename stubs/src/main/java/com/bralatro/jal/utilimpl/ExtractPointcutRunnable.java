/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): finds the pointcuts at a
 * selection of a Java source (Visual JAL, Quick JAL). */
package com.bralatro.jal.utilimpl;

import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.model.PointcutDetails;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Pointcuts come most specific first: the method calls, instance creations and local variable
 * declarations inside the selection (or the innermost one around it), then the enclosing block,
 * method and class. Each pointcut is a JAL statement such as
 * mcpc = adj.getMethodCallPointcut("a.B", "public void run()", "show", "2"), with its type name
 * ("MethodCallPointcut") and details at the same index.
 */
public class ExtractPointcutRunnable implements Runnable {
	private static final String ANCHOR_CALL = "_JAL_";

	private final CompilationUnit _root;
	private final int _offset;
	private final int _length;
	private String _error;
	private final ArrayList<String> _pointcuts = new ArrayList<String>();
	private final ArrayList<String> _pointcutTypes = new ArrayList<String>();
	private final ArrayList<PointcutDetails> _details = new ArrayList<PointcutDetails>();

	public ExtractPointcutRunnable(CompilationUnit root, int offset, int length) {
		_root = root;
		_offset = offset;
		_length = length;
	}

	/** A message key of ExtractPointcutsAction, or null. */
	public String getError() {
		return _error;
	}

	public ArrayList<String> getPointcuts() {
		return _pointcuts;
	}

	public ArrayList<String> getPointcutTypes() {
		return _pointcutTypes;
	}

	public ArrayList<PointcutDetails> getPointcutsDetails() {
		return _details;
	}

	public void run() {
		_pointcuts.clear();
		_pointcutTypes.clear();
		_details.clear();
		_error = null;
		ASTNode covering = _root == null ? null : NodeFinder.find(_root, _offset, Math.max(_length, 0));
		if (covering == null) {
			_error = "noPoincutsSelected.error";
			return;
		}
		List<ASTNode> inner = new ArrayList<ASTNode>();
		final int end = _offset + _length;
		for (ASTNode n : ASTAdjustment.collect(covering, new ASTAdjustment.NodeFilter() {
			public boolean accept(ASTNode n) {
				return isJoinpoint(n) && n.getStartPosition() >= _offset && n.getStartPosition() + n.getLength() <= end;
			}
		})) {
			inner.add(n);
		}
		if (inner.isEmpty()) {
			for (ASTNode n = covering; n != null; n = n.getParent()) {
				if (isJoinpoint(n)) {
					inner.add(n);
					break;
				}
			}
		}
		for (ASTNode n : inner) add(n);
		for (ASTNode n = covering; n != null; n = n.getParent()) {
			if (n instanceof Block && method(n) != null) {
				add(n);
				break;
			}
		}
		MethodDeclaration md = method(covering);
		if (md != null) add(md);
		AbstractTypeDeclaration type = type(covering);
		if (type != null) add(type);
		if (_pointcuts.isEmpty()) _error = "noPoincutsSelected.error";
	}

	private static boolean isJoinpoint(ASTNode n) {
		if (n instanceof MethodInvocation) return !((MethodInvocation) n).getName().getIdentifier().equals(ANCHOR_CALL);
		return n instanceof SuperMethodInvocation || n instanceof ClassInstanceCreation || n instanceof VariableDeclarationStatement;
	}

	private static MethodDeclaration method(ASTNode n) {
		for (; n != null; n = n.getParent()) {
			if (n instanceof MethodDeclaration) return (MethodDeclaration) n;
			if (n instanceof AbstractTypeDeclaration) return null;
		}
		return null;
	}

	private static AbstractTypeDeclaration type(ASTNode n) {
		for (; n != null; n = n.getParent()) {
			if (n instanceof AbstractTypeDeclaration) return (AbstractTypeDeclaration) n;
		}
		return null;
	}

	/** "a.b.Outer$Inner" */
	static String className(AbstractTypeDeclaration type) {
		String name = type.getName().getIdentifier();
		ASTNode n = type.getParent();
		for (; n != null && !(n instanceof CompilationUnit); n = n.getParent()) {
			if (n instanceof AbstractTypeDeclaration) name = ((AbstractTypeDeclaration) n).getName().getIdentifier() + "$" + name;
		}
		CompilationUnit cu = (CompilationUnit) n;
		if (cu != null && cu.getPackage() != null) name = cu.getPackage().getName().getFullyQualifiedName() + "." + name;
		return name;
	}

	private static String quote(String s) {
		return "\"" + JALUtils.processParts(new String[] { s }, true) + "\"";
	}

	private void add(ASTNode n) {
		AbstractTypeDeclaration type = type(n instanceof AbstractTypeDeclaration ? n.getParent() : n);
		if (n instanceof AbstractTypeDeclaration) type = (AbstractTypeDeclaration) n;
		if (type == null) return;
		String cls = className(type);
		MethodDeclaration md = n instanceof MethodDeclaration ? (MethodDeclaration) n : method(n);
		String mName = "", mParams = "", mReturn = "", sig = "";
		PointcutDetails d;
		if (md != null && !(n instanceof AbstractTypeDeclaration)) {
			mName = md.getName().getIdentifier();
			mParams = ASTAdjustment.paramList(md);
			mReturn = md.isConstructor() || md.getReturnType2() == null ? "" : md.getReturnType2().toString();
			sig = ASTAdjustment.signature(md);
		}
		String kind = null, entity = "", pcType, call;
		if (n instanceof AbstractTypeDeclaration) {
			pcType = "ClassPointcut";
			call = "cpc = adj.getClassPointcut(" + quote(cls) + ")";
		} else if (n instanceof MethodDeclaration) {
			pcType = "MethodPointcut";
			call = "mpc = adj.getMethodPointcut(" + quote(cls) + ", " + quote(sig) + ")";
		} else if (n instanceof Block) {
			kind = "block";
			pcType = "BlockPointcut";
			call = "bpc = adj.getBlockPointcut(" + quote(cls) + ", " + quote(sig) + ", ";
		} else if (n instanceof ClassInstanceCreation) {
			kind = "new";
			entity = ((ClassInstanceCreation) n).getType().toString().replaceAll("<.*", "");
			pcType = "NewCallPointcut";
			call = "ncpc = adj.getNewCallPointcut(" + quote(cls) + ", " + quote(sig) + ", " + quote(entity) + ", ";
		} else if (n instanceof VariableDeclarationStatement) {
			kind = "local";
			entity = ((VariableDeclarationFragment) ((VariableDeclarationStatement) n).fragments().get(0)).getName().getIdentifier();
			pcType = "LocalVariableDeclarationPointcut";
			call = "lvpc = adj.getLocalDeclarationPointcut(" + quote(cls) + ", " + quote(sig) + ", " + quote(entity) + ", ";
		} else {
			kind = "call";
			entity = n instanceof MethodInvocation ? ((MethodInvocation) n).getName().getIdentifier() : ((SuperMethodInvocation) n).getName().getIdentifier();
			pcType = "MethodCallPointcut";
			call = "mcpc = adj.getMethodCallPointcut(" + quote(cls) + ", " + quote(sig) + ", " + quote(entity) + ", ";
		}
		String occurrences = "";
		d = new PointcutDetails(cls, mName, mParams, mReturn, entity, n.getStartPosition(), n.getLength(), occurrences);
		if (kind != null) {
			if (md == null || md.getBody() == null) return;
			List<ASTNode> same = ASTAdjustment.collect(md.getBody(), ASTAdjustment.filter(kind, entity));
			d.setOccurrences(String.valueOf(same.indexOf(n) + 1));
			call += quote(d.getOccurrences()) + ")";
			addAnchors(d, md, same, n);
		}
		if (md != null) {
			for (Object p : md.parameters()) d.getParamDetails().add(p.toString());
		}
		List<?> args = n instanceof MethodInvocation ? ((MethodInvocation) n).arguments()
				: n instanceof SuperMethodInvocation ? ((SuperMethodInvocation) n).arguments()
				: n instanceof ClassInstanceCreation ? ((ClassInstanceCreation) n).arguments() : null;
		if (args != null) {
			StringBuilder sb = new StringBuilder();
			for (Object a : args) {
				d.getArgsDetails().add(a.toString());
				sb.append(sb.length() > 0 ? ", " : "").append(a);
			}
			d.setPointcutArgs(sb.toString());
			d.setPointcutEntityListPosition(args.size());
		} else if (n instanceof VariableDeclarationStatement) {
			d.setPointcutEntityListPosition(((VariableDeclarationStatement) n).fragments().size());
		}
		if (_pointcuts.contains(call)) return;
		_pointcuts.add(call);
		_pointcutTypes.add(pcType);
		_details.add(d);
	}

	/** For each anchor statement _JAL_("__:name") before the node, its occurrence counted from there. */
	private static void addAnchors(PointcutDetails d, MethodDeclaration md, List<ASTNode> same, ASTNode n) {
		for (ASTNode a : ASTAdjustment.collect(md.getBody(), new ASTAdjustment.NodeFilter() {
			public boolean accept(ASTNode x) {
				return x instanceof ExpressionStatement && ((ExpressionStatement) x).getExpression() instanceof MethodInvocation
						&& ((MethodInvocation) ((ExpressionStatement) x).getExpression()).getName().getIdentifier().equals(ANCHOR_CALL);
			}
		})) {
			if (a.getStartPosition() > n.getStartPosition()) continue;
			List<?> args = ((MethodInvocation) ((ExpressionStatement) a).getExpression()).arguments();
			if (args.isEmpty() || !(args.get(0) instanceof StringLiteral)) continue;
			String name = ((StringLiteral) args.get(0)).getLiteralValue().replaceFirst("^__:", "");
			int count = 0;
			for (ASTNode s : same) {
				if (s.getStartPosition() > a.getStartPosition()) count++;
				if (s == n) break;
			}
			d.getAnchorNames().put(name, String.valueOf(count));
		}
	}
}
