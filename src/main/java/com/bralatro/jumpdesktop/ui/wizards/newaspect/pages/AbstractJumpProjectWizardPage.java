package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractJumpProjectWizardPage extends AbstractWizardPage implements IJumpCommonUIMainConstants {
	
	protected static final String LABEL_KEY_SUFFIX = ".label";
	/** 
	 * Map<String,Control>
	 * Stores the list of controls that are "active" on the page.
	*/
	private Map<String,Control> controlMap = new HashMap<String,Control>();
	protected static final Integer DEFAULT_INDENT = 40;
	protected Integer pageIndex;
	
	/**
	 * @param id The unique identifying key for the page.
	 * @param settings The data cache used to hold the field value.
	 * @param textFieldLimit The code specific value for the character limit for text fields.
	 */
	public AbstractJumpProjectWizardPage(String id, IDialogSettings settings, int textFieldLimit) {
		// The title and description lookups run from the superclass constructor, before any
		// subclass field initializer, so an override of getResourceString must not depend on
		// subclass state.
		super(id, settings, textFieldLimit);
		setTitle(getResourceString("title"));
		setDescription(getResourceString("description"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(data);
		GridLayout masterLayout = new GridLayout(2, false);
		masterLayout.marginHeight = 0;
		masterLayout.marginWidth = 0;
		control.setLayout(masterLayout);
		control.setFont(parent.getFont());
		
		// Widgets are added before context help is connected, so the help manager sees the
		// finished widget tree; setControl comes last.
		addWidgets(control);

		// Connect the context help to the widget controls
		ContextHelpManager.setContextHelp(parent, this);

		setControl(control);
	}

	/**
	 * All sub-classes should implement this to add the widgets for
	 * this page.
	 * @param parent
	 */
	protected abstract void addWidgets(Composite parent);
	
	protected String getResourceString(String key) {
		return JumpDesktopUIPlugin.getResourceString(this, key);
	}

	protected String getResourceLabelString(String key) {
		return JumpDesktopUIPlugin.getResourceString(this, getLabelKey(key));
	}

	protected Button addRadioButton(Composite parent, String label, String identifier) {
		Button button = new Button(parent, SWT.RADIO);
		if (label != null) {
			button.setText(label);				
		}
		GridData data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 1;
		button.setLayoutData(data);
		controlMap.put(identifier, button);
		return button;
	}
	
	public Label addNamedLabel(Composite contents, String label, int style, String toolTip, String controlKey) {
		Label typeLabel = new Label(contents, style);
		// The label is stored under the label key of controlKey, so it can be found with
		// getLabelControl(controlKey).
		controlMap.put(getLabelKey(controlKey), typeLabel);
		typeLabel.setToolTipText(toolTip);
		
		if (label != null) {
			typeLabel.setText(label);
		}
		GridData data = new GridData(GridData.FILL, GridData.CENTER, true, true);
		typeLabel.setLayoutData(data);
		return typeLabel;
	}
	
	public Label addNamedLabel(Composite contents, String label, int style, String toolTip, String controlKey, int widthHint) {
		Label typeLabel = new Label(contents, style);
		controlMap.put(getLabelKey(controlKey), typeLabel);
		typeLabel.setToolTipText(toolTip);
		
		if (label != null) {
			typeLabel.setText(label);
		}
		GridData data = new GridData(GridData.FILL, GridData.CENTER, true, true);
		data.widthHint = widthHint;
		typeLabel.setLayoutData(data);
		return typeLabel;
	}

	protected Label getLabelControl(String key) {
		// Entries under label keys are cast to Label; storing any other control under such a key
		// causes a ClassCastException here.
		return (Label)controlMap.get(getLabelKey(key));
	}

	protected Button getButtonControl(String key) {
		// The cast fails with ClassCastException when the key holds a control of another type; an
		// unknown key gives null.
		return (Button)getControl(key);
	}

	protected Text getTextControl(String key) {
		return (Text)getControl(key);
	}

	protected Combo getComboControl(String key) {
		return (Combo)getControl(key);
	}
	
	protected Control getControl(String key) {
		return controlMap.get(key);
	}

	protected void resetControls() {
		// Swaps in a new empty map. Controls created earlier stay on screen but can no longer be
		// found by key.
		controlMap = new HashMap<String,Control>();
	}

	/**
	 * Linear scan of the map. Returns "" when the control is not registered. If one control sits
	 * under several keys, which key is returned follows HashMap order and is not fixed.
	 */
	protected String getControlKey(Control control) {
		Set<Map.Entry<String, Control>> entries = controlMap.entrySet();
		for (Map.Entry<String, Control> entry : entries) {
			if (entry.getValue().equals(control)) return entry.getKey();
		}
		
		return "";
	}
	
	/**
	 * Makes a label key idempotently: "name" becomes "name.label", while "name.label" is returned
	 * unchanged. Label entries share controlMap with the controls themselves, so a control key
	 * must not end in ".label" or it would collide with its own label.
	 */
	protected String getLabelKey(String key) {
		return key.endsWith(LABEL_KEY_SUFFIX) ? key : key+LABEL_KEY_SUFFIX;
	}

	protected Text addTextArea(Composite parent, String controlKey, String label, int height, String toolTip) {
		if (label != null) {
			Label labelControl = addLabel(parent, label, SWT.BEGINNING, toolTip);
			((GridData)labelControl.getLayoutData()).verticalAlignment = SWT.BEGINNING;
			
			controlMap.put(getLabelKey(controlKey), labelControl);
		}
		Text ctrl = super.addTextArea(parent, height, toolTip);
		controlMap.put(controlKey, ctrl);
		return ctrl;
	}
	
	/**
	 * Add a text field for entering the ID of a resource.
	 * @param parent The widget that acts as the parent.
	 * @param controlKey The key under which the field (and its label) is registered.
	 * @param label The label text, or null if no label is to be created.
	 * @param focus If true the field should get the input focus.
	 * @param toolTip The tool tip text.
	 * @return The text box.
	 */
	protected Text addTextField(Composite parent, String controlKey, String label, boolean focus, String toolTip) {
		if (label != null) {
			Label labelControl = addLabel(parent, label, SWT.FILL, toolTip);
			controlMap.put(getLabelKey(controlKey), labelControl);
		}
		
		Text textControl = addTextField(parent, _textFieldLimit, focus, SWT.FILL, toolTip);
		controlMap.put(controlKey, textControl);
		return textControl;
	}
	
	protected Text addReadOnlyTextField(Composite parent, int limit, boolean focus, int align, String toolTip) {
		// Defaults are SWT.DEFAULT width, 3 visible lines and no horizontal scroll bar.
		return addReadOnlyTextField(parent, limit, focus, align, toolTip, SWT.DEFAULT, 3, false);
	}
	
	protected JavaLineStyler lineStyler = null;
	protected JavaStylizedText jTextViewer = null;
	
	
	protected StyledText addJavaStylizedTextField(Composite parent, int limit, boolean focus, int align, String toolTip, 
			int width, int lines, boolean scroll, String rawSrc) {
		// Each call replaces jTextViewer and lineStyler, so these fields always refer to the most
		// recently created field.
		jTextViewer = new JavaStylizedText();
		lineStyler = jTextViewer.getLineStyler();
		StyledText field = jTextViewer.createControl(parent,
				SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | (scroll? SWT.H_SCROLL : SWT.NULL), rawSrc);
		
		field.setToolTipText(toolTip);
		field.setTextLimit(limit);
		field.setEnabled(isEnabled());
		GridData data = new GridData();
		
		data.horizontalAlignment = align;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = width;
		int lin = SWT.DEFAULT;
		if (lines > 0) {
			// Height is the line height times lines, plus 9 pixels. With a 15-pixel line and 3
			// lines the hint is 15*3+9 = 54. A lines value of zero or less keeps the default
			// height.
			lin = field.getLineHeight() * lines;
			data.heightHint = lin + 9;
		}
		field.setLayoutData(data);
		if (focus) {
			field.setFocus();
		}
		
		return field;
	}
	
	protected Text addReadOnlyTextField(Composite parent, int limit, boolean focus, int align, String toolTip,
			int width, int lines, boolean scroll) {
		Text field = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | (scroll? SWT.H_SCROLL : SWT.NULL));
		field.setToolTipText(toolTip);
		field.setTextLimit(limit);
		field.setEnabled(isEnabled());
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		
		// The alignment passed in replaces the FILL given to the constructor; vertical alignment
		// stays FILL.
		data.horizontalAlignment = align;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = width;
		int lin = SWT.DEFAULT;
		if (lines > 0) {
			// With a 15-pixel line and 3 lines the height hint is 45.
			lin = field.getLineHeight() * lines;
			data.heightHint = lin;
		}
		field.setLayoutData(data);
		if (focus) {
			field.setFocus();
		}
		
		return field;
	}
	
	protected Button addCheckbox(Composite parent, String label, String controlKey) {
		Button button = addCheckbox(parent, label);
		controlMap.put(controlKey, button);
		return button;
	}
	
	/** 
	 * Adds a combo box.
	 * @param controlKey The ID of the combo box.
	 * @param values The combo values, as a list of strings.
	 * @return The combo box.
	 */
	public Combo addComboBox(Composite contents, String newValue, ArrayList<String> values, int selected, String controlKey, String toolTip) {
		return addComboBox(contents, newValue, values, selected, controlKey, true, toolTip);
	}

	/** 
	 * Adds a combo box.
	 * @param controlKey The ID of the combo box.
	 * @param values The combo values, as a list of strings.
	 * @return The combo box.
	 */
	public Combo addComboBox(Composite contents, String newValue, ArrayList<String> values, int selected, String controlKey, boolean editableField, String toolTip) {
		// An editable combo lets the user type any text; otherwise SWT.READ_ONLY limits input to
		// the listed items.
		Combo newCombo =  new Combo(contents, SWT.DROP_DOWN | (editableField?0:SWT.READ_ONLY));
		newCombo.setToolTipText(toolTip);
		
	    // A non-null newValue becomes item 0 and shifts every entry of values by one, so selected
	    // indexes the combined list. With newValue "new" and values [a, b], selected 1 picks "a".
	    if (newValue != null) newCombo.add(newValue);

	    for (String value : values) {
	    	newCombo.add(value);
	    }

		controlMap.put(controlKey, newCombo);
	    
	    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
	    gd.widthHint = 140;
	    newCombo.setLayoutData(gd);
	    
	    // SWT ignores an out-of-range index, so a selected of -1 leaves nothing chosen.
	    newCombo.select(selected);
	    
	    newCombo.setVisibleItemCount(20);
	    
	    return newCombo;
	}

	protected void enableControl(String key, Boolean enabled) {
		enableControl(key, enabled, true);
	}
	
	/**
	 * The key must be registered, or the lookup yields null and setEnabled throws. The label is
	 * optional: a missing one is skipped by the static overload. A null enabled fails on unboxing.
	 */
	protected void enableControl(String key, Boolean enabled, boolean doLabel) {
		Control control = getControl(key);
		control.setEnabled(enabled);
		if (doLabel) {
			control = getLabelControl(key);
			enableControl(control, enabled);
		}
	}
	
	protected static void enableControl(Control control, Boolean enabled) {
		if (control != null) control.setEnabled(enabled);
	}
	
	protected static void setHorizontalSpan(Control control, int newSpan) {
		try {
			// Needs GridData layout data. Any other layout data type is reported and ignored, but
			// null layout data throws NullPointerException, which is not caught.
			GridData gridData = (GridData)control.getLayoutData();
			gridData.horizontalSpan = newSpan;
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
	}

	protected static void setWidthHint(Control control, int newWidth) {
		try {
			// Besides the width, this forces left alignment, so a FILL alignment set earlier is
			// lost.
			GridData gridData = (GridData)control.getLayoutData();
			gridData.widthHint = newWidth;
			gridData.horizontalAlignment = SWT.LEFT;
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * By convention, sets the tool tip based on key prefix with 
	 * ".toolTip" suffixed. 
	 * @param controlKey
	 */
	protected void addToolTipText(String controlKey) {
		// The control must already be registered under controlKey. The tool tip resource key is
		// controlKey + ".toolTip", so "name" reads "name.toolTip".
		getControl(controlKey).setToolTipText(JumpDesktopUIPlugin.getResourceString(this, controlKey+".toolTip"));
	}

	protected Button addPushButton(Composite parent, String controlKey, SelectionAdapter adapter) {
		// The button text comes from the resource controlKey + ".label".
		return addPushButton(parent, controlKey, getResourceLabelString(controlKey), adapter);
	}
	
	protected Button addPushButton(Composite parent, String controlKey, String label, SelectionAdapter adapter) {
		Button pushButton = new Button(parent, SWT.PUSH);
		pushButton.setText(label);
		pushButton.setFont(parent.getFont());
		GridData gridData = new GridData();
		gridData.horizontalIndent = 6;
		pushButton.setLayoutData(gridData);
		pushButton.addSelectionListener(adapter);
		controlMap.put(controlKey, pushButton);
		return pushButton;
	}

	/**
	 * Adds the mouse-click listener to a label so clicking gives the neighboring button the focus.
	 * 
	 * @param associatedControl The button that receives the focus.
	 * @param labelControl
	 */
	protected static void addLabelSelectionListener(final Button associatedControl, final Control labelControl) {
		try {
			// The focus moves on mouse release. A null label is reported through the caught
			// NullPointerException and no listener is added.
			labelControl.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					associatedControl.forceFocus();
				}
			});
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Convenience method for helping to check if a UI field is a valid path.
	 * @param path The path String
	 * @return True if the path exists (whether a file or dir) and false otherwise.
	 */
	protected static boolean pathExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns the Eclipse workspace path (or where it would be if the workspace 
	 * were to exist).
	 * @return
	 */
	protected String getWorkspacePath() {
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocationURI().getPath();
		// Drops the leading slash before a drive letter, so "/C:/ws" becomes "C:/ws".
		if (path.matches("/[A-Za-z]:.*")) {
			return path.substring(1);
		} else {
			return path;
		}
	}
	
	/**
	 * Adds a collection of empty label cells to the GridLayout.
	 * @param control
	 * @param widths Zero or more widths to assign to the blank cells.
	 */
	protected void addEmptyCells(Composite control, int... widths) {
		// One blank cell per width; passing no widths adds nothing. Each cell is also left-aligned
		// by setWidthHint.
		for (int width : widths) {
			Label label = addLabel(control, "", _textFieldLimit, "");
			setWidthHint(label, width);
		}
	}
	
	/**
	 * Returns whether the wizard may finish from this page.
	 * @return
	 */
	public abstract boolean canFinish();
	
	/** 
	 * Checks if the page is valid. This is called by the canFlipToNextPage
	 * method.
	 * @return
	 */
	public abstract boolean pageValid();
	
	/**
	 * Generic file dialog handler.
	 * @param title
	 * @param fileName 
	 * @return
	 */
	protected String fileDialogHandler(String title, String fileName, String... filterExtensions) {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setText(title);
		fileDialog.setFileName(fileName);
		fileDialog.setFilterExtensions(filterExtensions);
		String dir = fileDialog.open();
		// Returns null when the dialog is cancelled or the chosen path is blank after trimming;
		// otherwise the path is made absolute.
		if (dir != null) {
			dir = dir.trim();
			if (dir.length() > 0) {			
				return new File(dir).getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Returns the SelectionAdapter class that can be used as an actionListener
	 * to launch a file dialog, and if a selection is made, will set the
	 * control's text value as the result of the dialog. Afterwards the page
	 * completion state is updated.
	 * @param label The Dialog name.
	 * @param control The control to update with the returned file-name.
	 * @param filters The file extension filters.
	 * @return
	 */
	protected SelectionAdapter getFileBrowseSelectionAdapter(final String label, final Text control, final String... filters) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String newValue = fileDialogHandler(label, control.getText(), filters);
				if (newValue != null) {
					control.setText(newValue);
				} 
				// Page completion is checked again even when the dialog was cancelled.
				setPageComplete(pageValid());
			}
		};
	}
	
	/**
	 * Generic directory dialog handler.
	 * @param label
	 * @param filterPath 
	 * @return
	 */
	protected String dirDialogHandler(String label, String filterPath) {
		DirectoryDialog dirDialog = new DirectoryDialog(getShell(), SWT.OPEN);
		dirDialog.setText(label);
		dirDialog.setFilterPath(filterPath);
		String saveTarget = dirDialog.open();
		// Unlike the file dialog, the result is not trimmed; null comes back on cancel or an empty
		// result.
		if (saveTarget != null && saveTarget.length() > 0) {
			return new File(saveTarget).getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Returns the SelectionAdapter class that can be used as an actionListener
	 * to launch a folder navigation dialog, and if a selection is made, will set
	 * the control's text value as the result of the dialog.
	 * @param label The Dialog name.
	 * @param control The control to update with the returned directory name.
	 * @return
	 */
	protected SelectionAdapter getDirBrowseSelectionAdapter(final String label, final Text control) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String newValue = dirDialogHandler(label, control.getText());
				if (newValue != null) {
					control.setText(newValue);
				} 
			}
		};
	}
	
	protected void addBrowseGroupRadioListener(String radioKey, String textKey, String browseButtonKey) {
		getButtonControl(radioKey).addSelectionListener(new BrowseGroupRadioListener(radioKey, textKey, browseButtonKey));
	}

	protected class BrowseGroupRadioListener extends SelectionAdapter {
		String radioKey;
		String textKey;
		String browseButtonKey;
		
		protected BrowseGroupRadioListener(String radioKey, String textKey, String browseButtonKey) {
			this.radioKey = radioKey;
			this.textKey = textKey;
			this.browseButtonKey = browseButtonKey;
		}

		/**
		 * The text field is toggled without its label, and the browse button together with any
		 * label stored under its label key.
		 */
		public void widgetSelected(SelectionEvent e) {
			boolean enable = getButtonControl(radioKey).getSelection();
			enableControl(this.browseButtonKey, enable);
			enableControl(this.textKey, enable, false);
		}
	}
	
	/**
	 * Insert the modifyListener that enables/disables "finish" upon a modify event for this text control.
	 * Works in conjunction with pageValid().
	 * @param text
	 */
	protected void addTextControlModifyListener(Text text) {
		text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setPageComplete(pageValid());
				}

		});
	}
	
	/**
	 * Insert the modifyListener that enables/disables "finish" upon a modify event for this combo box.
	 * Works in conjunction with pageValid().
	 * @param id
	 */
	protected void addComboBoxModifyListener(String id) {
		addComboBoxModifyListener(getComboControl(id));
	}
	
	/**
	 * Insert the modifyListener that enables/disables "finish" upon a modify event for this combo box.
	 * Works in conjunction with pageValid().
	 * @param combo
	 */
	protected void addComboBoxModifyListener(Combo combo) {
		combo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setPageComplete(pageValid());
				}

		});
	}
	/**
	 * Insert the modifyListener that enables/disables "finish" upon a modify event for this text control.
	 * Works in conjunction with pageValid().
	 * @param id
	 */
	protected void addTextControlModifyListener(String id) {
		addTextControlModifyListener(getTextControl(id));
	}

	/**
	 * Return true if flipping to the next page is allowed.
	 * If false is returned, the 'Next' button is not enabled.
	 * 
	 * This delegates the decision to pageValid.
	 */
	@Override
	public boolean canFlipToNextPage(){
		// Next is enabled purely by pageValid(), regardless of the page-complete flag.
		return pageValid();
	}
	
	/**
	 * If this dialog is implemented with a wizard dialog, then this
	 * method will allow a page to set attributes of following pages.
	 *
	 * @return
	 */
	public abstract Object harvest();
	
	/**
	 * Returns subsequent pages, so that the current harvest method 
	 * can update it as well.
	 * @param pageId
	 * @return
	 */
	public abstract Object getPage(String pageId);
}
