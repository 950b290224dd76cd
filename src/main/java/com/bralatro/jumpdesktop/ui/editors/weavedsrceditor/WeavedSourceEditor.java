/*
 * Java source editor for woven source files that turns each save into advice generation. It diffs
 * the editor's text against a baseline, converts the differences into advice sets, and lets the
 * user pick advices. It then registers any jumplet projects missing from the target configuration
 * and inserts the advices before the normal save. The baseline is the file on disk, except around
 * a refactoring: the listener methods capture the pre-refactoring file into _baselineChars, and
 * the diff run consumes and clears it. init resolves the target build that addJumplets reads, and
 * registers the refactoring listener that dispose removes.
 */
package com.bralatro.jumpdesktop.ui.editors.weavedsrceditor;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jal.inline.advice.GenerateAdviceRunnable;
import com.bralatro.jal.inline.advice.IAdviceSet;
import com.bralatro.jal.inline.astdiff.ASTDiffManager;
import com.bralatro.jal.inline.astdiff.DiffException;
import com.bralatro.jal.inline.astdiff.IDiff;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.InlineJALDialog;
import com.bralatro.jumpdesktop.ui.dialogs.IssueSelectorDialog;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaAnnotationIterator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.window.Window;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.history.IRefactoringExecutionListener;
import org.eclipse.ltk.core.refactoring.history.RefactoringExecutionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public class WeavedSourceEditor extends CompilationUnitEditor implements IRefactoringExecutionListener
{
    /**
     * Stays null unless init finds an ITargetBuild entity for the parent of the input's
     * woven-source folder.
     */
    private ITargetBuild _targetBuild;
    /**
     * Set by executionNotification, then read and reset to null in ASTDiffRunnable's finally
     * block, so one capture serves one diff only.
     */
    private char[] _baselineChars; //source captured before a refactoring runs

    /**
     * Saving never writes directly: doDiff decides whether super.doSave runs, and returns without
     * saving on error or cancellation.
     */
    @Override
    public void doSave(IProgressMonitor monitor)
    {
        doDiff(monitor);
    }
    
    /**
     * Works in stages, and any stage can stop the save: detect changes in one progress dialog,
     * confirm and register jumplets, then insert advices in a second dialog. The superclass save
     * runs only when all stages succeed or when the diff yields no advice sets.
     */
    private void doDiff(IProgressMonitor monitor)
    {
        Shell shell = JumpDesktopUIPlugin.getActiveWorkbenchShell();
        
        //get modifications
        ASTDiffRunnable diffRunnable = new ASTDiffRunnable(WeavedSourceEditor.this);
        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        
        try
        {
            // Forked (first argument true) and not cancelable (second argument false), so the diff
            // runs off the UI thread and the user gets no cancel button for it.
            pmd.run(true, false, diffRunnable);
        }
        catch (InvocationTargetException e)
        {  
            // DiffException means an error marker overlaps a changed node and is reported with the
            // diffError message. Any other cause shows its own message, such as the noFile or
            // noPointcuts texts thrown by the runnable. In every case nothing is saved.
            if(e.getCause() != null && e.getCause() instanceof DiffException)
            {
                MessageUtils.openError(this.getClass(), "diffError", e); //$NON-NLS-1$
            }
            else if(e.getCause() != null)
            {
                MessageUtils.openError(this.getClass(), e.getCause().getMessage());
            }
            
            return;
        }
        catch (InterruptedException e)
        {}
        
        //check if no modifications
        List<IAdviceSet> adviceSets = diffRunnable.getAdviceSets();
        
        // An empty list means the diff produced nothing to weave back, so the file is saved as an
        // ordinary edit.
        if(adviceSets.isEmpty())
        {
            super.doSave(monitor);
            return;
        }

        List<ChosenAdvice> chosenAdvices = new ArrayList<ChosenAdvice>();
        
        //ask for confirmation if necessary
        InlineJALDialog dialog = new InlineJALDialog(shell, WeavedSourceEditor.this);
        
        dialog.setAdviceSets(adviceSets);
        // The dialog is created unconditionally, so getChosenAdvices below can be read from it
        // whether or not it is opened.
        dialog.create();
        
        boolean prompt = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean("jump.jal.inline.confirm"); //$NON-NLS-1$
        
        // With the confirm preference off, the dialog is never shown and the advices come from its
        // initial state. With it on, any result other than OK abandons the save.
        if(prompt && dialog.open() != Window.OK)
        {
            return;
        }
        
        chosenAdvices = dialog.getChosenAdvices();
        
        //add new jumplets to config if needed
        try
        {
            // false means the user cancelled the issue selection or a manifest was missing; either
            // way the save stops before any advice is inserted.
            boolean shouldContinue = addJumplets(shell, chosenAdvices);
            
            if(!shouldContinue)
            {
                return;
            }
        }
        catch (JumpBaseException e)
        {
            MessageUtils.openError(this.getClass(), "jumpletAddError", e); //$NON-NLS-1$
            return;
        }
        
        InsertAdvicesRunnable insertRunnable = new InsertAdvicesRunnable(chosenAdvices);
        
        pmd = new ProgressMonitorDialog(shell);
        
        try
        {
            // A failure while inserting shows noAutoInsertPointcut and skips the superclass save.
            pmd.run(true, false, insertRunnable);
        }
        catch (InvocationTargetException e)
        {
            MessageUtils.openError(this.getClass(), "noAutoInsertPointcut", e); //$NON-NLS-1$
            return;
        }
        catch (InterruptedException e)
        {}
        
        super.doSave(monitor);
    }
    
    /**
     * Returns whether the save may continue. Chosen projects are deduplicated in a set, then every
     * project already configured in the target build is removed by comparing file-system locations
     * rather than project identity. For example, chosen projects A, A, B with A already configured
     * leaves {B}. The user then picks one issue, and B's location plus separator plus manifest
     * filename is added under it.
     */
    private boolean addJumplets(Shell shell, List<ChosenAdvice> chosenAdvices) throws JumpBaseException
    {
        Set<IProject> newJumplets = new HashSet<IProject>();
        
        // populate unique jumplets
        for(ChosenAdvice chosenAdvice : chosenAdvices)
        {
            newJumplets.add(chosenAdvice.getJumplet());
        }
        
        //filter out existing jumplets
        List<Jumplet> jumplets = JumpUtils.getJumpletsFromConfig(_targetBuild.getTargetConfigFile());
        
        for(Jumplet jumplet : jumplets)
        {
            IProject jumpletProject = JumpletUtils.getJumpletProject(jumplet);
            
            // A configured jumplet with no matching workspace project cannot be compared by
            // location and is skipped.
            if(jumpletProject == null)
            {
                continue;
            }
            
            Iterator<IProject> i = newJumplets.iterator();
            
            while(i.hasNext())
            {
                IProject newJumplet = i.next();
                
                if(newJumplet.getLocation().equals(jumpletProject.getLocation()))
                {
                    i.remove();
                }
            }
        }

        if(newJumplets.isEmpty())
        {
            return true;
        }
        
        // ask and add to issue if no jumplet's entry
        IssueSelectorDialog isd = new IssueSelectorDialog(shell, _targetBuild);

        isd.create();

        if(isd.open() != Window.OK)
        {
            return false;
        }

        String selectedIssueId = isd.getSelectedIssueId();
        
        // Projects are added one at a time in set order. If a later project has no manifest, the
        // ones already written stay in the config while false is returned.
        for(IProject newJumplet : newJumplets)
        {
            String manifestFilename = JumpletUtils.getJumpletManifestFilename(newJumplet);
            
            if(manifestFilename == null)
            {
                MessageUtils.openError(this.getClass(), "jumpletAddError", new Throwable()); //$NON-NLS-1$
                return false;
            }
            
            JumpUtils.addJumpletToConfig(_targetBuild.getTargetConfigFile().toString(), selectedIssueId, newJumplet.getLocation().toOSString() + File.separator
                    + manifestFilename);
        }
        
        return true;
    }
    
    /**
     * Reads the file's saved contents from the workspace, not the editor buffer, one char at a
     * time through an InputStreamReader. The raw file length in bytes only sets the
     * StringBuilder's initial capacity (4096 for a 4096-byte file); the read loop decides the size
     * of the result. Failing to open the file surfaces as a CoreException.
     */
    protected char[] getBaselineChars() throws CoreException, IOException
    {
        InputStreamReader isr = new InputStreamReader(((FileEditorInput)WeavedSourceEditor.this.getEditorInput()).getFile().getContents());
        
        try
        {
            StringBuilder sb = new StringBuilder((int) ((FileEditorInput)WeavedSourceEditor.this.getEditorInput()).getFile().getRawLocation().toFile().length());
            
            int c;
            
            while((c = isr.read()) != -1)
            {
                sb.append((char) c);
            }
            
            return sb.toString().toCharArray();
        }
        finally
        {
            isr.close();
        }
    }
    
    /**
     * Diff step run inside the progress dialog. It leaves its result in _adviceSets for doDiff to
     * read after the dialog returns, and reports its own failures as an InvocationTargetException
     * whose cause doDiff inspects.
     */
    private class ASTDiffRunnable implements IRunnableWithProgress
    {
        private IEditorPart _editorPart;
        private List<IAdviceSet> _adviceSets;
        private Throwable _throwable;
        
        public ASTDiffRunnable(IEditorPart editorPart)
        {
            _editorPart = editorPart;
        }
        
        public List<IAdviceSet> getAdviceSets()
        {
            return _adviceSets;
        }
        
        public Throwable getThrowable()
        {
            return _throwable;
        }

        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
            monitor.beginTask(
                    JumpDesktopUIPlugin.getResourceString(this.getClass(), "detectingModifications"), //$NON-NLS-1$
                    IProgressMonitor.UNKNOWN);
            
            char[] baselineChars, currentChars;
            CompilationUnit baselineAST, currentAST;
            
            try
            {
                //prefer the source captured before a refactoring, if any
                baselineChars = _baselineChars;
                
                // With no captured baseline, the saved file on disk serves as the baseline, so the
                // diff covers the edits made since the last save.
                if(baselineChars == null)
                {
                    baselineChars = getBaselineChars();
                }
                
                currentChars =  ASTHelper.getJavaSource(_editorPart).toCharArray();
                baselineAST = ASTHelper.getAST(baselineChars);
                currentAST = ASTHelper.getAST(currentChars);
            }
            catch (CoreException e)
            {
                // Both read failures become a plain Exception whose message is noFile, which
                // doDiff passes to MessageUtils.openError.
                throw new InvocationTargetException(new Exception("noFile")); //$NON-NLS-1$
            }
            catch (IOException e)
            {
                throw new InvocationTargetException(new Exception("noFile")); //$NON-NLS-1$
            }
            
            try
            {
                //perform modifications detection
                ASTDiffManager diffManager = new ASTDiffManager(baselineAST, String.valueOf(currentChars), String.valueOf(baselineChars));
                
                //visit the AST of the weaved file and collect diffs
                currentAST.accept(diffManager);
                
                List<IDiff> diffs = diffManager.getDiffs();
                
                // verify error markers
                if(getDocumentProvider() != null)
                {
                    IAnnotationModel model = getDocumentProvider().getAnnotationModel(
                            WeavedSourceEditor.this.getEditorInput());
                    
                    for(Iterator i = new JavaAnnotationIterator(model.getAnnotationIterator(), true); i.hasNext();)
                    {
                        Annotation annotation = (Annotation) i.next();
                        
                        if(!annotation.getType().equals("org.eclipse.jdt.ui.error")) //$NON-NLS-1$
                            continue;
                        
                        // Each error annotation is checked against every diff, so a single
                        // overlapping diff is enough to reject the whole save.
                        for(IDiff diff : diffs)
                        {
                            int problemStart = model.getPosition(annotation).offset;
                            int diffStart = diff.getNode().getStartPosition();
                            int diffLength = diff.getNode().getLength();
                            
                            // A diff matches an error that starts exactly at the node or lies
                            // inside the range from start+1 to start+length+1. For example, a node
                            // at offset 100 with length 20 rejects errors at offsets 100 through
                            // 121.
                            if(problemStart == diffStart 
                                    || (problemStart > diffStart && problemStart <= diffStart + diffLength + 1))
                            {
                                throw new DiffException();
                            }
                        }
                    }
                }
                
                //generate the advices
                GenerateAdviceRunnable adviceGenerator = new GenerateAdviceRunnable(diffs);
                
                adviceGenerator.run();
                
                _adviceSets  = adviceGenerator.getAdviceSets();

                // Only a null result counts as noPointcuts; an empty list is not an error and
                // leads doDiff to a plain save.
                if(_adviceSets == null)
                {
                    throw new InvocationTargetException(new Exception("noPointcuts")); //$NON-NLS-1$
                }
            }
            catch(DiffException e)
            {
                // Wrapped so that doDiff can recognise it by its cause type and show diffError.
                throw new InvocationTargetException(e);
            }
            finally
            {
                // The captured baseline is cleared whether the run succeeded or failed, so the
                // next save diffs against the disk file again.
                monitor.done();
                _baselineChars = null;
                baselineChars = null;
            }
        }
    }
    
    @Override
    public void doSaveAs()
    {
        super.doSaveAs();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        super.init(site, input);
        
        // From here until dispose, the editor receives every refactoring execution event from the
        // history service.
        RefactoringCore.getHistoryService().addExecutionListener(this);
        
        if(input instanceof FileEditorInput)
        {
            FileEditorInput file = (FileEditorInput)input;

            IFile iFile = file.getFile();
            IProject project = iFile.getProject();
            
            // An accessible project with no related entity yet triggers a resync of the session
            // properties before the lookups below.
            if(project.isAccessible() && JumpUtils.getRelatedJumpEntity(project) == null)
            {
                JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false);
            }
            
            if(JumpUtils.isWeavedSourceJavaProject(project))
            {
                Object res = JumpUtils.getRelatedJumpEntity(project);
                
                // For a woven-source project the related entity is the woven-source folder. Its
                // parent folder yields both the device name and the target build, and a tab named
                // Foo.java becomes Foo.java (deviceName).
                if(res instanceof IFolder)
                {
                    IFolder weavedSrcFolder = (IFolder) res;
                     
                    IContainer parent = weavedSrcFolder.getParent();
                    String deviceName = JumpUtils.getDeviceName((IFolder)parent);
                    Object entity = JumpUtils.getRelatedJumpEntity(parent);
                    
                    if(entity instanceof ITargetBuild)
                    {
                        _targetBuild = (ITargetBuild)entity;
                    }
                    
                    this.setPartName(getPartName() + " (" + deviceName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    @Override
    public boolean isDirty()
    {
        return super.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return super.isSaveAsAllowed();
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
    }

    @Override
    public void setFocus()
    {
        super.setFocus();
    }

    @Override
    protected void handleEditorInputChanged()
    {
        super.handleEditorInputChanged();
    }

    @Override
    public void dispose()
    {
        // The listener is removed before super.dispose, pairing with the registration in init, so
        // a closed editor stops receiving refactoring events.
        RefactoringCore.getHistoryService().removeExecutionListener(this);
        super.dispose();
    }

  //IRefactoringExecutionListener methods
    public void executionNotification(RefactoringExecutionEvent event)
    {
        // Before a refactoring is performed, undone or redone, the file's saved contents are
        // captured as the baseline. Any other event type, such as the matching completion events,
        // runs the full save flow right away with a throwaway monitor, so the refactoring's
        // changes to this file are diffed against the pre-refactoring text.
        if(event.getEventType() == RefactoringExecutionEvent.ABOUT_TO_PERFORM
                || event.getEventType() == RefactoringExecutionEvent.ABOUT_TO_REDO 
                || event.getEventType() == RefactoringExecutionEvent.ABOUT_TO_UNDO)
        {
            try
            {
                _baselineChars = getBaselineChars();
            }
            catch (CoreException e)
            {
                // A failed capture leaves _baselineChars unchanged, so the next diff uses any
                // earlier pending capture or else reads the disk file.
                MessageUtils.openError(this.getClass(), "noFile", e); //$NON-NLS-1$
            }
            catch (IOException e)
            {
                MessageUtils.openError(this.getClass(), "noFile", e); //$NON-NLS-1$
            }
        }
        else
        {
            doDiff(new NullProgressMonitor());
        }
    }
}
