/*
 * Shows a dialog that lists the workspace target folders affected by a change, then the jumplet
 * projects named in those folders' target.config.jfm files. Each target row is a hyperlink that
 * selects the folder in the Jump explorer. Each accessible jumplet row is a hyperlink that selects
 * the project in the jumplet explorer. The folders come either from a changed project, looked up
 * through JumpUtils, or directly from the caller. allowPrefChange chooses the title and
 * description keys and whether the "do not warn again" checkbox shows, and okPressed turns a
 * ticked checkbox into the OK_SET_PREF return code.
 */
package com.bralatro.jumpdesktop.ui.listeners.workspace;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.views.JumpletExplorer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Dialog listing the target folders and jumplet projects affected by a change
 */
public class JumpMembersChangedDialog extends Dialog implements IJumpCommonUIMainConstants {

  /**
   * Return code from okPressed when the checkbox is ticked; it differs from Window.OK (0) and
   * Window.CANCEL (1), so callers can tell the choice apart.
   */
  static final int OK_SET_PREF = 2;

  Collection<IProject> relatedJumpProjects;
  /**
   * Iterated in createDialogArea, so it must not be null by then; the path-based constructor
   * stores the caller's collection as given.
   */
  Collection<IPath> affectedTargetFolderPaths;
  /**
   * Only assigned in createDialogArea, so getRememberDecision and okPressed depend on the dialog
   * area having been built.
   */
  Button rememberDecisionButton;
  boolean allowPrefChange;

  /**
   * Joins path segments in getTargetFolderDisplayName.
   */
  private static final String JUMP_PATH_SEPARATOR = " : ";

  public JumpMembersChangedDialog(IProject changedProject, boolean allowPrefChange) {
    super(JumpDesktopUIPlugin.getActiveWorkbenchShell());
    relatedJumpProjects = JumpUtils.findRelatedJumpProjects(changedProject);

    try {
      affectedTargetFolderPaths = JumpUtils.getRelatedTargets(changedProject);
    } catch (CoreException e) {
      affectedTargetFolderPaths = new ArrayList<IPath>();
    }

    this.allowPrefChange = allowPrefChange;
  }

  public JumpMembersChangedDialog(Collection<IPath> affectedPaths, boolean allowPrefChange) {
    super(JumpDesktopUIPlugin.getActiveWorkbenchShell());
    this.affectedTargetFolderPaths = affectedPaths;
    this.allowPrefChange = allowPrefChange;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, Window.OK, IDialogConstants.OK_LABEL, true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    final Composite area = (Composite) super.createDialogArea(parent);
    // Two columns, one row per entry: an icon label in the first cell and a hyperlink in the
    // second.
    GridLayout dialogLayout = new GridLayout(2, false);
    dialogLayout.verticalSpacing = 5;
    dialogLayout.marginHeight = 5;
    dialogLayout.marginWidth = 10;
    dialogLayout.marginTop = 5;
    area.setLayout(dialogLayout);

    Label label = new Label(area, SWT.NONE);
    label.setText(JumpDesktopUIPlugin.getResourceString(JumpMembersChangedDialog.class,
        allowPrefChange ? "jumpMembersChanged.description" : "relatedTargetBuilds.description"));
    GridData gd = new GridData();
    // The description spans both columns so that the icon and link rows start below it.
    gd.horizontalSpan = 2;
    label.setLayoutData(gd);

    // A set, so a jumplet project referenced from several target folders gets only one row.
    final Set<IProject> jumpletProjects = new HashSet<>();
    for (final IPath affectedTargetFolder : affectedTargetFolderPaths) {
      label = new Label(area, SWT.NONE);
      label.setImage(JumpCommonUIMainImageUtils.getImage(getClass(),
          "/icons-cache/other/target_device.gif"));
      Hyperlink hyperlink = new Hyperlink(area, SWT.NONE);
      hyperlink.setUnderlined(true);
      hyperlink.setForeground(Display.getCurrent().
          getSystemColor(SWT.COLOR_BLUE));
      hyperlink.setText(getTargetFolderDisplayName(affectedTargetFolder));
      hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
        public void linkActivated(HyperlinkEvent e) {
          JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
          if (jumpExplorer != null) {
            jumpExplorer.showPathAsSelected(affectedTargetFolder);
          }
        }
      });

