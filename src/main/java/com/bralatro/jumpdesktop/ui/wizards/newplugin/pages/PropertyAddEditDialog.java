/*
 * Shows a modal dialog for creating or editing one Property: a key plus a value stored with a type
 * prefix. The constructor records the original key. createDialogArea builds a key row and a value
 * row, splits the stored value into its prefix (used to preselect the type combo) and its plain
 * text, and runs both validators once. Each edit re-runs a validator, stores its message in a
 * shared field, toggles the matching error icon and recomputes the OK button. okPressed writes the
 * trimmed key and the prefixed value back into the Property object the caller passed in.
 */
package com.bralatro.jumpdesktop.ui.wizards.newplugin.pages;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;
import com.bralatro.jump.common.ui.preferences.pages.Property;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Property add/edit dialog box
 *
 */
public class PropertyAddEditDialog extends Dialog {
	/**
	 * Valid Property value types
	 *
	 */
	public enum ValueTypes {
		TEXT_ONLY, FILE_ONLY, DIRECTORY_ONLY, TEXT_FILE, TEXT_DIRECTORY, FILE_DIRECTORY, ALL;
		/**
		 * True for every constant that allows more than one kind of value; only then is the type
		 * combo shown in the value row and given its own column.
		 */
		boolean multiple() {
			switch(this) {
			case FILE_DIRECTORY:
			case TEXT_FILE:
			case TEXT_DIRECTORY:
			case ALL:
				return true;
			default:
				return false;
			}
		}
		/**
		 * fileAllowed, dirAllowed and textAllowed decide which labels createDialogArea adds to the
		 * combo; every constant allows at least one kind, so the combo always gets at least one
		 * item.
		 */
		boolean fileAllowed() {
			switch(this) {
			case FILE_ONLY:
			case TEXT_FILE:
			case FILE_DIRECTORY:
			case ALL:
				return true;
			default:
				return false;
			}
		}
		boolean dirAllowed() {
			switch(this) {
			case DIRECTORY_ONLY:
			case TEXT_DIRECTORY:
			case FILE_DIRECTORY:
			case ALL:
				return true;
			default:
				return false;
			}
		}
		boolean textAllowed() {
			switch(this) {
			case TEXT_ONLY:
			case TEXT_FILE:
			case TEXT_DIRECTORY:
			case ALL:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Combo labels. The first character of each is compared with the stored value's prefix
	 * character to pick the initial selection, and the selected label is what okPressed passes to
	 * addPrefix.
	 */
	private static final String TEXT = JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "text.select");
	private static final String DIRECTORY = JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "directory.select");
	private static final String FILE = JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "file.select");
	private static final String BROWSE = JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "browseButton.label");

    private IInputValidator keyValidator;
    private IInputValidator propertyValidator;
    private Text propertyKey;
    private Text propertyValue;
    private Combo propertyType;
    private ValueTypes valueTypes;
    private Button browseButton;
    private String keyLabel;
    private String propertyLabel;
    private String title;
    /**
     * Last message returned by each validator, null when valid; read by the warning icons, their
     * popups and enableOk.
     */
    private String keyErrorMessage;
    private String propertyErrorMessage;
    private Label keyWarn;
    private Label propertyWarn;
	private Property property;
	/**
	 * Key at construction time; an edited key that trims to this value is accepted without
	 * consulting keyValidator.
	 */
	private String origPropertyKey;

	public PropertyAddEditDialog(Shell parentShell, Property property,
			IInputValidator keyValidator, IInputValidator propertyValidator,
			String dialogTitle, String keyLabel, String propertyLabel,
			PropertyAddEditDialog.ValueTypes valueTypes) {
		super(parentShell);
		this.keyValidator = keyValidator;
		this.propertyValidator = propertyValidator;
		this.valueTypes = valueTypes;
		this.keyLabel = keyLabel;
		this.propertyLabel = propertyLabel;
		this.title = dialogTitle;
		this.property = property;
		// property must be non-null here; okPressed later updates this same object in place.
		this.origPropertyKey = property.key;
	}

	/**
	 * Get text from preference bundle
	 * 
	 * @param labelKey String Key for text
	 * @return String
	 */
	protected String getLabelText(String labelKey) {
		return 	JumpDesktopUIPlugin.getResourceString(this, labelKey);
	}

	/**
	 * Create dialog box area
	 * 
	 * @param Composite parent
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		Composite keyComposite = new Composite(composite, SWT.NONE);
	    keyComposite.setLayout(new GridLayout(3, false));
	    keyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    Label label = new Label(keyComposite, SWT.NONE);
	    label.setText(keyLabel);
	    propertyKey = new Text(keyComposite, SWT.SINGLE|SWT.BORDER);
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    propertyKey.setLayoutData(gd);
	    if (property.key != null) propertyKey.setText(property.key);
	    // The listener is attached after the initial setText, so loading the key does not call
	    // enableOk before the OK button exists.
	    propertyKey.addModifyListener(new ModifyListener() {
	       public void modifyText(ModifyEvent e) {
	    		keyErrorMessage = validateKey();
	    		setKeyWarningEnablement();
	    		enableOk();
	       }
	    });
	    keyWarn = new Label(keyComposite, SWT.NONE);
	    keyWarn.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/error.png"));
		keyWarn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point shellLocation = getShell().getLocation();
				Point keyWarnLocation = keyWarn.getLocation();
				// The popup position sums the shell location, the icon's location within its
				// parent composite and the click offset inside the icon.
				MessageUtils.displayPopupDialog(
						JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "error.title"), 
						keyErrorMessage, 
						new Point(shellLocation.x + keyWarnLocation.x + e.x, shellLocation.y + keyWarnLocation.y + e.y));
			}
		});		

	    Composite valueComposite = new Composite(composite, SWT.NONE);
	    // Columns are label, combo, text, warning icon and browse button; e.g. TEXT_FILE gives 5,
	    // FILE_ONLY gives 4 (no combo column), TEXT_ONLY gives 3 (no combo, no browse button).
	    int numCols = valueTypes.multiple() ? 5 : 4;
	    if (valueTypes == PropertyAddEditDialog.ValueTypes.TEXT_ONLY) --numCols;
	    valueComposite.setLayout(new GridLayout(numCols, false));
	    valueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	    label = new Label(valueComposite, SWT.NONE);
	    label.setText(propertyLabel);

	    // With a single allowed kind, the combo goes to the outer composite rather than the value
	    // row, matching the column count above; it is still filled so okPressed can read a
	    // selected label.
	    Composite propertyTypeParent = valueTypes.multiple() ? valueComposite : composite;
	    propertyType = new Combo(propertyTypeParent, SWT.DROP_DOWN|SWT.READ_ONLY);
	    // The stored value is split into its type prefix character and the plain text shown in the
	    // value field.
	    char type = AbstractJumpListPreferencePage.getPrefix(property.value);
	    String value = AbstractJumpListPreferencePage.removePrefix(property.value);
	    int selection = 0;
	    // Items are added in the order text, directory, file, and selection records the index of a
	    // label whose first character matches the prefix. E.g. TEXT_FILE yields [text, file]; a
	    // prefix matching the file label gives 1. With no match, selection stays 0, the first
	    // item.
	    if (valueTypes.textAllowed()) {
		    propertyType.add(TEXT);
		    if (type == TEXT.charAt(0)) selection = propertyType.getItemCount() - 1;
	    }
	    if (valueTypes.dirAllowed()) {
		    propertyType.add(DIRECTORY);
		    if (type == DIRECTORY.charAt(0)) selection = propertyType.getItemCount() - 1;
	    }
	    if (valueTypes.fileAllowed()) {
		    propertyType.add(FILE);
		    if (type == FILE.charAt(0)) selection = propertyType.getItemCount() - 1;
	    }
	    // The index is the position of the matching entry as it was added, so select is called
	    // only when the combo holds that many items.
	    if(propertyType.getItemCount() > selection) propertyType.select(selection);
	    // Only a multi-kind dialog lets the user switch type, and such a dialog always has a
	    // browse button, so browseButton is non-null here.
	    if (valueTypes.multiple()) {
		    propertyType.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	browseButton.setEnabled(browseAllowed());
		        }
		    });
	    }

	    propertyValue = new Text(valueComposite, SWT.SINGLE|SWT.BORDER);
	    GridData valueGd =  new GridData(GridData.FILL_HORIZONTAL);
	    valueGd.widthHint = 250;
	    propertyValue.setLayoutData(valueGd);
	    // The field is left empty when the property has no value yet.
	    if (property.value != null) propertyValue.setText(value);
	    propertyValue.addModifyListener(new ModifyListener() {
	       public void modifyText(ModifyEvent e) {
	    		propertyErrorMessage = validateProperty();
	    		setPropertyWarningEnablement();
	    		enableOk();
	       }
	    });

	    propertyWarn = new Label(valueComposite, SWT.NONE);
	    propertyWarn.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/error.png"));
		propertyWarn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point shellLocation = getShell().getLocation();
				Point propertyWarnLocation = propertyWarn.getLocation();
				MessageUtils.displayPopupDialog(
						propertyWarn.getShell(), 
						JumpDesktopUIPlugin.getResourceString(PropertyAddEditDialog.class, "error.title"), 
						propertyErrorMessage, 
						new Point(shellLocation.x + propertyWarnLocation.x + e.x, shellLocation.y + propertyWarnLocation.y + e.y));
			}
		});		

	    // TEXT_ONLY never needs a file or directory chooser, so no browse button is created for
	    // it.
	    if (valueTypes != PropertyAddEditDialog.ValueTypes.TEXT_ONLY) {
	    	/*
			 * Start Browse Button
			 */
		    browseButton = new Button(valueComposite, SWT.PUSH);
		    browseButton.setText(BROWSE);
		    browseButton.setEnabled(browseAllowed());
		    browseButton.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		        // The chooser is picked by the combo's current label and starts from the field's
		        // current text; a cancelled chooser returns null and leaves the field unchanged.
		        if (propertyType.getText().equals(FILE)) {
				    FileDialog d = new FileDialog(getShell());
				    d.setFileName(propertyValue.getText());
				    String value = d.open();
				    if (value != null) propertyValue.setText(value);
		        } else if (propertyType.getText().equals(DIRECTORY)) {
				    DirectoryDialog d = new DirectoryDialog(getShell());
				    d.setFilterPath(propertyValue.getText());
				    String value = d.open();
				    if (value != null) propertyValue.setText(value);
		        }
		      }
		    });
		    /*
			 * End Browse Button
			 */
	    }
	    
	    // With a single allowed kind the combo holds one preselected item, so it is hidden and
	    // moved below its siblings.
	    if (!valueTypes.multiple()) {
	    	propertyType.setVisible(false);
	    	propertyType.moveBelow(null);
	    }
	    
	    // Both validators run once on the loaded values so the error icons start correct; the OK
	    // button is set later in createButtonsForButtonBar, after these fields are filled.
	    validateKey();
		setKeyWarningEnablement();
	    validateProperty();
		setPropertyWarningEnablement();
	    
	    ContextHelpManager.setContextHelp(composite, this);

		return composite;
	}


	/**
	 * Validate key
	 * 
	 * @return String error Message or null if valid
	 */
	protected final String validateKey() {
		// The trimmed text is compared with the original key, but the untrimmed text is what the
		// validator sees. For a new property the original key is null, so the validator always
		// runs. The first branch leaves keyErrorMessage untouched; the modify listener clears it
		// by assigning the return value.
		if (propertyKey.getText().trim().equals(origPropertyKey)) {
			return null;
		} else {
			keyErrorMessage = keyValidator.isValid(propertyKey.getText());
			return keyErrorMessage;
		}
	}

	/**
	 * Validate property
	 * 
	 * @return String error Message or null if valid
	 */
	protected final String validateProperty() {
		// Every value is validated, including an unchanged one, and the message is stored as a
		// side effect as well as returned.
		propertyErrorMessage = propertyValidator.isValid(propertyValue.getText());
		return propertyErrorMessage;
	}

	/**
	 * Decide whether browsing is allowed depending on whether text value has been selected
	 * 
	 * @return boolean True if browsing is allowed 
	 */
	boolean browseAllowed() {
		// Browsing is off only while the text label is selected; file and directory labels both
		// enable it.
		return !propertyType.getText().equals(TEXT);
	}

	/**
	 * Show or hide the warning label next to the key field
	 * 
	 * @param enabled boolean True to enable it
	 */
	public void setKeyWarningEnablement(boolean enabled) {
		keyWarn.setEnabled(enabled);
		keyWarn.setVisible(enabled);
	}

	/**
	 * Show the key warning label if the key has an error
	 */
	public void setKeyWarningEnablement() {
		// A null message hides the icon; any message shows it.
		setKeyWarningEnablement(keyErrorMessage != null);
	}

	/**
	 * Show or hide the warning label next to the value field
	 * 
	 * @param enabled boolean True to enable it
	 */
	public void setPropertyWarningEnablement(boolean enabled) {
		propertyWarn.setEnabled(enabled);
		propertyWarn.setVisible(enabled);
	}

	/**
	 * Show the value warning label if the value has an error
	 */
	public void setPropertyWarningEnablement() {
		setPropertyWarningEnablement(propertyErrorMessage != null);
	}

	/**
	 * Sets title of shell
	 * 
	 * @param Shell to configure
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title keeps the shell's default text.
		if (title != null) shell.setText(title);
	}

	/**
	 * Enable OK button only if key and value are both valid
	 */
	private void enableOk() {
		// OK is enabled only when both stored messages are null, so one invalid field is enough to
		// disable it.
		enableOk(keyErrorMessage == null && propertyErrorMessage == null
				);
	}

	/**
	 * Reset OK button to enabled or disabled
	 * 
	 * @param boolean Enabled
	 */
	protected void enableOk(boolean enable) {
		// getButton returns the OK button only after the button bar exists; the modify listeners
		// reach this method only after it does.
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	/**
	 * Create OK and Cancel button
	 * 
	 * @param Composite Parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Called after super creates the OK button, so the initial enabled state reflects the
		// validation run in createDialogArea.
		enableOk();
	}

	/**
	 * Executed when OK button pressed
	 */
	@Override
	protected void okPressed() {
		property.key = propertyKey.getText().trim();
		// A combo index is always selected here, because createDialogArea selects an item in every
		// case.
		String type = propertyType.getItem(propertyType.getSelectionIndex());
		String value = propertyValue.getText().trim();
		// The selected label and the trimmed text are recombined into the stored prefixed form,
		// the reverse of the split in createDialogArea.
		property.value = AbstractJumpListPreferencePage.addPrefix(type, value);
	    setReturnCode(OK);
	    close();
	}
}
