/*
 * Shows a resizable dialog for creating or editing one jumplet argument, with a name, a type, a
 * value, a list of options, a description and a required flag. The constructors seed the argument
 * fields, and createDialogArea builds the widgets from those fields. Each selection in the type
 * combo goes through updateValueControl, which enables the options list and swaps which value
 * control is shown. updateOkButton and updateListButtons keep the buttons in step with the current
 * input. okPressed reads the widgets back into the argument fields, and the caller then reads them
 * through the getters.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty.Type;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class JumpletArgumentsDialog extends SelectionDialog {
	
	/**
	 * Labels shown in the type combo; the order they are added in createDialogArea fixes the
	 * selection indices 0 to 4 that every switch in this class relies on.
	 */
	private static final String CHECKBOX = "Checkbox";
	private static final String EDITABLE_LIST = "Editable List";
	private static final String MULTIPLE_SELECTION = "Multiple Selection";
	private static final String SINGLE_SELECTION = "Single Selection";
	private static final String TEXT = "Text";
	
	/** Group containing the dialog box controls */
	private Composite argumentGroup;
	
	/** Arguments dialog box controls */
	private Text nameField;
	
	/**
	 * Selection index maps to a type: 0 TEXT, 1 DROPDOWN, 2 LIST, 3 EDITABLE_LIST, 4 CHECKBOX.
	 */
	private Combo typeCombo;
	private Label valueLabel;;
	private Text valueField;
	private List valueList;
	private Button upButton;
	private Button downButton;
	/**
	 * Holds only "true" (index 0) and "false" (index 1), and is shown in place of valueField when
	 * the type is CHECKBOX.
	 */
	private Combo valueCombo;
	private Text descField;
	
	/**
	 * Empty cell in the last grid row; setValueTextVisable parks whichever of valueField or
	 * valueCombo is hidden right after this label.
	 */
	private Label fakeLabel;
	
	/**
	 * Start as the values the dialog opens with; okPressed overwrites them with the user's input,
	 * so the getters only return edited values after OK.
	 */
	private String argumentName;
	private JumpletProperty.Type argumentType;
	private String argumentValue;
	/**
	 * In the editing constructor this is the caller's own list object, so okPressed clears and
	 * refills that same list.
	 */
	private ArrayList<String> argumentOptionsList;
	private String argumentDescription;
	private boolean argumentRequired;
	
	private Button addOption;
	private Button removeOption;
	private Button requiredCheckbox;

	/**
	 * Constructor to handle new argument dialog box
	 * @param parentShell parent shell
	 **/
	public JumpletArgumentsDialog(Shell parentShell) {
		// Defaults for a new argument: TEXT type, empty strings, not required and no options.
		super(parentShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		setTitle(getResourceString("title"));
		argumentOptionsList = new ArrayList<String>();
		argumentType = JumpletProperty.Type.TEXT;
		argumentDescription = "";
		argumentValue = "";
		argumentName = "";
		argumentRequired = false;
	}

	/**
	 * Constructor to handle modifying existing argument dialog box
	 * @param parentShell parent shell
	 * @param argName name of the property
	 * @param argValue value of the property
	 * @param argType type of the property (TEXT, LIST, DROPDOWN, EDITABLE_LIST, CHECKBOX)
	 * @param argOptionsList array list of the possible options for the property
	 * @param desc description of the property
	 * @param required whether this property is required
	 */
	public JumpletArgumentsDialog(Shell parentShell, String argName, String argValue, 
		JumpletProperty.Type argType, ArrayList<String> argOptionsList,
		String desc, boolean required) {
		super(parentShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		setTitle(getResourceString("title"));
		// The list is stored without copying, so the dialog and the caller share it.
		argumentOptionsList = argOptionsList;
		argumentName = argName;
		argumentValue =  argValue;
		argumentType = argType;
		argumentDescription = desc;
		argumentRequired = required;
	}

	/**
	 * Creates the argument fields of the dialog.
	 *
	 * @param parent
	 *            org.eclipse.swt.widgets.Composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The group below uses three grid columns, and most rows are a label followed by a control
		// spanning two columns.
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Font font = parent.getFont();
		composite.setFont(font);
		
		//create group of fields
		argumentGroup = UIUtils.createGroup(getResourceString("group.label"), composite, 3);
		GridLayout argumentGroupLayout = (GridLayout) argumentGroup.getLayout();
		argumentGroupLayout.marginWidth = 10;
		argumentGroupLayout.marginTop = 10;
		argumentGroupLayout.marginBottom = 0;
		argumentGroupLayout.verticalSpacing = 10;
		argumentGroupLayout.horizontalSpacing = 10;
		argumentGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//create name text field
		Label nameLable = new Label(argumentGroup, SWT.NONE);
		nameLable.setText(getResourceString("name.label"));
		nameField = new Text(argumentGroup, SWT.BORDER);
    	nameField.setText(argumentName);
    	GridData data = new GridData(GridData.FILL_HORIZONTAL);
    	data.horizontalSpan = 2;
    	nameField.setLayoutData(data);
    	// The listener is added after the initial setText, so seeding the field does not call
    	// updateOkButton before the OK button exists.
    	nameField.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				updateOkButton();
			}
		});
    	
		//create type combo and related buttons
    	Label typeLable = new Label(argumentGroup, SWT.NONE);
    	typeLable.setText(getResourceString("type.label"));
		typeCombo = new Combo(argumentGroup, SWT.READ_ONLY | SWT.BORDER);
		typeCombo.add(TEXT);
		typeCombo.add(SINGLE_SELECTION);
		typeCombo.add(MULTIPLE_SELECTION);
		typeCombo.add(EDITABLE_LIST);
		typeCombo.add(CHECKBOX);
		data = new GridData(GridData.FILL_HORIZONTAL);
    	data.horizontalSpan = 2;
    	typeCombo.setLayoutData(data);
		
    	
    	typeCombo.addSelectionListener(new SelectionListener() {
			/**
			 * Handles selection changed events on the type combo and applies the new type.
			 * @param e the selection event
			 */
			public void widgetSelected(SelectionEvent e) {
				// The default-selection handler below does the same work, so both kinds of combo
				// event leave the value controls and the OK button consistent.
				updateValueControl(typeCombo.getSelectionIndex());
				updateOkButton();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				updateValueControl(typeCombo.getSelectionIndex());
				updateOkButton();
			}
		});
		
    	valueLabel = new Label(argumentGroup, SWT.NONE);
    	valueLabel.setText(getResourceString("value.label"));
		
		// Creating the combo right after valueLabel puts it in the value row first;
		// setValueTextVisable later reorders it and valueField.
		createValueCombo(argumentGroup);
		
		// Adds a three-cell row: the up/down buttons, then the list, then the add/remove buttons.
		createValuesList(argumentGroup);
		
		// Places the description label and text in one cell spanning all three columns, with a
		// size hint of 300 by 100.
		Composite holder = new Composite(argumentGroup, SWT.NONE);
		GridLayout holderLayout = new GridLayout(1, true);
		holderLayout.marginWidth = 0;
		holderLayout.marginHeight = 0;
		holder.setLayout(holderLayout);
		GridData holderData = new GridData(GridData.FILL_BOTH);
		holderData.horizontalSpan = 3;
		holderData.heightHint= 100;
		holderData.widthHint= 300;
		holder.setLayoutData(holderData);

		//create the description row
		Label lableDesc = new Label(holder, SWT.NONE);
    	lableDesc.setText(getResourceString("description.label"));
    	descField = new Text(holder, SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    	descField.setText(argumentDescription);
		descField.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//create required button
		requiredCheckbox = new Button(argumentGroup, SWT.CHECK);
		requiredCheckbox.setText(getResourceString("required.label"));
		requiredCheckbox.setSelection(argumentRequired);
		GridData requiredData = new GridData(GridData.FILL_BOTH);
		requiredData.horizontalSpan = 3;
		requiredCheckbox.setLayoutData(requiredData);
		
		fakeLabel = new Label(argumentGroup, SWT.None);
		
		//create value text
    	createValueText(argumentGroup);
    	// The field is cleared, and only the TEXT branch below puts the stored value back, because
    	// for list types argumentValue holds "|"-joined selections and not text.
    	valueField.setText("");
		
		//enable the correct property type
		if (Type.TEXT == argumentType) {
			valueField.setText(argumentValue);
			typeCombo.select(0);
		}
		else if (Type.DROPDOWN == argumentType) {
			typeCombo.select(1);
		}
		else if (Type.LIST == argumentType) {
			typeCombo.select(2);
		}
		else if (Type.EDITABLE_LIST == argumentType) {
			typeCombo.select(3);
		}
		else if (Type.CHECKBOX == argumentType) {
			typeCombo.select(4);
		}
		
		updateValueControl(typeCombo.getSelectionIndex());
		
		//dirty hack, not sure why it messes up when using a label
		GridData hackData = new GridData();
		// Both rows are given the combo's current height as a hint.
		hackData.heightHint = valueCombo.getSize().y;
		valueLabel.setLayoutData(hackData);
		
		hackData = new GridData();
		hackData.heightHint = valueCombo.getSize().y;
		fakeLabel.setLayoutData(hackData);
		
		// The context help is registered on the dialog-area composite, so help lookup goes through
		// this dialog.
		ContextHelpManager.setContextHelp(composite, this);
		return composite;
	}

	/**
	 * Creates the Value Text control
	 * @param parent
	 */
	private void createValueText(Composite parent) {
		// The field is created in argumentGroup, and the parent argument is not used.
		valueField = new Text(argumentGroup, SWT.BORDER);
		valueField.setText(argumentValue);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		valueField.setLayoutData(data);
		// Fires on KeyUp rather than Modify, so programmatic setText calls do not refresh the
		// buttons; typing enables Add once the trimmed text is non-empty.
		valueField.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event e) {
				updateOkButton();
				updateListButtons();
			}
		});
	}

	private void createValueCombo(Composite parent) {
		valueCombo = new Combo(argumentGroup, SWT.READ_ONLY | SWT.BORDER);
		valueCombo.add("true");
		valueCombo.add("false");
		// Any stored value other than exactly "true", including an empty one, starts the combo at
		// "false".
		valueCombo.select("true".equals(argumentValue)?0:1);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
    	data.horizontalSpan = 2;
    	valueCombo.setLayoutData(data);
	}

	/**
	 * Create the Values List, which consists of the list, up, down, add, and remove buttons
	 * @param parent
	 */
	protected void createValuesList(Composite parent) {
		Composite moveButtonsGroup = new Composite(parent, SWT.NONE);
		GridLayout moveButtonLayout = new GridLayout();
		moveButtonLayout.verticalSpacing = 4;
		moveButtonsGroup.setLayout(moveButtonLayout);
		
		upButton = new Button(moveButtonsGroup, SWT.PUSH);
		upButton.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/arrow_up.png"));
		
		upButton.addSelectionListener(new SelectionAdapter() {
		
			public void widgetSelected(SelectionEvent e) {
				// Moving works on a single selection only, and index 0 cannot go higher.
				if (valueList.getSelectionIndices().length > 1) return;
				if (valueList.getSelectionIndex() > 0) {
					// Swaps the selected item with the one above and moves the selection with it;
					// for example, with b selected in a,b,c the list becomes b,a,c with b still
					// selected.
					String temp = valueList.getItem(valueList.getSelectionIndex() - 1);
					valueList.setItem(valueList.getSelectionIndex() - 1, valueList.getSelection()[0]);
					valueList.setItem(valueList.getSelectionIndex(), temp);
					valueList.setSelection(valueList.getSelectionIndex() - 1);
					updateListButtons();
				}
			}
		});
		
		downButton = new Button(moveButtonsGroup, SWT.PUSH);
		downButton.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/arrow_down.png"));
		
		downButton.addSelectionListener(new SelectionAdapter() {
		
			public void widgetSelected(SelectionEvent e) {
				if (valueList.getSelectionIndices().length > 1) return; 
				// Moves down only when a next item exists; for example, in a list of 3 items index
				// 2 is ignored.
				if (valueList.getSelectionIndex() >= 0 && (valueList.getSelectionIndex() + 1) < valueList.getItemCount()) {
					String temp = valueList.getItem(valueList.getSelectionIndex() + 1);
					valueList.setItem(valueList.getSelectionIndex() + 1, valueList.getSelection()[0]);
					valueList.setItem(valueList.getSelectionIndex(), temp);
					valueList.setSelection(valueList.getSelectionIndex() + 1);
					updateListButtons();
				}
			}
		});
		
		// Multi-select is needed so that the LIST type can hold several chosen values.
		valueList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		valueList.setLayoutData(gridData);
		valueList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateListButtons();
			}
		});

		// Each stored option is added in order and selected if it appears in the "|"-split stored
		// value; for example, options a,b,c with value "a|c" select a and c.
		if (argumentOptionsList != null && argumentOptionsList.size() > 0) {
			String[] argumentValues = argumentValue.split("\\|");
			for (String option: argumentOptionsList) {
				valueList.add(option);
				for (String arg: argumentValues) {
					if (option.equals(arg))
						valueList.select(valueList.getItemCount() - 1);
				}
			}
		}
		
		Composite editButtosGroup = new Composite(parent, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.verticalSpacing = 2;
		editButtosGroup.setLayout(buttonLayout);
		
		addOption = new Button(editButtosGroup, SWT.PUSH);
		addOption.setText(getResourceString("add.label"));
		addOption.setToolTipText(getResourceString("add.tooltip"));
		addOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addOption.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// The input is trimmed and always cleared; blank input adds nothing, and duplicate
				// options are accepted.
				String newOption = valueField.getText().trim();
				valueField.setText("");
				if (newOption.length() > 0) {
					valueList.add(newOption);
					updateOkButton();
				}
				updateListButtons();
			}
		});
		
		removeOption = new Button(editButtosGroup, SWT.PUSH);
		removeOption.setText(getResourceString("remove.label"));
		removeOption.setToolTipText(getResourceString("remove.tooltip"));
		removeOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeOption.addSelectionListener(new SelectionAdapter() {
	
			public void widgetSelected(SelectionEvent e) {
				// A multiple selection is removed all at once; a single removal then selects the
				// item that moved into its place, or the previous item if the last was removed
				// (a,b,c remove c → b selected).
				if (valueList.getSelectionIndices().length > 1) {
					valueList.remove(valueList.getSelectionIndices());
				}
				else {
					int index = valueList.getSelectionIndex();
					if (index != -1) {
						valueList.remove(index);
							if (index < valueList.getItemCount()) 
								valueList.select(index);
							else if (index > 0) 
								valueList.select(index - 1);
					}
				}
				updateListButtons();
				// Removing can empty the list, which disables OK for the selection types.
				updateOkButton();
			}
	});
		
	}

	/**
	 * The list is only enabled or disabled, never hidden, and updateListButtons then disables all
	 * four list buttons while it is disabled.
	 */
	protected void setListVisible(boolean visible) {
		valueList.setEnabled(visible);
		updateListButtons();
	}
	
	/**
	 * Both controls are hidden first; the one meant to be shown is moved right after valueLabel
	 * into the value row, and the other is parked after fakeLabel before the relayout.
	 */
	protected void setValueTextVisable(boolean visible) {
		valueField.setVisible(false);
		valueCombo.setVisible(false);
		
		if (visible) {
			valueField.moveBelow(valueLabel);
			valueCombo.moveBelow(fakeLabel);
			valueField.setVisible(true);
		} else {
			valueCombo.moveBelow(valueLabel);
			valueField.moveBelow(fakeLabel);
			valueCombo.setVisible(true);
		}
		
		argumentGroup.layout(true, true);
	}
	
	/**
	 * Both flags start true, so indices 1 to 3 enable the list and show the text field for typing
	 * new options; 0 shows text only; 4 shows the true/false combo only; any other index changes
	 * no type.
	 */
	protected void updateValueControl(int selectionIndex) {
		boolean listEnabled = true;
		boolean valueTextEnabled = true;
		
		switch (selectionIndex) {
		case 0:
			argumentType = Type.TEXT;
			listEnabled = false;
			break;
		case 1:
			argumentType = Type.DROPDOWN;
			break;
		case 2:
			argumentType = Type.LIST;
			break;
		case 3:
			argumentType = Type.EDITABLE_LIST;
			break;
		case 4:
			argumentType = Type.CHECKBOX;
			listEnabled = false;
			valueTextEnabled = false;
			break;
		}
				
		setListVisible(listEnabled);
		setValueTextVisable(valueTextEnabled);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The OK button exists only after the superclass has built the button bar, so its first
		// state is set here and not in createDialogArea.
		Control c = super.createContents(parent);
		updateOkButton();
		return c;
	}
	
	@Override
	protected void okPressed() {
		argumentName = nameField.getText().trim();
		argumentDescription = descField.getText().trim();
		argumentRequired = requiredCheckbox.getSelection();
		
		// Cleared on every OK, so TEXT and CHECKBOX arguments end up with an empty options list.
		argumentOptionsList.clear();
		
		switch (typeCombo.getSelectionIndex()) {
			case 0:
				argumentType = Type.TEXT;
				argumentValue = valueField.getText().trim();
				break;
			case 1:
			case 2:
				// Index 2 (LIST) stores all selected items joined by "|", for example a and c →
				// "a|c", and an empty selection gives ""; index 1 (DROPDOWN) stores the first
				// selected item, or "" if none.
				if (typeCombo.getSelectionIndex() != 1) {
					argumentType = Type.LIST;
					StringBuilder b = new StringBuilder();
					for (String s : valueList.getSelection()) {
						b.append(s).append("|");
					}
					if (b.length() > 0) {
						b.deleteCharAt(b.length() -1);
					}
					argumentValue = b.toString();
				} else {
					argumentType = Type.DROPDOWN;
					argumentValue = "";
					if (valueList.getSelection().length > 0) 
						argumentValue = valueList.getSelection()[0];
				}
				
				// Both selection types keep every list item as an option, not just the selected
				// ones.
				for (String optionItem : valueList.getItems()) {
					argumentOptionsList.add(optionItem);
				}
				break;
			case 3:
				argumentType = Type.EDITABLE_LIST;
				for (String optionItem : valueList.getItems()) {
					argumentOptionsList.add(optionItem);
				}
				// EDITABLE_LIST stores every item, selected or not, joined by "|": a,b → "a|b".
				StringBuilder b = new StringBuilder();
				for (String s : valueList.getItems()) {
					b.append(s).append("|");
				}
				if (b.length() > 0) {
					b.deleteCharAt(b.length() -1);
				}
				argumentValue = b.toString();
				break;
			case 4:
				argumentType = Type.CHECKBOX;
				// The combo is read-only and always has a selection from createValueCombo, so the
				// index is valid here.
				argumentValue = valueCombo.getItem(valueCombo.getSelectionIndex());
				break;
		}

		super.okPressed();
	}

	/**
	 * Updates the status of the OK button to match the page's status.
	 */
	private void updateOkButton() {
		// Every type needs a non-empty trimmed name, and Single and Multiple Selection also need
		// at least one list item; with no type selected (index -1), OK stays disabled.
		boolean okStatus = false;
		String name = nameField.getText().trim();
		if (typeCombo.getSelectionIndex() == 0) {
			okStatus = name.length() > 0;
		} else if (typeCombo.getSelectionIndex() == 1 || typeCombo.getSelectionIndex() == 2) {
			okStatus = name.length() > 0 && valueList.getItemCount() > 0;
		} else if (typeCombo.getSelectionIndex() == 3) {
			okStatus = name.length() > 0;
		} else if (typeCombo.getSelectionIndex() == 4) {
			okStatus = name.length() > 0;
		}
		getButton(IDialogConstants.OK_ID).setEnabled(okStatus);
	}
	
	/**
	 * Updates the enablement of the add, remove, up, and down buttons
	 * to match the current selection state.
	 */
	public void updateListButtons() {
		// The list is disabled for TEXT and CHECKBOX, so all four buttons are turned off there
		// regardless of the text field's contents.
		if (!valueList.isEnabled()) {
			addOption.setEnabled(false);
			removeOption.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			int selection = valueList.getSelectionIndex();
			// getSelectionIndex gives the focused or first selected index, so moving also needs
			// exactly one selected item; for example, with 3 items and index 1 selected, both up
			// and down are enabled.
			int selectionSize = valueList.getSelectionCount();
			addOption.setEnabled(valueField.getText().trim().length() > 0);
			removeOption.setEnabled(selection != -1);
			upButton.setEnabled(selectionSize == 1 && selection > 0);
			downButton.setEnabled(selectionSize == 1 && selection >= 0 && selection < valueList.getItemCount() - 1);
		}			
	}
	
	/** 
	 * Returns the argument name
	 * return the argument name */
	public String getArgumentName() {
		return argumentName;
	}
	
	/**
	 * Returns the description of the property
	 * @return the description of the property
	 */
	public String getDescription() {
		return argumentDescription;
	}
	
	/**
	 * Returns the value for the property
	 * @return the value for the property
	 */
	public String getArgumentValue() {
		// The format depends on the type: plain text, "true"/"false", one option, or options
		// joined by "|".
		return argumentValue;
	}
	
	/**
	 * Returns the type for the property
	 * @return the type for the property
	 */
	public Type getArgumentType() {
		return argumentType;
	}
	
	/**
	 * Returns whether the property is required
	 * @return whether the property is required
	 */
	public boolean isRequired() {
		return argumentRequired;
	}

	/**
	 * Returns the options for the property
	 * @return the options for the property
	 */
	public ArrayList<String> getArgumentOption() {
		// The same list object that the editing constructor received, refilled by okPressed.
		return argumentOptionsList;
	}
	
	/**
	 * Gets a resource string
	 * @param key resource key
	 * @return resource string
	 */
	private String getResourceString(String key) {
		// Keys are looked up relative to this class, for example "title" or "add.label".
		return JumpDesktopUIPlugin.getResourceString(JumpletArgumentsDialog.class, key);
	}
}
