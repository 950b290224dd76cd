/*
 * Collects a pointcut, a jumplet project and a JAL method type, then either copies the pointcut to
 * the clipboard or returns the choices for insertion. Callers pass candidate pointcuts to
 * setPointcuts before opening. createDialogArea loads the workspace jumplet projects into a
 * name-to-project map, builds the three fields and fills them, restoring the last jumplet and
 * method from dialog settings. Insert carries the OK id, so it runs through okPressed, which
 * stores the selections for the getters and saves them. Copy closes with its own code, and New
 * Jumplet runs a wizard and refreshes the jumplet list in place.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class QuickJALDialog extends TrayDialog {
	/**
	 * INSERT is 0, the JFace OK id, so the base buttonPressed treats it as OK and calls okPressed;
	 * COPY and NEW_JUMPLET use ids apart from OK and Cancel.
	 */
	public final static int INSERT = 0;    // action constants
	public final static int COPY = 1025;
	public final static int NEW_JUMPLET = 1026;
	
	/**
	 * Supplied by the caller; when null or empty, the editable pointcut combo starts blank and
	 * accepts typed text only.
	 */
	protected List<String> _pointcuts;
	/**
	 * Jumplet projects keyed by display name; the combo items are these keys, and okPressed maps
	 * the chosen key back to its project.
	 */
	protected Map<String, IProject> _jumplets;
	/**
	 * These results are set by okPressed (the pointcut also by Copy) and are read through the
	 * getters after the dialog closes.
	 */
	protected JALMethodTypeEnum _selectedMethod;
	protected IProject _selectedJumplet;
	protected String _selectedPointcut;
	
	protected IDialogSettings _settings;
	protected Combo _pointcutField;
	protected Combo _jumpletField;
	protected Combo _methodField;
	
	public QuickJALDialog(Shell shell) {
		super(shell);
	}
	
	public void setPointcuts(List<String> pointcuts) {
		_pointcuts = pointcuts;
	}
	
	public String getSelectedPointcut() {
		return _selectedPointcut;
	}
	
	public IProject getSelectedJumplet() {
		return _selectedJumplet;
	}
	
	public JALMethodTypeEnum getSelectedMethod() {
		return _selectedMethod;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "dialog.title"));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		boolean jumpletsAvailable = jumpletProjectsAvailable();

		createButton(parent, COPY, JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "button.copy"), !jumpletsAvailable);
		createButton(parent, INSERT, JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "button.insert"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		// The dialog area is built before the button bar, so the pointcut field and the jumplet
		// map already exist when this reads them.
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
		
		_jumplets = JumpletUtils.getWorkspaceJumpletProjects();
		
		_settings = DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), "QuickJALDialog");

		Label text = new Label(composite, SWT.NONE);
		text.setText(JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "text"));
		text.setLayoutData(GridDataFactory.swtDefaults().indent(0, 10).span(2, 1).create());
		
		constructJumpletField(composite);
		populateJumpletField();
		// Built editable here; the readOnly flag lets subclasses switch to a fixed list.
		constructPointcutField(composite, false);
		initPointcutField();
		constructMethodField(composite);
		populateMethodField();
		
		ContextHelpManager.setContextHelp(parent, this);
		
		return composite;
	}
	
	protected void updateButtons() {
		String pointcut = _pointcutField.getText();
		// Example: a non-empty pointcut with an empty jumplet map enables Copy but leaves Insert
		// disabled.
		boolean validPointcut = !StringUtils.isEmpty(pointcut);
		
		getButton(COPY).setEnabled(validPointcut);
		getButton(INSERT).setEnabled(jumpletProjectsAvailable() && validPointcut);
	}
	
	protected void constructPointcutField(Composite composite, boolean readOnly) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		Label label = new Label(composite, SWT.NONE);
		label.setText(JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "pointcut.label"));
		label.setLayoutData(gd);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 300;
		
		if (readOnly) {
			_pointcutField = new Combo(composite, SWT.READ_ONLY);
		} else {
			_pointcutField = new Combo(composite, SWT.NONE);
		}
		_pointcutField.setLayoutData(gd);
	}
	
	protected void constructJumpletField(Composite composite) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = 10;
		Label label = new Label(composite, SWT.NONE);
		label.setText(JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "jumplet.label"));
		label.setLayoutData(gd);
		
		// createButton adds a column to its parent's grid layout, so this one-column container
		// ends up with the combo and the New Jumplet button side by side.
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 0;
		if (this instanceof InlineJALDialog) {
			gl.marginLeft = 2;  // align with Pointcut Field
		}
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(gl);
		container.setLayoutData(gd);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 10;
		gd.widthHint = 260;
		_jumpletField = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		_jumpletField.setVisibleItemCount(15);
		_jumpletField.setLayoutData(gd);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 10;
		// Registered with the dialog, so its clicks reach buttonPressed as NEW_JUMPLET.
		Button newJumplet = createButton(container, NEW_JUMPLET, JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "button.newJumplet"), false);
		newJumplet.setLayoutData(gd);
	}
	
	protected void constructMethodField(Composite composite) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		Label label = new Label(composite, SWT.NONE);
		label.setText(JumpDesktopUIPlugin.getResourceString(QuickJALDialog.class, "method.label"));
		label.setLayoutData(gd);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		_methodField = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		_methodField.setVisibleItemCount(15);
		_methodField.setLayoutData(gd);
		
		// Hide method UI
		label.setVisible(false);
		((GridData)label.getLayoutData()).exclude = true;
		// Setting exclude takes the hidden widgets out of the grid. The combo is still filled and
		// read in okPressed, so the remembered or default method is still returned and saved.
		_methodField.setVisible(false);
		((GridData)_methodField.getLayoutData()).exclude = true;
	}
	
	protected void populateMethodField() {
		String selectedMethodName = DialogSettingsUtils.getSafeString(_settings, "selectedMethodName");
		if (StringUtils.isEmpty(selectedMethodName)) {
			// When nothing is stored, POST_EXECUTE's name is the target; since it is one of the
			// enum values, it is the one selected.
			selectedMethodName = JALMethodTypeEnum.POST_EXECUTE.toString();
		}
		
		JALMethodTypeEnum[] methods = JALMethodTypeEnum.values();
		int i = 0;
		// Starts at the last enum value, so a stored name that matches no value selects the last
		// method.
		int selectIndex = methods.length - 1;
		for (JALMethodTypeEnum method : methods) {
			if (StringUtils.equals(method.toString(), selectedMethodName)) {
				selectIndex = i;
			}
			
			_methodField.add(method.toString());
			
			i++;
		}
		
		_methodField.select(selectIndex);
	}
	
	protected void populateJumpletField() {
		String selectedJumpletName = DialogSettingsUtils.getSafeString(_settings, "selectedJumpletName");
		
		_jumpletField.setItems(new String[0]);
		
		int selectIndex = 0;
		int i = 0;
		if (jumpletProjectsAvailable()) {
			// Items follow the map's key iteration order; if no name is remembered, or the
			// remembered one is missing, the first key is selected.
			for (String jumplet : _jumplets.keySet()) {
				if (StringUtils.equals(jumplet, selectedJumpletName)) {
					selectIndex = i;
				}
				
		    	_jumpletField.add(jumplet);
				
				i++;
		    }
			
			_jumpletField.select(selectIndex);
		}
	}
	
	protected void initPointcutField() {
		populatePointcutField();
		
		// Attached after the first fill. updateButtons gets its buttons through getButton, and
		// they do not exist until the button bar is built after this area.
		_pointcutField.addListener(SWT.Modify, new Listener() { 
			public void handleEvent(Event e) {
				updateButtons();
			}
		});
	}
	
	protected void populatePointcutField() {
		_pointcutField.setItems(new String[0]);
		if (_pointcuts != null && !_pointcuts.isEmpty()) {
			for (String pointcut : _pointcuts) {
		    	_pointcutField.add(pointcut);
		    }
			
			// Preselecting the first pointcut gives updateButtons non-empty text, so Copy starts
			// enabled.
			_pointcutField.select(0);
			
			// Scroll pointcut field to the very left
			Shell shell = getShell();
			// asyncExec runs the reset in a later turn of the event loop, after the current dialog
			// construction has finished.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run () {
					_pointcutField.setSelection(new Point (0, 0));
				}
			});
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (COPY == buttonId) {
			// Copy pointcut to clipboard
			_selectedPointcut = _pointcutField.getText();
			int len = (_selectedPointcut == null) ? 0 : _selectedPointcut.length();
			// Combo.copy copies only the selected text, so the range 0 to len covers the whole
			// pointcut; a 12-character pointcut selects Point(0, 12).
			_pointcutField.setSelection(new Point(0, len));  // Select the whole text before copying to clipboard
			_pointcutField.copy();
			
			// Closes with COPY as the return code without calling okPressed, so the jumplet and
			// method getters and the saved settings stay as they were.
			setReturnCode(buttonId);
			close();
		} else if (NEW_JUMPLET == buttonId) {
			// Open New Jumplet wizard
			
			NewJumpletProjectWizard njpw = new NewJumpletProjectWizard();
			njpw.setDisableTypeSelection(true);
			WizardDialog dialog = new WizardDialog(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), njpw);
			dialog.create();
			int response = dialog.open();
			
			// Any result other than OK leaves the jumplet map and combo unchanged.
			if (response != WizardDialog.OK) {
				return;
			}
			
			// Re-reads the workspace so the new project's key appears; populateJumpletField first
			// restores the remembered name.
			_jumplets = JumpletUtils.getWorkspaceJumpletProjects();
			populateJumpletField();
			String projectName = njpw.getJavaProjectName();
			IProject project = WorkspaceUtils.findProject(projectName);
			IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
			
			for (int i = 0; i < _jumpletField.getItemCount(); i++) {
				// The selection moves to the new project only when a map key equals the model's
				// toString; otherwise the restored selection stays.
				if (_jumpletField.getItem(i).equals(model.toString())) {
					_jumpletField.select(i);
				}
			}
			
			updateButtons();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void okPressed() {
		_selectedPointcut = _pointcutField.getText();
		
		// Null when the map or combo is missing or the text is not a key, as when no jumplets
		// exist; only a resolved project is saved.
		_selectedJumplet = (_jumplets == null || _jumpletField == null) ? null : _jumplets.get(_jumpletField.getText());
		if (_selectedJumplet != null) {
			_settings.put("selectedJumpletName", _jumpletField.getText());
		}
		
		// findByString maps the hidden combo's text back to an enum value, and only a found value
		// is saved.
		_selectedMethod = _methodField == null ? null : JALMethodTypeEnum.findByString(_methodField.getText());
		if (_selectedMethod != null) {
			_settings.put("selectedMethodName", _selectedMethod.toString());
		}
		
		super.okPressed();
	}
	
	protected boolean jumpletProjectsAvailable() {
		if (_jumplets == null || _jumplets.isEmpty()) {
			return false;
		}
		
		return true;
	}
}
