/*
 * Supplies Java content-assist proposals for the text inside a string literal when that literal is
 * the only argument of a method call whose resolved return type is IDeviceTransformationProperty.
 * computeCompletionProposals parses the editor's compilation unit, finds the node at the caret and
 * checks that call context. It then reads the literal's current contents as a prefix, asks the
 * device cache for matching properties, and wraps each one in a Proposal that replaces the text
 * between the quotes.
 */
package com.bralatro.jumpdesktop.ui;

import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;
import com.bralatro.jumpdesktop.platform.sdk.devices.IDeviceTransformationProperty;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Define a class that help content assist to autocomplete the string literal argument
 * of calls returning IDeviceTransformationProperty with device properties IDs
 */
public class DevicePropertyCompletionProposalComputer implements IJavaCompletionProposalComputer {

    public DevicePropertyCompletionProposalComputer() {
    }

    /**
     * Entry method called by Eclipse 
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public List computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
        // Ensure we're working in the correct context
        if (! (context instanceof JavaContentAssistInvocationContext)) {
            // Raw EMPTY_LIST is why the unchecked and rawtypes warnings are suppressed; a context
            // that is not a Java one yields no proposals.
            return Collections.EMPTY_LIST;
        }
        
        JavaContentAssistInvocationContext javaContext = (JavaContentAssistInvocationContext) context;
        ASTNode astNode = getAST(javaContext);
        // getAST returns null for a null context or when ASTHelper finds no node at the caret;
        // either way nothing is proposed.
        if (astNode == null) {
            return Collections.EMPTY_LIST;
        }
        
        // Only a literal that is the single argument of a call returning
        // IDeviceTransformationProperty gets proposals.
        if (! ensureWithinContextOfDevicePropertyCall(astNode)) {
            return Collections.EMPTY_LIST;
        }

        // Search matching device properties
        String prefix = getPrefix(javaContext, astNode);
        // The literal's text typed so far acts as the filter; a null result from a failed lookup
        // becomes an empty list in getCompletionProposals.
        SortedSet<DeviceProperty> properties = getMatchingDeviceProperties(prefix, monitor);
        
        return getCompletionProposals(properties, astNode);
    }

    private boolean ensureWithinContextOfDevicePropertyCall(ASTNode astNode) {
        // Ensure we're within the single string literal argument of a call returning IDeviceTransformationProperty
        ASTNode parent = astNode.getParent();
        if (parent != null && parent instanceof MethodInvocation) {
            MethodInvocation methodInvocation = (MethodInvocation)parent;
            
            List args = methodInvocation.arguments();
            // The identity check requires the caret node to be that argument itself, so a caret
            // anywhere else in the call is rejected.
            if (args == null || args.size() != 1 || !(args.get(0) instanceof StringLiteral) || args.get(0) != astNode) {
                return false;
            }
            
            // The return type can only be resolved because getAST turns on binding resolution; a
            // null binding rejects the context, and matching is by fully qualified name, so a
            // subtype does not count.
            ITypeBinding typeBinding = methodInvocation.resolveTypeBinding();
            if (typeBinding != null && IDeviceTransformationProperty.class.getName().equals(typeBinding.getQualifiedName())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    private List<ICompletionProposal> getCompletionProposals(SortedSet<DeviceProperty> properties, ASTNode astNode) {
        if (properties == null || properties.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        for (DeviceProperty prop : properties) {
            // Start + 1 and length - 2 skip both quotes: a literal "ab" at start 40 with length 4
            // gives offset 41 and length 2, covering exactly ab.
            proposals.add(new Proposal(prop, astNode.getStartPosition() + 1, astNode.getLength() - 2));
        }
        return proposals;
    }

    private SortedSet<DeviceProperty> getMatchingDeviceProperties(String prefix, IProgressMonitor monitor) {
        try {
            return JumpDevicesUIPlugin.getCacheManager().getAllDeviceProperties(prefix, new JumpCommonUIProgressMonitorAdapter(monitor));
        }
        catch (Throwable e) {
            ; // Don't want to break Eclipse because of an error happening in here
        }
        
        return null;
    }

    private String getPrefix(
            JavaContentAssistInvocationContext context, 
            ASTNode astNode) {
        IDocument document = context.getDocument();
        try {
            // Uses the same quote-stripping arithmetic as getCompletionProposals, so "scr" yields
            // the prefix scr; a BadLocationException makes the prefix null.
            return document.get(astNode.getStartPosition() + 1, astNode.getLength() - 2);
        } catch (BadLocationException e) {
            ; // We don't care about this error
        }
        
        return null;
    }

    private MethodInvocation getParentMethodInvocation(ASTNode node, String methodName) {
        // Return the direct parent if it is a call to the method named 'methodName'
        ASTNode parent = node.getParent();
        if (parent == null || (!(parent instanceof MethodInvocation))) {
            return null;
        }
        
        MethodInvocation mi = (MethodInvocation)parent;
        // Compares only the simple method name of the direct parent call, not its receiver type or
        // arguments.
        if (!methodName.equals(mi.getName().getFullyQualifiedName())) {
            return null;
        }
        
        return mi;
    }

    private ASTNode getAST(JavaContentAssistInvocationContext context) {
        if (context == null) { 
        	return null; 
        }
        
        // The whole compilation unit is reparsed with JLS3 and bindings on every request;
        // createAST gets no progress monitor.
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setResolveBindings(true);
        parser.setSource(context.getCompilationUnit());
        ASTNode astRoot = parser.createAST(null);
        // ASTHelper looks up the node at the caret offset, with 1 passed as the length.
        return ASTHelper.findNode(astRoot, context.getInvocationOffset(), 1);
    }

    @Override 
    public List computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor) {
        // Returning an empty list means this computer offers no context information.
        return Collections.EMPTY_LIST;
    }

    @Override
    public String getErrorMessage() {
        // Null means there is no error to report.
        return null;
    }
    
    /**
     * No per-session state is kept, so session start and end need no work.
     */
    @Override
    public void sessionEnded() { }

