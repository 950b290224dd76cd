/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the source adjustment engine
 * on the JDT DOM. Sources are held as text per top-level class; each change is a text edit and the unit
 * is parsed again when next looked at, so pointcuts always find their nodes in the current text. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IAdjustment;
import com.bralatro.jal.pointcut.IBlockPointcut;
import com.bralatro.jal.pointcut.IClassPointcut;
import com.bralatro.jal.pointcut.ILocalVariableDeclarationPointcut;
import com.bralatro.jal.pointcut.IMethodCallPointcut;
import com.bralatro.jal.pointcut.IMethodPointcut;
import com.bralatro.jal.pointcut.IProjectPointcut;
import com.bralatro.jal.pointcut.IVariableDeclarationPointcut;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class ASTAdjustment implements IAdjustment {
	private static ASTAdjustment instance;

	private final File _srcRoot;
	private final Map<String, Unit> _units = new LinkedHashMap<String, Unit>();

	private ASTAdjustment(File srcRoot) {
		_srcRoot = srcRoot;
	}

	/** The engine of the given source folder; a different folder starts a new engine. */
	public static synchronized ASTAdjustment getInstance(String srcFolder) {
		File root = new File(srcFolder).getAbsoluteFile();
		if (instance == null || !instance._srcRoot.equals(root)) instance = new ASTAdjustment(root);
		return instance;
	}

	/** Drops the engine and its unsaved changes. */
	public static synchronized void resetInstance() {
		instance = null;
	}

	/** Finds nodes in the current text of a unit. */
	interface Finder {
		List<ASTNode> find() throws AdjustException;
	}

	/** One source file: its text and, parsed on demand, its tree. */
	static class Unit {
		final File file;
		String src;
		CompilationUnit ast;
		boolean dirty;

		Unit(File file, String src) {
			this.file = file;
			this.src = src;
		}

		CompilationUnit ast() {
			if (ast == null) ast = parse(src);
			return ast;
		}

		void edit(int offset, int length, String text) {
			src = src.substring(0, offset) + text + src.substring(offset + length);
			ast = null;
			dirty = true;
		}
	}

	public static CompilationUnit parse(String src) {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(src.toCharArray());
		return (CompilationUnit) parser.createAST(null);
	}

	Unit unit(String className) throws AdjustException {
		String top = topLevel(className);
		Unit u = _units.get(top);
		if (u == null) {
			File f = new File(_srcRoot, top.replace('.', File.separatorChar) + ".java");
			if (!f.isFile()) throw new AdjustException("Class not found: " + className + " (" + f + ")");
			try {
				u = new Unit(f, new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset()));
			} catch (IOException e) {
				throw new AdjustException(e);
			}
			_units.put(top, u);
		}
		return u;
	}

	void addUnit(String className, File file, String src) {
		Unit u = new Unit(file, src);
		u.dirty = true;
		_units.put(className, u);
	}

	/** Forgets a loaded, unchanged unit so that it is read again from disk. */
	void reload(String className) {
		Unit u = _units.get(topLevel(className));
		if (u != null && !u.dirty) _units.remove(topLevel(className));
	}

	File getSourceRoot() {
		return _srcRoot;
	}

	private static String topLevel(String className) {
		int d = className.indexOf('$');
		return d < 0 ? className : className.substring(0, d);
	}

	/** The type named "a.b.C" or "a.b.C$Inner". */
	AbstractTypeDeclaration type(String className) throws AdjustException {
		CompilationUnit cu = unit(className).ast();
		String simple = className.substring(className.lastIndexOf('.') + 1);
		String[] names = simple.split("\\$");
		List<?> decls = cu.types();
		AbstractTypeDeclaration found = null;
		for (String name : names) {
			found = null;
			for (Object o : decls) {
				if (o instanceof AbstractTypeDeclaration && ((AbstractTypeDeclaration) o).getName().getIdentifier().equals(name)) {
					found = (AbstractTypeDeclaration) o;
				}
			}
			if (found == null) throw new AdjustException("Type not found: " + className);
			decls = found.bodyDeclarations();
		}
		return found;
	}

	MethodDeclaration method(String className, String signature, String params) throws AdjustException {
		String name = signature == null ? "" : signature.trim();
		int p = name.indexOf('(');
		if (p >= 0) {
			int q = name.lastIndexOf(')');
			params = name.substring(p + 1, q > p ? q : name.length());
			name = name.substring(0, p).trim();
		}
		name = name.substring(name.lastIndexOf(' ') + 1);
		String wanted = params == null ? null : paramTypes(params);
		for (Object o : type(className).bodyDeclarations()) {
			if (o instanceof MethodDeclaration) {
				MethodDeclaration md = (MethodDeclaration) o;
				if (md.getName().getIdentifier().equals(name) && (wanted == null || wanted.equals(paramTypes(md)))) return md;
			}
		}
		throw new AdjustException("Method not found: " + className + "." + signature);
	}

	/** Normalized parameter types of a declaration text, e.g. "final int a, List<String> b" gives "int,List<String>". */
	public static String paramTypes(String params) {
		StringBuilder sb = new StringBuilder();
		int depth = 0, start = 0;
		params = params + ",";
		for (int i = 0; i < params.length(); i++) {
			char c = params.charAt(i);
			if (c == '<') depth++;
			else if (c == '>') depth--;
			else if (c == ',' && depth == 0) {
				String one = params.substring(start, i).replaceAll("@\\w+|\\bfinal\\b", "").trim();
				start = i + 1;
				if (one.length() == 0) continue;
				// The last word is the parameter name when a type stands before it.
				one = one.replaceAll("^(.*\\S)\\s+\\w+$", "$1");
				if (sb.length() > 0) sb.append(',');
				sb.append(normalizeType(one));
			}
		}
		return sb.toString();
	}

	public static String paramTypes(MethodDeclaration md) {
		StringBuilder sb = new StringBuilder();
		for (Object o : md.parameters()) {
			SingleVariableDeclaration p = (SingleVariableDeclaration) o;
			if (sb.length() > 0) sb.append(',');
			String t = p.getType().toString();
			for (int i = 0; i < p.getExtraDimensions(); i++) t += "[]";
			if (p.isVarargs()) t += "[]";
			sb.append(normalizeType(t));
		}
		return sb.toString();
	}

	private static String normalizeType(String t) {
		return t.replace("...", "[]").replaceAll("\\s+", "").replaceAll("\\b(\\w+\\.)+(?=\\w)", "");
	}

	/** Declaration text "public void run(int a)" of a method, or "Name(int a)" of a constructor. */
	public static String signature(MethodDeclaration md) {
		StringBuilder sb = new StringBuilder();
		for (Object m : md.modifiers()) {
			if (m instanceof org.eclipse.jdt.core.dom.Modifier) sb.append(m).append(' ');
		}
		if (!md.isConstructor() && md.getReturnType2() != null) sb.append(md.getReturnType2()).append(' ');
		sb.append(md.getName().getIdentifier()).append('(').append(paramList(md)).append(')');
		return sb.toString();
	}

	/** "int a, String b" */
	public static String paramList(MethodDeclaration md) {
		StringBuilder sb = new StringBuilder();
		for (Object o : md.parameters()) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(o);
		}
		return sb.toString();
	}

	/** Nodes under root, in source order, that the filter accepts. */
	public static List<ASTNode> collect(ASTNode root, final NodeFilter filter) {
		final List<ASTNode> result = new ArrayList<ASTNode>();
		root.accept(new ASTVisitor() {
			@Override
			public void preVisit(ASTNode node) {
				if (filter.accept(node)) result.add(node);
			}
		});
		return result;
	}

	public interface NodeFilter {
		boolean accept(ASTNode node);
	}

	/** Filter of the nodes a pointcut kind matches: "call", "new", "local" or "block". */
	public static NodeFilter filter(final String kind, final String name) {
		return new NodeFilter() {
			public boolean accept(ASTNode n) {
				if (kind.equals("call")) {
					if (n instanceof MethodInvocation) return ((MethodInvocation) n).getName().getIdentifier().equals(name);
					return n instanceof SuperMethodInvocation && ((SuperMethodInvocation) n).getName().getIdentifier().equals(name);
				}
				if (kind.equals("new")) {
					if (!(n instanceof ClassInstanceCreation)) return false;
					String t = ((ClassInstanceCreation) n).getType().toString();
					return t.equals(name) || t.endsWith("." + name) || t.replaceAll("<.*", "").equals(name);
				}
				if (kind.equals("local")) {
					if (!(n instanceof VariableDeclarationStatement)) return false;
					for (Object f : ((VariableDeclarationStatement) n).fragments()) {
						if (((VariableDeclarationFragment) f).getName().getIdentifier().equals(name)) return true;
					}
					return false;
				}
				return n instanceof Block;
			}
		};
	}

	/** Picks 1-based occurrences ("1,3"); blank or "*" keeps all. */
	public static List<ASTNode> pick(List<ASTNode> all, String occurrences) {
		if (occurrences == null || occurrences.trim().length() == 0 || occurrences.trim().equals("*")) return all;
		List<ASTNode> result = new ArrayList<ASTNode>();
		for (String s : occurrences.split(",")) {
			try {
				int i = Integer.parseInt(s.trim());
				if (i >= 1 && i <= all.size()) result.add(all.get(i - 1));
			} catch (NumberFormatException e) {
				// not a number: ignored
			}
		}
		return result;
	}

	private Finder inMethod(final String className, final String signature, final String kind, final String name, final String occurrences) {
		return new Finder() {
			public List<ASTNode> find() throws AdjustException {
				MethodDeclaration md = method(className, signature, null);
				if (md.getBody() == null) return new ArrayList<ASTNode>();
				return pick(collect(md.getBody(), filter(kind, name)), occurrences);
			}
		};
	}

	public IClassPointcut getClassPointcut(String className) throws AdjustException {
		type(className);
		return new ClassPointcut(this, className);
	}

	public IVariableDeclarationPointcut getFieldDeclarationPointcut(final String className, final String fieldName) throws AdjustException {
		NodePointcut pc = new NodePointcut(this, className, new Finder() {
			public List<ASTNode> find() throws AdjustException {
				List<ASTNode> l = new ArrayList<ASTNode>();
				for (Object o : type(className).bodyDeclarations()) {
					if (!(o instanceof FieldDeclaration)) continue;
					for (Object f : ((FieldDeclaration) o).fragments()) {
						if (((VariableDeclarationFragment) f).getName().getIdentifier().equals(fieldName)) l.add((ASTNode) o);
					}
				}
				return l;
			}
		});
		pc.nodes();
		return pc;
	}

	public IMethodPointcut getMethodPointcut(String className, String methodSignature) throws AdjustException {
		return getMethodPointcut(className, methodSignature, null);
	}

	public IMethodPointcut getMethodPointcut(final String className, final String methodName, final String[] paramTypes) throws AdjustException {
		final String params = paramTypes == null ? null : String.join(",", paramTypes);
		MethodPointcut mpc = new MethodPointcut(this, className, new Finder() {
			public List<ASTNode> find() throws AdjustException {
				List<ASTNode> l = new ArrayList<ASTNode>();
				l.add(method(className, methodName, params));
				return l;
			}
		});
		mpc.nodes();
		return mpc;
	}

	public IMethodCallPointcut getMethodCallPointcut(String className, String methodSignature, String callName, String occurrences) throws AdjustException {
		NodePointcut pc = new NodePointcut(this, className, inMethod(className, methodSignature, "call", callName, occurrences));
		pc.nodes();
		return pc;
	}

	public IMethodCallPointcut getNewCallPointcut(String className, String methodSignature, String typeName, String occurrences) throws AdjustException {
		NodePointcut pc = new NodePointcut(this, className, inMethod(className, methodSignature, "new", typeName, occurrences));
		pc.nodes();
		return pc;
	}

	public ILocalVariableDeclarationPointcut getLocalDeclarationPointcut(String className, String methodSignature, String variableName, String occurrences) throws AdjustException {
		NodePointcut pc = new NodePointcut(this, className, inMethod(className, methodSignature, "local", variableName, occurrences));
		pc.nodes();
		return pc;
	}

	/** Blocks of a method in source order; block 1 is the method body. */
	public IBlockPointcut getBlockPointcut(String className, String methodSignature, String occurrences) throws AdjustException {
		BlockPointcut pc = new BlockPointcut(this, className, inMethod(className, methodSignature, "block", null, occurrences));
		pc.nodes();
		return pc;
	}

	public IProjectPointcut getProjectPointcut() throws AdjustException {
		if (!_srcRoot.isDirectory()) throw new AdjustException("No source folder: " + _srcRoot);
		return new ProjectPointcut(this);
	}

	public void saveAll() throws AdjustException {
		saveAll(false);
	}

	/**
	 * Writes every changed source (keeping the former file as .bak when backup is set) and
	 * forgets all loaded sources, so that later look-ups read the files again.
	 */
	public void saveAll(boolean backup) throws AdjustException {
		try {
			for (Unit u : _units.values()) {
				if (!u.dirty) continue;
				if (backup && u.file.isFile()) Files.copy(u.file.toPath(), new File(u.file.getPath() + ".bak").toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				u.file.getParentFile().mkdirs();
				Files.write(u.file.toPath(), u.src.getBytes(Charset.defaultCharset()));
			}
		} catch (IOException e) {
			throw new AdjustException(e);
		} finally {
			_units.clear();
		}
	}
}
