/*
 * Lets the user choose a reference device and a target device, each through its own device
 * selector, and returns them together as a DevicePair. Every selection or modification event from
 * either selector re-checks the OK button, which is enabled only while both selectors have a
 * device. The pair is built from the selectors only when OK is pressed, so getDevicePair stays
 * null if the dialog is cancelled.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelector;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class DevicePairSelectorDialog extends SelectionDialog implements IJumpCommonUIMainConstants
{
	private JumpDevicesUISelector 	referenceSelector;
	private JumpDevicesUISelector 	targetSelector;
	
	private DevicePair data;
	
	public DevicePairSelectorDialog (Shell parent)
	{
		super(parent);
		setShellStyle(getShellStyle());
		setTitle(JumpDesktopUIPlugin.getResourceString(DevicePairSelectorDialog.class, "title"));
	}

	protected Control createDialogArea(Composite parent) 
	{
	    // Reuses the base dialog area and switches it to a two-column grid of equal widths, 600
	    // pixels wide, to hold the two selectors.
	    Composite composite = (Composite)super.createDialogArea(parent);
	    Font font = parent.getFont();
	    composite.setFont(font);
	    GridLayout layout = new GridLayout(2, true);
		composite.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.widthHint = 600;
		composite.setLayoutData(layoutData);
		
		// Both listener kinds lead to updateOkButton, so selection and modification events in
		// either selector both keep the OK state current.
		SelectionAdapter adapter = new SelectionAdapter ()
		{
			public void widgetSelected (SelectionEvent e)
			{
				updateOkButton();
			}
		};
		
		ModifyListener listener = new ModifyListener ()
		{
			public void modifyText (ModifyEvent e)
			{
				updateOkButton();
			}
		};
		
		referenceSelector = new JumpDevicesUISelector(composite, false, true);
		referenceSelector.setTitle(JumpDesktopUIPlugin.getResourceString(DevicePairSelectorDialog.class, "selectReference"));
		referenceSelector.addSelectionListener(adapter);
		referenceSelector.addModificationListener(listener);
		
		targetSelector = new JumpDevicesUISelector(composite, false, true);
		targetSelector.setTitle(JumpDesktopUIPlugin.getResourceString(DevicePairSelectorDialog.class, "selectTarget"));
		targetSelector.addSelectionListener(adapter);
		targetSelector.addModificationListener(listener);
		
		ContextHelpManager.setContextHelp(parent, this);
		return composite;
	}
	
    protected Control createContents(Composite parent) 
	{
	    // The OK button exists only after the base class has built the button bar, so its first
	    // state is set here, and it starts disabled until both devices are chosen.
	    Control c = super.createContents(parent);
	    updateOkButton();
	    return c;
	}
    
    /**
     * The selectors are created in createDialogArea, so this must be called after the dialog's
     * contents exist; for each selector the manufacturer is set before the device.
     */
    public void setDevicePair (DevicePair pair)
    {
    	targetSelector.setSelectedManufacturer(pair.getTargetManufacturer());
		targetSelector.setSelectedDevice(pair.getTarget());
		
		referenceSelector.setSelectedManufacturer(pair.getReferenceManufacturer());
		referenceSelector.setSelectedDevice(pair.getReference());
    }
    
   	public DevicePair getDevicePair ()
	{
		return data;
	}
	
    protected void okPressed() 
    {
    	// The snapshot is taken before super.okPressed closes the dialog, while the selector
    	// widgets can still be read.
    	data = new DevicePair(targetSelector.getSelectedManufacturer(),
    						  targetSelector.getSelectedDevice(),
    					      referenceSelector.getSelectedManufacturer(),
    					      referenceSelector.getSelectedDevice());
    	
   		super.okPressed();
    }
    
    private void updateOkButton ()
    {
    	boolean okStatus = referenceSelector.getSelectedDevice() != null &&
    					   targetSelector.getSelectedDevice() != null;
    	getButton(IDialogConstants.OK_ID).setEnabled(okStatus);   	
    }
}
