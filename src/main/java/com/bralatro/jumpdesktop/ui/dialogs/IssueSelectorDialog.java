/*
 * Lets the user pick one issue from the target build's config file and returns its id. The
 * constructor loads the issues once. createDialogArea builds a read-only combo of issue synopses,
 * stores each issue id as widget data keyed by its synopsis, and preselects the synopsis
 * remembered in dialog settings. The New Issue button runs a wizard, writes the new issue into the
 * config file, appends it to the list and rebuilds the combo without closing the dialog. okPressed
 * turns the shown synopsis back into an id for getSelectedIssueId and saves the synopsis for next
 * time.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.jump.doc.config.xml.Issue;
import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IssueSelectorDialog extends Dialog {
	/**
	 * Button id for New Issue, kept apart from the OK and Cancel ids so buttonPressed can tell it
	 * from them.
	 */
	private final static int NEW_ISSUE = 1025;   // action constants
	             
	protected ITargetBuild _targetBuild;
	/**
	 * Grows when a new issue is created, so a later populateIssueField call shows it too.
	 */
	protected List<Issue> _issues;
	/**
	 * Stays null until OK is pressed while the shown synopsis has a stored id.
	 */
	protected String _selectedIssueId;
	
	protected IDialogSettings _settings;
	protected Combo _issueField;
	
	public IssueSelectorDialog(Shell shell, ITargetBuild targetBuild) {
		super(shell);
		
		_targetBuild = targetBuild;
		// Read once from the target config file via getNonTiraCollectionIssuesFromConfig; after
		// this, only the New Issue path adds entries.
		_issues = JumpUtils.getNonTiraCollectionIssuesFromConfig(_targetBuild.getTargetConfigFile());
	}
	
	public String getSelectedIssueId() {
		return _selectedIssueId;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(JumpDesktopUIPlugin.getResourceString(InlineJALDialog.class, "dialog.title"));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		
		// JFace builds the dialog area before the button bar, so the issue list is known here; OK
		// stays disabled when there are no issues.
		updateButtons();
	}

	protected Composite getParentComposite(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		composite.setLayout(new GridLayout(2, false));
		
		return composite;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = getParentComposite(parent);
		
		// The remembered synopsis is read and written under the dialog-settings section named
		// InlineJALDialog.
		_settings = DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), "InlineJALDialog");
		
		Label text = new Label(composite, SWT.NONE);
		text.setText(JumpDesktopUIPlugin.getResourceString(IssueSelectorDialog.class, "text"));
		text.setLayoutData(GridDataFactory.swtDefaults().indent(0, 10).span(2, 1).create());
		
		constructIssueField(composite);
		populateIssueField();
		
		return composite;
	}
	
	protected void updateButtons() {
		getButton(IDialogConstants.OK_ID).setEnabled(issuesAvailable());
	}
	
	protected void constructIssueField(Composite composite) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = 10;
		Label label = new Label(composite, SWT.NONE);
		label.setText(JumpDesktopUIPlugin.getResourceString(IssueSelectorDialog.class, "issue.label"));
		label.setLayoutData(gd);
		
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(gl);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 300;
		gd.verticalIndent = 10;
		// Read-only, so its text can only be empty or one of the added synopses, which is what
		// okPressed looks up.
		_issueField = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		_issueField.setVisibleItemCount(15);
		_issueField.setLayoutData(gd);
		
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent = 10;
		// createButton registers the button with the dialog, so its clicks reach buttonPressed as
		// NEW_ISSUE.
		Button newIssue = createButton(container, NEW_ISSUE, JumpDesktopUIPlugin.getResourceString(IssueSelectorDialog.class, "button.newIssue"), false);
		newIssue.setLayoutData(gd);
	}
	
	protected void populateIssueField() {
		// Clears and refills the combo on each call, so it can run again after _issues grows.
		String selectedIssueName = DialogSettingsUtils.getSafeString(_settings, "selectedIssueName");
		
		_issueField.setItems(new String[0]);
		
		int selectIndex = 0;
		int i = 0;
		if (issuesAvailable()) {
			for (Issue issue : _issues) {
				// With duplicate synopses the last match sets the preselection; with no match,
				// index 0 is used, so a remembered name missing from the list selects the first
				// issue.
				if (StringUtils.equals(issue.getDescription().getSynopsis(), selectedIssueName)) {
					selectIndex = i;
				}
				
		    	_issueField.add(issue.getDescription().getSynopsis());
				// The data is keyed by synopsis, so if two issues share synopsis X, only the later
				// id stays under X and okPressed returns that id for either item.
				_issueField.setData(issue.getDescription().getSynopsis(), issue.getId());
				
				i++;
		    }
			
			// Skipped when there are no issues, which leaves the combo empty with nothing
			// selected.
			_issueField.select(selectIndex);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		if (NEW_ISSUE == buttonId) {
			// Open New Issue dialog
			IJumpProject jumpProject = _targetBuild.getReferenceVersion().getReferenceBuild().getJumpProject();
			ApplicationProfile ap = JumpUtils.getApplicationProfile(jumpProject);
			ap = new ApplicationProfile();
			ap.setApplicationName(jumpProject.getApplicationFriendlyName());
			ap.setPublisher(jumpProject.getApplicationPublisherFriendlyName());

			NewIssueWizard niw = new NewIssueWizard(false, ap);
			niw.open();
			
			// Cancelling the wizard leaves the list and the combo as they were.
			if (niw.isCancelledIssueOperation()) {
				return;
			}
			
			com.solviza.coreserv.repository.model.Issue issue = niw.getIssue();
			Issue newIssue = null;
			try {
				// Writes the issue into the target config file; the config Issue this returns is
				// the one added to the combo.
				newIssue = JumpUtils.addIssueToConfig(
						_targetBuild.getTargetConfigFile().toString(), 
						issue.getRepositoryId(), 
						null, 
						niw.getIssue().getDescription(), 
						issue.getSynopsis());
			} catch (JumpBaseException e) {
				// A failed write is only logged; newIssue stays null and the check below ends the
				// handler.
				JumpDesktopUIPlugin.printToErrorLog(
						JumpDesktopUIPlugin.getDefault().getBundle(), 
						e,
						JumpDesktopUIPlugin.getResourceString(IssueSelectorDialog.class, "addIssueError.message"));
			}
			
			if (newIssue == null) {
				return;
			}
			
			_issues.add(newIssue);
			// Repopulating restores the remembered selection first, so the loop below then moves
			// it to the new issue's synopsis.
			populateIssueField();

			// select newly added issue in combo
			for (int i = 0; i < _issueField.getItemCount(); i++) {
				if (_issueField.getItem(i).equals(issue.getSynopsis())) {
					_issueField.select(i);
				}
			}
			
			// Adding the first issue to an empty list enables OK here.
			updateButtons();
			
			// Returns without calling super, so the dialog stays open.
			return;
		}
		
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void okPressed() {
		// Null when the issue list or combo is missing, or when the shown text has no stored data;
		// otherwise this maps the synopsis back to the id stored by populateIssueField.
		Object issueId = (_issues == null || _issueField == null) ? null : _issueField.getData(_issueField.getText());
		if (issueId != null) {
			_selectedIssueId = issueId.toString();
			// Only a resolved selection is saved, so a failed lookup keeps the earlier setting.
			_settings.put("selectedIssueName", _issueField.getText());
		}
		
		super.okPressed();
	}
	
	protected boolean issuesAvailable() {
		if (_issues == null || _issues.isEmpty()) {
			return false;
		}
		
		return true;
	}
}
