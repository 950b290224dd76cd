package com.bralatro.jumpdesktop.ui.wizards.newplugin.pages;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.JumpPlugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for adding or editing a Jump plugin: its friendly name and target file.
 */
public class AddOrEditJumpPluginWizardPage extends AbstractJumpDesktopUIPluginWizardPage {

	/**
	 * The text control that holds the friendly name
	 */
	private Text friendlyName;
	
	/**
	 * The target file path
	 */
	private Text location;
	
	/**
	 * A button that allows browsing for the target file
	 */
	private Button browse;
	
	/**
	 * Null when adding a plugin. When editing it is set, and harvest reuses and updates it.
	 */
	private JumpPlugin jumpPlugin;

	/**
	 * Optional source file, copied to the chosen location when a new plugin is harvested.
	 */
	private File targetFile;
	
	/**
	 * Constructor
	 * 
	 * @param id				The wizard id
	 * @param settings			Page settings
	 * @param textFieldLimit	Field limit
	 */
	public AddOrEditJumpPluginWizardPage(final String id, final File targetFile, final IDialogSettings settings, final int textFieldLimit,
											final Boolean newJumpProjectWizard, final Integer pageIndex, final JumpPlugin jumpPlugin,
											final boolean save) {
		super(JumpDesktopUIPlugin.getDefault(), id, settings, textFieldLimit);
		this.pageIndex = pageIndex;
		this.jumpPlugin = jumpPlugin;
		this.targetFile = targetFile;
	}
	
	/**
	 * @param fileName
	 */
	private String getFile(final String fileName) {
		// SAVE style lets the user type the name of a file that does not exist yet.
		final FileDialog dialog = new FileDialog(getShell(), SWT.APPLICATION_MODAL | SWT.SAVE );
		dialog.setFilterNames(new String[] {getResourceString("jtcFiles.label") + " (*." + "jfm" + ")"});
		dialog.setFilterExtensions(new String[] { "*.jfm" });
		dialog.setFileName(fileName);
		final String name = dialog.open();
		// Cancelling returns the current text, so the field stays unchanged.
		if (name == null)
			return location.getText();
		else {
			String fileName2 = dialog.getFilterPath() + File.separator + dialog.getFileName();
			// Appends the extension when it differs. The check is case-sensitive: "a" gives
			// "a.jfm", and "a.JFM" gives "a.JFM.jfm".
			if( !FilenameUtils.getExtension(fileName2).equals("jfm") ) fileName2 += ".jfm";
    		return fileName2;
		}
	}

    /**
     * Creates and returns a group to display other widgets on.
     * 
     * @param parent
     *            The parent composite.
     * @param name
     *            The internationalized display name of this group.
     * @return a group to display other widgets on.
     */
    private Group createGroup( Composite parent, final String name ) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(name);
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        group.setLayoutData(data);
        GridLayout layout = new GridLayout();
        // Three columns: label, text field, browse button.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        group.setLayout(layout);
        return group;
    }
	
	/**
	 * Creates the template settings widget.
	 * 
	 * @param parent
	 *            the parent composite.
	 */
	private void addTemplateSettings( final Composite parent ) {
		// Friendly name settings - friendly name and file path
		final Label friendlyNameLabel = new Label( parent, SWT.SINGLE );
        friendlyNameLabel.setText(getResourceLabelString("friendlyName"));
        friendlyName = new Text( parent, SWT.SINGLE | SWT.BORDER );
        String friendlyNameText = jumpPlugin==null ? "" : jumpPlugin.getFriendlyName();
		friendlyName.setText( friendlyNameText );
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spans the text and button columns so the name field lines up with the location row.
        data.horizontalSpan = 2;
        friendlyName.setLayoutData(data);
        friendlyName.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
                // Each listener sets only its own field's message, so the last edited field
                // decides what is shown. Page completeness still checks both fields.
                if( ValidationUtils.isEmpty(friendlyName.getText()) ) {
                	setErrorMessage( getResourceString( "friendlyName.error" ) );
                }
                else {
                	setErrorMessage( null );
                }

                setPageComplete( pageValid() );
			}
		});
		
        final Label locationLabel = new Label(parent, SWT.SINGLE);
        locationLabel.setText( getResourceLabelString("location") );
        location = new Text(parent, SWT.SINGLE | SWT.BORDER);
        final String locationText = jumpPlugin==null ? "" : jumpPlugin.getTargetFile().getAbsolutePath();
        location.setText( locationText );
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 400;
        location.setLayoutData(data);
        location.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
                if( !locationIsValid() ) {
                	setErrorMessage( getResourceString( "targetFile.error" ) );
                }
                else {
                	setErrorMessage( null );
                }

                setPageComplete( pageValid() );
			}
		});
        browse = new Button(parent, SWT.PUSH);
        browse.setText( getResourceLabelString("browse") );
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected( SelectionEvent e ) {
                // setText fires the location modify listener, so a browsed path is validated at
                // once.
                location.setText( getFile( location.getText() ) );
            }
        });
	}

    protected void addWidgets( final Composite parent ) {
        Composite main = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        main.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        layout.verticalSpacing = 15;
        layout.horizontalSpacing = 15;
        main.setLayout(layout);
        
        Group group = createGroup(main, getResourceLabelString("pluginSettings"));
        addTemplateSettings(group);
    }
    
	@Override
	public boolean canFinish()
    {
		return pageValid();
    }
	
    @Override
    public Object harvest() {
		// Returns null if called before the widgets exist.
		if( friendlyName != null && location != null ) {
        	try {
        		File newFile = new File( location.getText() );
        		if( jumpPlugin == null ) {
        			// Only a new plugin with a source file copies it. copyFile overwrites the
        			// destination, and the JumpPlugin constructor then strips categories from the
        			// copy, leaving the source untouched.
        			if( targetFile != null )
        				FileUtils.copyFile(targetFile, newFile, true );
        			jumpPlugin = new JumpPlugin( friendlyName.getText(), newFile );
        		}
        		else {
        			jumpPlugin.setFriendlyName( friendlyName.getText() );
        			// Rewrites the newly chosen file. A JddRuntimeException from an invalid file
        			// is not caught here and reaches performFinish.
        			jumpPlugin.setTargetFile( newFile );
        		}
        		
        		return jumpPlugin;
			}
        	catch (IOException e) {
				// The failure is printed and shown on the page; the method falls through and
				// returns null.
				e.printStackTrace();
				setErrorMessage(e.getLocalizedMessage());
			}
        }
        
        return null;
    }
	
	public boolean pageValid() {
		return friendlyName != null && location != null
						&& !ValidationUtils.isEmpty( friendlyName.getText() ) 
						&& !ValidationUtils.isEmpty( location.getText() )
						&& locationIsValid();
	}
	
	/**
	 * @return	True if location is a valid file
	 */
	private boolean locationIsValid() {
		// The parent directory must exist and the extension must be exactly "jfm"; the file
		// itself may be absent only when a source file will be copied to it.
		// "a.jfm" with no directory has a null parent and fails.
		final String text = location.getText();
		String parentFile = new File(text).getParent() ;
		final boolean fileOk = parentFile != null && new File(parentFile).exists()
						&& ( targetFile != null || new File(text).exists() );
		if( fileOk && FilenameUtils.getExtension(text).equals("jfm") )
			return true;
		
		return false;
	}

	@Override
	public void setPageComplete(final boolean pageComplete) {
		// Ensures no caller can mark the page complete while pageValid() is false.
		super.setPageComplete(pageComplete && pageValid());
	}
	
    protected void setContextHelp( ) {
        ContextHelpManager.setContextHelp(getControl(), this);
    }
}
