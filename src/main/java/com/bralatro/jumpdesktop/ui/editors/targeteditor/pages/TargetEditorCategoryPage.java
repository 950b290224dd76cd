/*
 * Form page that lists the devices related to the target build's device. The constructor takes
 * that device and registers with InitializationListenerManager for JumpDevicesCacheManager, and
 * dispose removes the registration. The table shows a downloading state until devicesInitialized
 * sets the ready flag and, on the UI thread, fills it from the devices cache manager. Activating
 * the page, or selecting a Device in a table viewer, refreshes TransformPropertiesView when that
 * view is active.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor.pages;

import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.RelatedDevicesTable;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.TransformPropertiesView;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class TargetEditorCategoryPage extends FormPage implements IJumpCommonUIMainConstants,
	ISelectionChangedListener, IInitializationListener {
	
	public static final String PAGE_ID = "jumpTargetCategoryPage";

    private RelatedDevicesTable table;
    private String editorName;
	
	/**
	 * Taken once at construction; getRelatedDevices always queries relatives of this device.
	 */
	private Device _device;
	/**
	 * Set only by devicesInitialized; until then setRelatedDevices marks the table as downloading
	 * instead of querying the cache.
	 */
	private boolean _devicesReady;
	
	public TargetEditorCategoryPage(FormEditor editor, String editorPageName,
			ITargetBuild targetBuild) {
		// The title is cut to TargetEditorPage.TITLE_MAX_LENGTH: a 75-character name becomes its
		// first 60 characters plus "..." (63 in all), while a name of 60 or fewer characters is
		// kept unchanged.
		super(editor, PAGE_ID, JumpDesktopUIPlugin.getResourceString(TargetEditorCategoryPage.class, "title"));
		// Truncate too long editor title.
		this.editorName = editorPageName.length() > TargetEditorPage.TITLE_MAX_LENGTH ? new StringBuilder()
				.append(editorPageName.substring(0,
						TargetEditorPage.TITLE_MAX_LENGTH)).append("...")
				.toString() : editorPageName;
		
		_device = targetBuild.getTargetDevice().getDevice();
		
		// Paired with removeListener in dispose, so the registration lasts exactly as long as the
		// page.
		InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
	}
	
	public Image getTitleImage() {
		return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/device.gif");
	}
	
	public void dispose() {
		InitializationListenerManager.getInstance().removeListener(JumpDevicesCacheManager.class, this);
		super.dispose();
	}
	
    public void setActive(boolean active) {
    	super.setActive(active);
		if (active) {
			TransformPropertiesView.refreshIfActive();
		}
	}

	/**
	 * The dynamic help action is added before updateToolBar so that the toolbar shows it.
	 */
	protected void createFormContent(final IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		final FormToolkit toolkit = managedForm.getToolkit();
		GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        form.getBody().setLayout(layout);

        createMainSection(form.getBody(), toolkit);
        
        // Dynamic Help
 	   	ContextHelpManager.addDynamicHelpAction(managedForm, getClass());

 	   	form.updateToolBar();
        form.setText(editorName);
        
        ContextHelpManager.setContextHelp(form, this);
	}
	
	protected void createMainSection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.setText(JumpDesktopUIPlugin.getResourceString(TargetEditorCategoryPage.class, "section.title"));
		
		section.clientVerticalSpacing = 4;
		section.marginHeight = 5;
		section.marginWidth = 5;
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
        section.setLayoutData(gd);

        Composite client = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout(1, false);
		glayout.marginWidth = 2;
		glayout.marginHeight = 2;
		glayout.verticalSpacing = 7;
        client.setLayout(glayout);
        
        // This page is passed to the table; setRelatedDevices then fills it, or marks it as
        // downloading if devicesInitialized has not yet run.
        table = new RelatedDevicesTable(client, this, true, false);
        setRelatedDevices();
        
		toolkit.paintBordersFor(client);
		section.setClient(client);
	}
	
	/**
	 * Both branches check table because devicesInitialized can arrive before createMainSection;
	 * then nothing happens here, and createMainSection fills the table later.
	 */
	private void setRelatedDevices() {
		if (table != null && _devicesReady) {
			table.setRelatedDevices(getRelatedDevices());
		} else if (table != null) {
			table.setDownloading();
		}
	}
	
    /**
     * Returns early for sources other than a TableViewer, for an empty selection and for a null
     * first element; only a Device selection triggers the refresh.
     */
    public void selectionChanged(SelectionChangedEvent event) {
    	
    	Object source = event.getSource();
    	
    	// Ignore if not the desired table
    	if (!(source instanceof TableViewer)) {
    		return;
    	}
    	TableViewer viewer = (TableViewer)source;
    	
        // Ignore an empty selection
    	IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        if (selection == null || selection.isEmpty()) {
            return;
        }

        // get the selected element
        Object item = selection.getFirstElement();
        
        // Ignore if not a selected device
        if (item == null) {
        	return;
        }
        
        if (item instanceof Device) {
        	// If the properties view is visible then refresh the view
        	TransformPropertiesView.refreshIfActive();
        }
    }
    
    /**
     * Needs createFormContent to have run, since table is only set in createMainSection.
     */
    public Device getSelectedDevice() {
    	return table.getSelectedDevice();
    }
    
	/**
	 * The wrapped NullProgressMonitor reports no progress. Any Throwable is printed and replaced
	 * by an empty TreeSet, so the table shows no devices instead of the error spreading.
	 */
	protected Set<Device> getRelatedDevices() {
		try {
			return JumpDevicesUIPlugin.getCacheManager().getRelatedDevices(_device, new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
		} catch (Throwable t) {
			t.printStackTrace();
			return new TreeSet<Device>();
		}
	}

	@Override
	public void devicesInitialized() {
		// The flag is set before syncExec so that setRelatedDevices sees the ready state. syncExec
		// runs the refresh on the UI thread and blocks this caller until it finishes.
		_devicesReady = true;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				setRelatedDevices();
			}
		});
	}

	@Override
	public void userAuthenticated() {
		
	}

	@Override
	public void userSignedOut() {
		
	}
}