    @Override
    public void sessionStarted() { }
    
    
    
    /**
     * Offset and length mark the literal's interior as it was when the proposals were built.
     */
    private static class Proposal implements ICompletionProposal, ICompletionProposalExtension5 {
        
        private DeviceProperty _property;
        private int _offset;
        private int _length;
        
        
        
        public Proposal(DeviceProperty property, int offset, int length) {
            _property = property;
            _offset = offset;
            _length = length;
        }

        
        @Override
        public void apply(IDocument document) {
            try {
                // Replaces the whole literal content, not just the text before the caret, so
                // anything already typed is overwritten by the ID; a BadLocationException from an
                // out-of-range span is ignored.
                document.replace(_offset, _length, _property.getId());
            } catch (BadLocationException e) {
                ; // We don't care if an error happens here
            }
        }

        @Override
        public String getAdditionalProposalInfo() {
            // Only the monitor-taking variant below builds any additional info.
            return null;
        }

        @Override
        public IContextInformation getContextInformation() {
            return null;
        }

        @Override
        public String getDisplayString() {
            // The label reads "id - category"; String.valueOf prints a null ID as "null" here.
            return new StringBuilder(String.valueOf(_property.getId())).append(" - ").append(_property.getCategory()).toString();
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public Point getSelection(IDocument document) {
            // Puts the caret right after the inserted ID with nothing selected: offset 41 and an
            // 8-character ID give caret 49.
            return new Point(_offset + _property.getId().length(), 0);
        }
        
        @Override
        public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
            // Returns markup with the name in bold, followed by two line breaks and the
            // description only when StringUtils reports the description as non-empty.
            if (StringUtils.isEmpty(_property.getDescription())) {
                return new StringBuilder("<b>").append(_property.getName()).append("</b>").toString(); 
            }
            
            return new StringBuilder("<b>").append(_property.getName()).append("</b><br/><br/>")
                    .append(_property.getDescription()).toString();
        }
    }
}
