/*
 * Edits the chosen values of one device property in place and builds different controls for each
 * type code: a multi-select list, a pair of min and max spinners, or true and false radio buttons.
 * createDialogArea seeds these controls from the current selection held by the
 * SelectedDeviceProperty. okPressed writes the controls back into that same object, which getData
 * returns. Only the controls for the active type are created, so okPressed must switch on the same
 * type code.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.devices.ui.SelectedDeviceProperty;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Dialog for selecting values from a DeviceProperty.
 */
public class DevicePropertyDialog extends SelectionDialog
{
	/**
	 * Each dialog creates only the group of controls that matches the property's type, and the
	 * other fields stay null.
	 */
	private Button 		trueButton;
	
	private List		list;
	private Spinner 		minText;
	private Spinner		maxText;
	
	private SelectedDeviceProperty property;
	
	/**
	 * Constructs a new DevicePropertyDialog
	 * @param parentShell	the parent shell
	 * @param prop	the property whose values are edited
	 */
	public DevicePropertyDialog(Shell parentShell, SelectedDeviceProperty prop) 
	{
		super(parentShell);
		setTitle(JumpDesktopUIPlugin.getResourceString(this, "dialog.title"));
		this.property = prop;		
	}

	/**
	 * @see org.eclipse.ui.dialogs.SelectionDialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) 
	{
	    Group group = new Group(parent, SWT.NONE);
	    group.setText(property.getDeviceProperty().getCategory().getName());
	    GridLayout groupLayout = new GridLayout(2, true);
		groupLayout.marginWidth = 10;
		groupLayout.marginTop = 0;
		groupLayout.marginBottom = 10;
		groupLayout.horizontalSpacing = 10;
		groupLayout.verticalSpacing = 10;
		
		group.setLayout(groupLayout);
	    GridData groupData = new GridData(GridData.FILL_BOTH);
	    groupData.widthHint = 250;
	    group.setLayoutData(groupData);

	    Label propertyName = new Label(group, SWT.LEFT);
	    propertyName.setText(property.getDeviceProperty().getName());
		GridData propertyNameData = new GridData(GridData.FILL_HORIZONTAL);
		propertyNameData.verticalIndent = 0;
		propertyNameData.horizontalSpan = 2;
		propertyName.setLayoutData(propertyNameData);
		  
		 switch(property.getDeviceProperty().getType())
		 {
			case 0 : // list of values
			{
				list = new List(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
				GridData listData = new GridData(GridData.FILL_BOTH);
				listData.horizontalSpan = 2;
				// Tall enough to show about five rows before the list scrolls.
				listData.heightHint = list.getItemHeight() * 5;									
				list.setLayoutData(listData);
				
				for(String item : property.getDeviceProperty().getValues())
				{
					list.add(item);
				}
				
				if (property.getSelectedList() != null)
				{
					// Earlier choices are restored as indices into the property's value list, so
					// the list must be filled first.
					list.select(property.getSelectedListAsIndex());
				}			
				
				list.setFocus();
				break;
			}
			case 1 : // min/max range
			{
				minText = new Spinner(group, SWT.BORDER);
				minText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// The spinner bounds span the whole int range, so no value is clipped; whether min
				// is below max is checked only in okPressed.
				minText.setMinimum(Integer.MIN_VALUE);
				minText.setMaximum(Integer.MAX_VALUE);
				minText.setSelection(property.getSelectedMinValue());
				
				maxText = new Spinner(group, SWT.BORDER);
				maxText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				maxText.setMinimum(Integer.MIN_VALUE);
				maxText.setMaximum(Integer.MAX_VALUE);
				maxText.setSelection(property.getSelectedMaxValue());
				
				minText.setFocus();
				break;
			}
			case 2 : // boolean
			{
				// Radio buttons in the same group are mutually exclusive, so only trueButton is
				// kept, and false is read as trueButton not being selected.
				trueButton = new Button(group,  SWT.RADIO);
				trueButton.setText("true");
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalAlignment = GridData.CENTER;
				trueButton.setLayoutData(data);
				
				Button falseButton = new Button(group,  SWT.RADIO);
				falseButton.setText("false");
				data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalAlignment = GridData.CENTER;
				falseButton.setLayoutData(data);
				
				if (property.isSelectedBoolValue())
				{
					trueButton.setSelection(true);
				}
				else
				{
					falseButton.setSelection(true);
				}
				
				trueButton.setFocus();
				break;
			}
		}
				
		ContextHelpManager.setContextHelp(parent, this);
		return parent;
	}
	
	/**
	 * Returns the data for this dialog.
	 */
	public SelectedDeviceProperty getData ()
	{
		// Returns the same object passed to the constructor, which is changed only by okPressed.
		return property;
	}
		
	@Override
	protected void okPressed() 
	{
		// A type code matching none of these cases changes nothing, and the dialog simply closes.
		switch (property.getDeviceProperty().getType())
		{
			case 0 :
			{
				property.setSelectedValuesAsIndex(list.getSelectionIndices());
				break;
			}

			case 1 :
			{
				// Example: a min of 10 and a max of 5 shows an error and returns without calling
				// super.okPressed, so the dialog stays open and the property keeps its old range.
				// Equal bounds, such as 5 and 5, are accepted.
				if (minText.getSelection() > maxText.getSelection())
				{
					MessageUtils.openError(DevicePropertyDialog.class, "rangeError");
					return;
				}
				
				property.setSelectedMinValue(minText.getSelection());
				property.setSelectedMaxValue(maxText.getSelection());
				break;
			}
			
			case 2 :
			{
				property.setSelectedBoolValue(trueButton.getSelection());
				break;
			}
		}
		
		super.okPressed();
	}
}