      // A folder without this config file adds no jumplet projects.
      IResource resource = WorkspaceUtils.findResource(
          affectedTargetFolder.append("target.config.jfm"));
      if (resource != null) {
        List<Jumplet> jumplets = JumpUtils.getJumpletsFromConfig(resource.getLocation().toFile());
        if (jumplets != null) {
          for (Jumplet jumplet : jumplets) {
            // Jumplets whose id and revision resolve to no project are skipped.
            IProject jumpletEclipseProject = JumpletUtils.getJumpletProject(jumplet.getId(), jumplet.getRevision());
            if (jumpletEclipseProject != null) {
              jumpletProjects.add(jumpletEclipseProject);
            }
          }
        }
      }
    }
    for (final IProject jumpletEclipseProject : jumpletProjects) {
      label = new Label(area, SWT.NONE);
      label.setImage(JumpCommonUIMainImageUtils.getImage(getClass(),
          "/icons-cache/other/native_lib_path_attrib.gif"));
      Hyperlink hyperlink = new Hyperlink(area, SWT.NONE);
      // Closed or missing projects appear as plain, non-underlined text and get no link listener.
      hyperlink.setUnderlined(jumpletEclipseProject.isAccessible());
      if (jumpletEclipseProject.isAccessible()) {
        hyperlink.setForeground(Display.getCurrent().
            getSystemColor(SWT.COLOR_BLUE));
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
          @Override
          public void linkActivated(HyperlinkEvent e) {
            JumpletExplorer jumpletExplorer = JumpDesktopUIPlugin.getJumpletExplorer();
            if (jumpletExplorer != null) {
              // JavaCore.create wraps the project as a Java element so the explorer tree can match
              // it. If that returns null, the plain IProject is selected instead.
              Object sel = JavaCore.create(jumpletEclipseProject);
              if (sel == null) {
                sel = jumpletEclipseProject;
              }
              StructuredSelection selection = new StructuredSelection(sel);
              jumpletExplorer.getTreeViewer().setSelection(selection);
              jumpletExplorer.getTreeViewer().getTree().showSelection();
            }
          }
        });
      }
      hyperlink.setText(jumpletEclipseProject.getName());
    }
    new Label(area, SWT.NONE);
    // The checkbox is added to parent, not area, so it sits below the two-column grid. It is
    // always created but hidden when allowPrefChange is false. In that case it stays unticked, and
    // okPressed returns Window.OK.
    rememberDecisionButton =
        new Button(parent, SWT.CHECK);
    rememberDecisionButton.setText(JumpDesktopUIPlugin.getResourceString(
        JumpProjectResourceNavigator.class, "doNotWarnAgain.label"));
    GridData checkboxGd = new GridData();
    checkboxGd.horizontalIndent = 20;
    rememberDecisionButton.setLayoutData(checkboxGd);
    rememberDecisionButton.setVisible(allowPrefChange);
    return area;
  }

  /**
   * Example: the segments proj, targets, dev build "proj : targets : dev : ". deleteCharAt removes
   * the last colon, and trim drops the leftover spaces, giving "proj : targets : dev". A path with
   * no segments gives "".
   */
  private String getTargetFolderDisplayName(IPath targetFolderPath) {
    StringBuilder sb = new StringBuilder();
    for (String segment : targetFolderPath.segments()) {
      sb.append(segment).append(JUMP_PATH_SEPARATOR);
    }
    if (sb.length() > 0) {
      // drop the trailing separator
      sb.deleteCharAt(sb.lastIndexOf(JUMP_PATH_SEPARATOR.trim()));
    }
    return sb.toString().trim();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(JumpDesktopUIPlugin.getResourceString(JumpMembersChangedDialog.class,
        allowPrefChange ? "jumpMembersChanged.title" : "relatedTargetBuilds.title"));
  }

  @Override
  protected void okPressed() {
    // The checkbox state is boxed by getRememberDecision; a ticked box yields 2 and an unticked
    // one Window.OK.
    int returnCode = (Boolean.TRUE.equals(getRememberDecision())) ? OK_SET_PREF : Window.OK;
    setReturnCode(returnCode);
    close();
  }

  /**
   * The primitive selection is autoboxed, so the result is never null.
   */
  Boolean getRememberDecision() {
    return rememberDecisionButton.getSelection();
  }
}
