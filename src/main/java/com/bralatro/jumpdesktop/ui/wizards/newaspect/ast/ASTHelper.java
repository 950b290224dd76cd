package com.bralatro.jumpdesktop.ui.wizards.newaspect.ast;

import com.bralatro.jal.utilimpl.NodeFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * ASTHelper - Various helper methods for dealing with Java AST's and elements.
 */
@SuppressWarnings("unchecked")
public class ASTHelper {
    /**
     * JavaElementType - Constants used for describing the type of java element being looked for under a given resource.
     */
    public enum JavaElementType {
        /**
         * Constant used for specifying java compilation units.
         */
        COMPILATION_UNIT,
        /**
         * Constant used for specifying java class files.
         */
        CLASS_FILE,
        /**
         * Constant used for specifying java package fragment roots.
         */
        PACKAGE_FRAGMENT_ROOT,
        /**
         * Constant used for specifying any type of java element.
         */
        ALL;
    }

    /**
     * Get's the compilation unit AST for a given editor part.
     * 
     * @param part
     *            part to find compilation unit for.
     * @return This will return the AST node for this compilationUnit
     */
    public static CompilationUnit getAST(IEditorPart part) {
        // Returns null when there is no editor or its input has no Java element, so callers must
        // check for null before using the tree.
        IJavaElement type = getJavaInput(part);

        if (type == null) {
            return null;
        }

        // Bindings must be resolved here: getMethodSignature reads return and parameter types
        // through resolveBinding() and returns null when they are missing.
        ASTParser parser = ASTParser.newParser(org.eclipse.jdt.core.dom.AST.JLS3);
        parser.setResolveBindings(true);

        // The input must be a compilation unit or a class file; any other Java element reaching
        // the else branch fails the IClassFile cast with a ClassCastException.
        if (type instanceof org.eclipse.jdt.core.ICompilationUnit) {
            parser.setSource((ICompilationUnit) type);
        } else {
            parser.setSource((IClassFile) type);
        }

        // The null argument means no progress monitor is used.
        CompilationUnit ast = (CompilationUnit) parser.createAST(null);

        return ast;
    }

    /**
     * getAST - Get's an AST source code.
     * 
     * @param src
     *            source code
     * @return AST for source code
     * @throws CoreException
     *             on parse error
     * @throws IOException
     *             parser I/O error
     */
    public static CompilationUnit getAST(char[] src) throws CoreException, IOException {
        ASTParser parser = ASTParser.newParser(org.eclipse.jdt.core.dom.AST.JLS3);
        // Statements recovery keeps statements from bodies that contain syntax errors instead of
        // dropping them, so partly broken source still yields a usable tree.
        parser.setStatementsRecovery(true);
        parser.setResolveBindings(true);
        parser.setSource(src);
        CompilationUnit ast = (CompilationUnit) parser.createAST(null);

        return ast;
    }

    /**
     * Finds a node in an AST parse tree corresponding to a text selection.
     * 
     * @param root
     *            root node of AST parse tree
     * @param sel
     *            text selection
     * @return AST node or null
     * @see #findNode(ASTNode,int,int)
     */
    public static ASTNode findNode(ASTNode root, ITextSelection sel) {
        return findNode(root, sel.getOffset(), sel.getLength());
    }

    /**
     * Finds a node in an AST parse tree corresponding to a given text offset and text length.
     * 
     * @param root
     *            root node of AST parse tree
     * @param offset
     *            text offset
     * @param length
     *            text length
     * @return AST node or null
     */
    public static ASTNode findNode(ASTNode root, int offset, int length) {
        return NodeFinder.find(root, offset, length);
    }

    /**
     * Get's the java element that is in a particular editor part.
     * 
     * @param part
     *            part to get java element from.
     * @return This will return the java element for this java editor part. Null is returned if we could not find a java element for this editor part.
     */
    public static IJavaElement getJavaInput(IEditorPart part) {
        // A null part yields null rather than an exception, which lets getAST and getJavaSource
        // run when no editor is active.
        if (part == null) {
            return null;
        }

        IEditorInput ei = part.getEditorInput();

        if (ei != null) {
            // getAdapter returns null when the input cannot be seen as a Java element, for example
            // a plain text file.
            IJavaElement type = (IJavaElement) ei.getAdapter(IJavaElement.class);

            return type;
        }

        return null;
    }

    /**
     * Get's all the java elements under a given container resource.
     * 
     * @param container
     *            container to find java elements within.
     * @param elementType
     *            the type of java elements to retrieve.
     * @return A list of java elements contained in the resource container.
     * @throws CoreException
     *             on resource container traversal error.
     */
    public static List<IJavaElement> getJavaElements(IContainer container, JavaElementType elementType)
            throws CoreException {
        // members() lists only direct children; deeper levels are reached by the recursive helper
        // in depth-first order. An empty container yields an empty list.
        IResource[] containerMembers = container.members();
        List<IJavaElement> javaElements = new ArrayList<IJavaElement>();

        for (IResource resource : containerMembers) {
            addJavaElementsToList(resource, javaElements, elementType);
        }

        return javaElements;
    }

