/*
 * Supplies text, images and background colours for the Jump explorer tree on top of JDT's
 * decorating Java label provider. Jump tree nodes and plain strings answer for themselves, and
 * jumplet projects are labelled from their acquired model. Reference version folders are checked
 * against their reference build and coloured as errors when that mapping or a weaved-source import
 * fails. A nested decorator, installed by the constructor around JDT's own decorator, swaps or
 * overlays folder icons and rewrites the text of version folders, target folders and config files
 * before deferring to the wrapped decorator.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIImageUtils;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.target.JumpTargetWeavedSourceUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.viewsupport.DecoratingJavaLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jdt.internal.ui.viewsupport.JavaElementImageProvider;
import org.eclipse.jdt.internal.ui.viewsupport.JavaUILabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
class JumpExplorerLabelProvider extends DecoratingJavaLabelProvider implements IJumpCommonUIMainConstants {
    
    @Override
    public Color getBackground(Object element) {
        // Only version folders are checked; every other element, and any exception thrown during
        // the checks, ends at the inherited background.
        if (WorkspaceUtils.isJumpVersionFolder(element)) {
            try {
                IFolder res = (IFolder) element;
                Object refVerCandidate = JumpUtils.getRelatedJumpEntity(res);
                Object refBuildCandidate = JumpUtils.getRelatedJumpEntity(res.getParent());
                // First check: the folder must map to a reference version inside a reference build
                if (refVerCandidate == null || refBuildCandidate == null || 
                        !(refVerCandidate instanceof IReferenceVersion) || !(refBuildCandidate instanceof IReferenceBuild)) return ERROR_BACKGROUND_COLOR;
                // Second check. An unresolved reference version must be importable as weaved source: if it fails, the node is red
                if (refVerCandidate instanceof IReferenceVersion && JumpUtils.isUnresolvedReferenceVersion((IReferenceVersion)refVerCandidate)) {
                    // The import runs from inside the colour query, so painting an unresolved
                    // version folder can create the weaved source project; a null result turns the
                    // node red.
                    IProject referencedProject = JumpTargetWeavedSourceUtils.importReferenceSourceWeavedProject((IReferenceVersion) refVerCandidate);
                    if (referencedProject == null) return ERROR_BACKGROUND_COLOR;
                }
            } catch (Exception e) {
            }
        }
        return super.getBackground(element);
    }
    
    public JumpExplorerLabelProvider() {
        // Flags 0 with small icons configure the wrapped JDT provider; the custom decorator then
        // wraps whatever decorator the parent installed, so JDT decorations still apply after the
        // Jump ones.
        super(new JavaUILabelProvider(0L, JavaElementImageProvider.SMALL_ICONS));
        setLabelDecorator(new JumpExplorerLabelDecorator(getLabelDecorator()));
    }
    
    @Override
    protected void fireLabelProviderChanged(LabelProviderChangedEvent event) {
        super.fireLabelProviderChanged(event);
    }
    
    @Override
    public String getText(Object element) {
        // Strings are shown verbatim; getImage pairs them with the refresh icon.
        if (element instanceof String) return (String) element;
        if (element instanceof JumpExplorerNodes.JumpExplorerTreeNode) {
            return JumpExplorerNodes.JumpExplorerTreeNode.class.cast(element).getLabel();
        }
        if (element instanceof IJavaProject) {
            IJavaProject javaProject = (IJavaProject) element;
            if (WorkspaceUtils.isJumpletProject(javaProject.getProject())) {
                // When no model is acquired, the project falls back to the inherited Java project
                // label.
                IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(javaProject.getProject());
                if (model != null) return model.toString();
            }
        }
        return super.getText(element);
    }
    
    /** The tree asks for styled text, not getText: Jump nodes and strings take their label from getText. */
    @Override
    protected StyledString getStyledText(Object element) {
        if (element instanceof String || element instanceof JumpExplorerNodes.JumpExplorerTreeNode) {
            return new StyledString(getText(element));
        }
        return super.getStyledText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof String) {
            return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/refresh.gif");
        }
        if (element instanceof JumpExplorerNodes.JumpExplorerTreeNode) {
            return JumpExplorerNodes.JumpExplorerTreeNode.class.cast(element).getImage();
        }
        if (element instanceof IFolder) {
            IFolder folder = (IFolder) element;
            if (WorkspaceUtils.isJumpVersionFolder(folder)) {
                Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(folder);
                if (relatedJumpEntity != null && relatedJumpEntity instanceof IReferenceVersion) {
                    // The reference source id is looked up as a workspace project; only when that
                    // project is a weaved source Java project does the folder get the lateral jump
                    // icon, otherwise the inherited image is used.
                    IReferenceSource refSource = IReferenceVersion.class.cast(relatedJumpEntity).getReferenceSource();
                    if (JumpUtils.isWeavedSourceJavaProject(WorkspaceUtils.findProject(refSource.getId()))) {
                        return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/lateral_jump.png");
                    }
                }
            }
        }
        return super.getImage(element);
    }
    
    /**
     * Builds the device name, or the parent folder name when there is none, plus " ( folder name
     * )" unless the default reference label property is set; e.g. no device name, parent "p" and
     * folder "v1" give "p ( v1 )". Non-version folders give null.
     */
    static String getVersionFolderDisplayName(IFolder folder) {
        if (WorkspaceUtils.isJumpVersionFolder(folder)) {
            String referenceFolderName = JumpUtils.getDeviceName(folder);
            if (referenceFolderName == null) referenceFolderName = folder.getParent().getName();
            String referenceLabel = "";
            try {
                if (folder.getPersistentProperty(PPK_DEFAULT_REFERENCE_LABEL) == null) {
                    referenceLabel = " ( " + folder.getName() + " )";
                }
            } catch (CoreException e) {
                // A failed property read is only printed, leaving the label without the folder
                // suffix.
                e.printStackTrace();
            }
            return referenceFolderName + referenceLabel;
        }
        return null;
    }

    
    /**
     * Every ILabelDecorator call ends in the wrapped decorator, so listener registration, disposal
     * and label-property checks all belong to it.
     */
    static class JumpExplorerLabelDecorator implements ILabelDecorator {
        
        ILabelDecorator baseDecorator; 
        
        JumpExplorerLabelDecorator(ILabelDecorator decorator) {
            baseDecorator= decorator;
        }
        
        public Image decorateImage(Image image, Object element) {
            Image newImage = image;
            // Version, target and weaved source folders get a full replacement icon; other folders
            // change only when their parent is a target folder and their name matches one of the
            // listed ones.
            if (WorkspaceUtils.isJumpVersionFolder(element)) {
                newImage = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/reference_device.gif");
            } else if (WorkspaceUtils.isJumpTargetFolder(element)) {
                newImage = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/target_device.gif");
            } else if (WorkspaceUtils.isWeavedSourceFolder(element)) {
                newImage = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/weaved_source.png");
            } else if (element instanceof IFolder) {
                // Children of target folders
                IFolder folder = (IFolder) element;
                String folderName = folder.getName();
                if (WorkspaceUtils.isJumpTargetFolder(folder.getParent())) {
                    if (folderName.equals("resources")) {
                        // Overlays are drawn on the incoming image, so whatever it already shows
                        // stays beneath them.
                        newImage = JumpCommonUIImageUtils.addBottomRightOverlay(image, "/icons-cache/jumplets/resource_ovr.gif", getClass());
                    } else if (folderName.equals("jump.context")) {
                        newImage = JumpCommonUIImageUtils.addBottomRightOverlay(image, "/icons-cache/jump_overlay.gif", getClass());
                    } else if (folderName.equals("dist")) {
                        newImage = JumpCommonUIImageUtils.addBottomRightOverlay(image, "/icons-cache/dist_overlay.gif", getClass());
                    } else if (folderName.equals("ant")) {
                        newImage = JumpCommonUIImageUtils.addBottomLeftOverlay(image, "/icons-cache/ant_overlay.gif", getClass());
                    } else if (folderName.equals("devices-info")) {
                        newImage = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/device.gif");
                    }
                }
            }
            // The replaced or overlaid image is handed on so the base decorator can add its own
            // decorations on top.
            return baseDecorator.decorateImage(newImage, element);
        }
        
        public String decorateText(String text, Object element) {
            String suffix = "";
            // Version folder text is rebuilt from the display name and returned without going
            // through the base decorator.
            if (WorkspaceUtils.isJumpVersionFolder(element)) {
                try {
                    IJumpProject jumpProject = JumpDesktopUIPlugin.
                            getJumpProject(IFolder.class.cast(element).getProject());
                    IProject sourceProject = WorkspaceUtils.
                            getSourceEclipseProject(jumpProject, (IFolder)element);
                    suffix =  "";
                    if (sourceProject != null) {
                        // The source project path is split on dots; with at least five parts and
                        // an underscore in the fourth, the label runs from that part's prefix to
                        // the fifth part, e.g. "/a.b.c.d_e.f" gives "[ from d to f ]". Other
                        // weaved sources keep "[ lateral Jump ]", and non-weaved sources show
                        // their full path.
                        String[] parts = sourceProject.getFullPath().toString().split("\\.");
                        String weavedLabel = "[ lateral Jump ]";
                        if (parts != null && parts.length >= 5 && parts[3].indexOf("_") >= 0) weavedLabel = "[ from " + parts[3].substring(0, parts[3].indexOf("_")) + " to " + parts[4] + " ]";
                        suffix = JumpUtils.isWeavedSourceJavaProject(sourceProject) 
                                ? weavedLabel 
                                        : " [ " + sourceProject.getFullPath() + " ]";
                        
                    }
                } catch (JddUiException e) {
                    // A failed Jump project lookup is only printed; the display name is still
                    // returned, with no suffix.
                    e.printStackTrace();
                }
                return JumpExplorerLabelProvider.getVersionFolderDisplayName((IFolder) element) + suffix;
            } else if (WorkspaceUtils.isJumpTargetFolder(element)) {
                // Target folders show only their device name.
                return getTargetFolderDisplayName(element);
            }
            try {
                if (element instanceof IFile) {
                    IFile fileElement = (IFile) element;
                    // Config files directly in a target folder, and .tacx files anywhere, are
                    // shown without their extension; e.g. "board.jfm" has "jfm" at index 6, the
                    // index drops to 5 to cut the dot, and the text becomes "board".
                    if (WorkspaceUtils.isJumpTargetFolder(fileElement.getParent()) && fileElement.getFileExtension().equals("jfm")) {
                        String targetConfigName = fileElement.getName();
                        int extIndex = targetConfigName.lastIndexOf("jfm");
                        extIndex--; // remove final "."
                        return targetConfigName.substring(0, extIndex);
                    } else if (fileElement.getFileExtension().equals("tacx")) {
                        String jumpletConfigName = IFile.class.cast(element).getName();
                        int extIndex = jumpletConfigName.lastIndexOf("tacx");
                        extIndex--; // remove final "."
                        return jumpletConfigName.substring(0, extIndex);
                    }
                }
            } catch (Exception e) {}
            // Any exception while inspecting a file, such as one with no extension, falls through
            // to the base decorator's text.
            return baseDecorator.decorateText(text, element);
        }
        
        private String getTargetFolderDisplayName(Object element) {
            // Unlike the version folder label, there is no fallback to the folder name here.
            return JumpUtils.getDeviceName((IFolder)element);
        }
        
        public void addListener(ILabelProviderListener listener) {
            baseDecorator.addListener(listener);
        }

        public void dispose() {
            baseDecorator.dispose();
        }

        public boolean isLabelProperty(Object element, String property) {
            return baseDecorator.isLabelProperty(element, property);
        }

        public void removeListener(ILabelProviderListener listener) {
            baseDecorator.removeListener(listener);
        }

    }

    
}
