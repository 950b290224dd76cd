/*
 * Shows a multi-select tree of device properties grouped under their categories, with both fetched
 * from the devices cache manager, and collects the properties the user picks. createDialogArea
 * fills the tree and registers the dialog itself as the tree's selection listener. Each selection
 * event then rebuilds the shared properties list, and callers read it through
 * getSelectedProperties. OK is enabled only while that list holds at least one property.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue;

import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DevicePropertyCategory;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.SelectionDialog;

public class AddPropertyDialog extends SelectionDialog implements SelectionListener 
{
	/**
	 * Holds the current selection; it is emptied and refilled on every tree selection event, so it
	 * reflects only the latest selection.
	 */
	private ArrayList<DeviceProperty> properties;
	
	public AddPropertyDialog (Shell parentShell)
	{
		super(parentShell);
		setTitle(JumpDesktopUIPlugin.getResourceString(AddPropertyDialog.class, "addProperty.dialog.title"));
		properties = new ArrayList<DeviceProperty>();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) 
	{
	    Composite composite = new Composite(parent, SWT.NONE);   
	    GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
				
		GridData data = new GridData(GridData.FILL_BOTH);
	    data.widthHint = 250;
		data.heightHint = 250;
	    composite.setLayoutData(data);
	    
		Label label = new Label(composite, SWT.NONE);
	    label.setText(JumpDesktopUIPlugin.getResourceString(AddPropertyDialog.class, "selectProperty.label"));
	    
		IJumpDevicesCacheManager manager = JumpDevicesUIPlugin.getCacheManager();
		
		Tree tree = new Tree(composite, SWT.BORDER | SWT.MULTI);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Collection<DevicePropertyCategory> devicePropertyCategories = null;
		try 
		{
			// The monitor wraps a NullProgressMonitor, so no progress is shown; if the cache
			// manager throws, an empty list is used and the tree shows no categories at all.
			devicePropertyCategories = 
				manager.getDevicePropertyCategories(new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
		} 
		catch (DeviceException e) 
		{
			// bail out
			devicePropertyCategories = new ArrayList<DevicePropertyCategory>();
		}
		
		Iterator<DevicePropertyCategory> c = devicePropertyCategories.iterator();
		while(c.hasNext()) 
		{
			DevicePropertyCategory category = (DevicePropertyCategory)c.next();
			
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(category.getName());
			
			// The TreeSet sorts each category's properties by their natural ordering and drops any
			// that compare equal; if fetching them fails, the category node stays with no
			// children.
			TreeSet<DeviceProperty> deviceSet = new TreeSet<DeviceProperty>();
			
			try
			{
				deviceSet.addAll(manager.getDeviceProperties(category, new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor())));			
			}
			catch (DeviceException e1)
			{
				e1.printStackTrace();
			}
			
			Iterator<DeviceProperty> j = deviceSet.iterator();
			while(j.hasNext()) 
			{
				DeviceProperty provider = (DeviceProperty)j.next();
				
				TreeItem jj = new TreeItem(item, SWT.NONE);
				jj.setText(provider.getName());
				// The property object is stored on the leaf item so widgetSelected can read it
				// back; category items carry no data.
				jj.setData(provider);						
			}		
		}
		
		tree.addSelectionListener(this);
		
		return parent;
	}
	
	/**
	 * Returns the live list rather than a copy, so it always matches whatever was selected last.
	 */
	public List<DeviceProperty> getSelectedProperties ()
	{
		return properties;
	}
	
	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected (SelectionEvent e)
	{
		// A double-click or Enter on an item is handled the same as a plain selection.
		widgetSelected(e);
	}
		
	/**
	* @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	*/
	public void widgetSelected (SelectionEvent e)
	{
		properties.clear();
		
		Tree tree = (Tree)e.widget;
		if (tree.getSelectionCount() > 0)
		{
			TreeItem[] items = tree.getSelection();
			for (int i = 0; i < items.length; i++)
			{
				// Top-level items have no parent item and are the categories, so only leaf
				// properties are collected. Example: selecting one category and two of its
				// properties gives a list of two and enables OK, while selecting only a category
				// gives none and disables OK.
				if (items[i].getParentItem() == null)
				{
					// a category has been selected
					continue;
				}
				
				properties.add((DeviceProperty)items[i].getData());
			}
		}
		
		getButton(IDialogConstants.OK_ID).setEnabled(properties.size() > 0);
	}		
}