    /**
     * Adds a java element contained in the given resource to the list of java elements provided. Recursion is used to add any java elements contained within any
     * children of the given resource if it or one of its children is a container resource. Java element is added only if its type matches that of the given
     * java element type.
     * 
     * @param resource
     *            resource containing a java element of interest.
     * @param elementList
     *            list of java elements to add found java element to.
     * @param elementType
     *            the type of java element to look for.
     * @throws CoreException
     *             on resource traversal error.
     */
    private static void addJavaElementsToList(IResource resource, List<IJavaElement> elementList,
            JavaElementType elementType) throws CoreException {
        if (resource instanceof IFile) {
            // If resource is a file, then we should get the java element from it.
            IJavaElement element = JavaCore.create((IFile) resource);

            // JavaCore.create returns null for files it cannot associate with a Java element, and
            // those files are skipped silently.
            if (element != null) {
                // ALL accepts any non-null element. PACKAGE_FRAGMENT_ROOT can only match files
                // that JavaCore maps to a root, such as an archive on the build path.
                if (elementType.equals(JavaElementType.ALL)
                        || (elementType.equals(JavaElementType.COMPILATION_UNIT) && element instanceof ICompilationUnit)
                        || (elementType.equals(JavaElementType.CLASS_FILE) && element instanceof IClassFile)
                        || (elementType.equals(JavaElementType.PACKAGE_FRAGMENT_ROOT) && element instanceof IPackageFragmentRoot)) {
                    // Java element is not null and it is of the requested type, so add to the list.
                    elementList.add(element);
                }
            }
        } else if (resource instanceof IContainer) {
            IContainer container = (IContainer) resource;
            IResource[] containerMembers = container.members();

            for (IResource containedResource : containerMembers) {
                // Recursively add any containers children java elements to the list.
                addJavaElementsToList(containedResource, elementList, elementType);
            }
        }
    }

    /**
     * Get's the resource for a particular editor part.
     * 
     * @param part
     *            part to get resource from.
     * @return This will return the resource for this java editor part.
     */
    public static IResource getResourceInput(IEditorPart part) {
        // part must not be null. Returns null when the input has no underlying workspace resource.
        IEditorInput ei = part.getEditorInput();

        if (ei != null) {
            IResource type = (IResource) ei.getAdapter(IResource.class);

            return type;
        }

        return null;
    }

    /**
     * Returns the source text of the Java element open in the editor. Returns null when there is
     * no element, when it carries no source, or when reading it fails. A class file without
     * attached source also yields null from getSource.
     */
    public static String getJavaSource(IEditorPart part) {
        IJavaElement jt = getJavaInput(part);

        if (jt instanceof ISourceReference) {
            final ISourceReference src = (ISourceReference) jt;

            try {
                return src.getSource();
            } catch (Throwable t) {
                // Any failure is printed and turned into a null result rather than passed to the
                // caller.
                t.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Gets the signature for a given method.
     * 
     * @param md
     *            method declaration to generate signature from.
     * @param friendly
     *            if true user friendly name qualification will be used for the signature.
     * @param fullyQualified
     *            if true the method argument types will be fully qualified. Only applicable if friendly is true because this argument is used when the
     *            signature string is created.
     * @return This will return the method signature as a string. Null is returned if one could not be created.
     */
    public static String getMethodSignature(MethodDeclaration md, boolean friendly, boolean fullyQualified) {
        // getReturnType2 is null for constructors, so constructors always produce a null
        // signature. An unresolved return type does the same.
        Type returnTypeNode = (Type) md.getReturnType2();
        ITypeBinding returnType = (returnTypeNode == null ? null : returnTypeNode.resolveBinding());

        if (returnType == null) {
            return null;
        }

        // With the second argument true the signature is in resolved form: java.lang.String gives
        // Ljava.lang.String; and int gives I.
        String returnSignature = Signature.createTypeSignature(returnType.getQualifiedName(), true);

        if (!friendly) {
            // If we want the signature to follow the official specification then any '.' must be replaced with '/'s.
            returnSignature = returnSignature.replace('.', '/');
        }

        List<ASTNode> parms = (List<ASTNode>) md.parameters();
        // A method with no parameters gives an empty array and a signature starting with ().
        int count = (parms == null ? 0 : parms.size());
        String[] paramSignatures = new String[count];

        for (int i = 0; i < count; i++) {
            VariableDeclaration vd = (VariableDeclaration) (Object) parms.get(i);
            IVariableBinding binding = (IVariableBinding) vd.getName().resolveBinding();

            // Any unresolved parameter aborts the whole signature with null; no partial signature
            // is returned.
            if (binding == null) {
                return null;
            }

            ITypeBinding type = binding.getType();

            if (type == null) {
                return null;
            }

            String parmType = type.getQualifiedName();

            paramSignatures[i] = Signature.createTypeSignature(parmType, true);

            if (!friendly) {
                // If we want the signature to follow the official specification then any '.' must be replaced with '/'s.
                paramSignatures[i] = paramSignatures[i].replace('.', '/');
            }
        }

        // Example: String foo(String s, int[] a) gives (Ljava.lang.String;[I)Ljava.lang.String;
        // and, when not friendly, (Ljava/lang/String;[I)Ljava/lang/String;
        String sig = Signature.createMethodSignature(paramSignatures, returnSignature);

        if (friendly) {
            // Signature.toString renders the signature in Java-like form including the return
            // type; with fullyQualified false, java.lang.String appears as String.
            return Signature.toString(sig, null, null, fullyQualified, true);
        } else {
            return sig;
        }
    }
}
