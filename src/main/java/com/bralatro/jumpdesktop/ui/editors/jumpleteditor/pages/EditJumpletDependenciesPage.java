/*
 * Builds a form-editor page that lists the other jumplets a jumplet depends on, plus a stack of
 * read-only instruction sections. Each table row carries prerequisite, pre-execute and
 * antirequisite flags. Rows live in dependencyTableInput, keyed by jumplet id. Every add or delete
 * goes through addDependency or deleteDependency, and both rebuild the sorted viewer input through
 * refresh. Rows come from the saved model when the table is built, from the workspace Add dialog,
 * and from drops of repository search results or Java projects. Flags are drawn as icons by a
 * paint listener and toggled by a mouse listener that hit-tests the same centered 16x16 box. Edits
 * only mark the editor dirty; setToModel later writes the rows into the jumplet model and the
 * project's raw classpath.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryJumpletSearchResult;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.AddJumpletDialog;
import com.bralatro.jumpdesktop.ui.dnd.NodeTreeDropAdapter;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * Implementing the constants interface lets createInstructionSection use DEFAULT_COLORS without
 * qualification.
 */
public class EditJumpletDependenciesPage extends FormPage implements IJumpCommonUIMainConstants {
	
	/**
	 * Page id passed to FormPage when the page is constructed.
	 */
	public static final String PAGE_ID = "editjumpletdependencies";
	
	/**
	 * Both fonts come from the shared JFace font registry rather than being created here; they are
	 * used only for the footnote header and body labels in createInstructionSection.
	 */
	private static final Font footnoteFont;
	private static final Font footnoteHeaderFont;
	static {
		footnoteFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		FontData data = footnoteFont.getFontData()[0];
		data.setHeight(data.getHeight() - 2);
		
		footnoteHeaderFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		data = footnoteHeaderFont.getFontData()[0];
		data.setHeight(data.getHeight() - 2);
		
	}
	
	/**
	 * Column header texts, read once from the plugin resource bundle when the class loads.
	 */
	private static final String JUMPLET_LABEL = JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "jumplet.label");
	private static final String PREREQUISITE_LABEL = JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "prerequisite.label");
	private static final String PRE_EXECUTE_LABEL = JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "preexecute.label");
	private static final String ANTIREQUISITE_LABEL = JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "antirequisite.label");
	
	/**
	 * Created once on the default display and shared by every instance of the page; the label
	 * provider returns one of them per column.
	 */
	private static final Color JUMPLET_BACKGROUND_COLOR = new Color(Display.getDefault(), new RGB(230, 230, 250)); //lavender
	private static final Color PREREQUISITE_BACKGROUND_COLOR = new Color(Display.getDefault(), new RGB(255, 250, 205)); //lemon chiffon
	private static final Color ANTIREQUISITE_BACKGROUND_COLOR = new Color(Display.getDefault(), new RGB(255, 228, 225)); //misty rose
	
	/**
	 * Column indexes shared by the column creation in initTableViewer, the label provider,
	 * getColumnRadio, DependencyRow.toggle and both table listeners. Column 0 holds the name and
	 * columns 1 to 3 hold one flag each.
	 */
	static final int JUMPLET_COL = 0;
	static final int PREREQUISITE_COL = 1;
	static final int PRE_EXECUTE_COL = 2;
	static final int ANTIREQUISITE_COL = 3;

	/**
	 * Jumplet being edited. It supplies the saved dependencies, its own id (which is never
	 * accepted as a dependency), its type and its pre-source flag, and setToModel writes
	 * everything back into it.
	 */
	private IJumpletModel jumpletModel;
	
	private TableViewer dependencyTableViewer;
	
	/**
	 * Rows keyed by jumplet id, so adding an id that is already present replaces its row.
	 * initTableViewer swaps in a fresh map before loading the saved dependencies.
	 */
	private Map<String, DependencyRow> dependencyTableInput = new HashMap<String, DependencyRow>();
	
	/**
	 * Holds either the pre-source label and checkbox, or, while the jumplet type is unset, the
	 * type chooser built by setPresourceVisibility.
	 */
	private Composite preSourceComposite;
	private Composite topComposite;
	private Composite addRemoveButtonsComposite;
	/**
	 * Null until the form content is built; setToModel uses this as its guard against running
	 * before the page exists.
	 */
	private Button preSourceExecute; //run selected checkbox
	/**
	 * Type chosen through the chooser's OK button; null until the user picks one, and returned by
	 * getJumpletTypeSet.
	 */
	private Jumplet.Type.Enum jumpletTypeSet = null;
	
	
	/**
	 * Only stores the model and sets the page title from the "partTitle" resource; the widgets are
	 * built later in createFormContent.
	 */
	public EditJumpletDependenciesPage(FormEditor editor, IJumpletModel jumpletModel) {
		super(editor, PAGE_ID, JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "partTitle"));
		this.jumpletModel = jumpletModel;
	}
	
	@Override
	public Image getTitleImage() {
		return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/device.gif");
	}
	
	/**
	 * Must run after createDependencyTreeSection, which creates preSourceComposite. With no type
	 * set, it swaps the checkbox row for an error icon, a label, a four-entry type combo and an OK
	 * button that starts disabled.
	 */
	private void setPresourceVisibility() {
		
		// visible for resource jumplets and while the jumplet type is not set
		Jumplet.Type.Enum jumpletType = jumpletModel.getTypeEnum();
		boolean visible = true;
		// Example: a null type leaves visible true, RESOURCE leaves it true, and any other type
		// sets it false.
		if (jumpletType != null && jumpletType != Jumplet.Type.RESOURCE) {
			visible = false;
		}
		
		preSourceComposite.setVisible(visible);
		
		if (jumpletType == null) {
			
			//remove all children
			for (Control child : preSourceComposite.getChildren()) {
				child.dispose();
			}
			
			// Add information message
			Label label = new Label(preSourceComposite, SWT.NONE);
			Image im = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/error.png");
			label.setImage(im);
			
			// Set jumplet type -- main label for the composite item 
			label = new Label(preSourceComposite, SWT.NONE);
			label.setText(JumpDesktopUIPlugin.getResourceString(this, "setJumpletType.label")); //$NON-NLS-1$
			
			// Combo box for setJumpletType
			final Combo combo = new Combo(preSourceComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			// Entries in the order resource, source, bytecode, packaging; the visible text of the
			// chosen entry is what updateType receives.
			combo.add(JumpDesktopUIPlugin.getResourceString(this, "resource")); //$NON-NLS-1$
			combo.add(JumpDesktopUIPlugin.getResourceString(this, "source")); //$NON-NLS-1$
			combo.add(JumpDesktopUIPlugin.getResourceString(this, "bytecode")); //$NON-NLS-1$
			combo.add(JumpDesktopUIPlugin.getResourceString(this, "packaging")); //$NON-NLS-1$
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			// set jumplet type button -- set the type property of the jumplet to be the chosen type in the combo 
			final Button button = new Button(preSourceComposite, SWT.PUSH);
			button.setText(JumpDesktopUIPlugin.getResourceString(this, "OK"));
			button.setEnabled(false);
			
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Marks the editor dirty, stores the combo text as the type, then reads the
					// resulting enum back into jumpletTypeSet so the branch below sees the model's
					// value.
					markDirty();
					jumpletModel.updateType(combo.getText());
					jumpletTypeSet = jumpletModel.getTypeEnum();
					boolean visible = (jumpletTypeSet == Jumplet.Type.RESOURCE) ? true : false;
					if (visible) {
						
						//kill all the children of preSourceComposite before setting up the check box
						for (Control child : preSourceComposite.getChildren()) {
							child.dispose();
						}
						addPresourceExecutionCheckbox();
						preSourceComposite.pack(true);
						
					} else {
						preSourceComposite.moveBelow(null); // move to the bottom of the drawing order
						preSourceComposite.setVisible(false);
					}
				}
			});
			
			
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					button.setEnabled(combo.getText() != null);
				}
			});
		}
		
	}
	
	/**
	 * Lays the body out as two equal columns. The dependency section spans five rows in the left
	 * column, so the five instruction sections created afterwards stack down the right column.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		form.setText(JumpDesktopUIPlugin.getResourceString(this, "title"));

		//dependency table and instructions side by side in two equal columns
		GridLayout layout2 = new GridLayout(2, true);
		form.getBody().setLayout(layout2);
		
		createDependencyTreeSection(form, toolkit);
		// Depends on the call above having created preSourceComposite.
		setPresourceVisibility();
		
		createInstructionsSection(form, toolkit);
		
		// Registers the form for context help and adds a dynamic help action tied to this page's
		// class.
		ContextHelpManager.setContextHelp(managedForm.getForm(), this);
		ContextHelpManager.addDynamicHelpAction(managedForm, this.getClass());
	
	}
	
	/**
	 * Returns a one-column grid with 2-pixel margins that fills its parent in both directions.
	 * Callers then change numColumns: 1 for the dependency section, 2 for each instruction
	 * section.
	 */
	protected static Composite createClientContainer(Composite parent, FormToolkit toolkit) {
        Composite container = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        container.setLayout(layout);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        container.setLayoutData(gd);
        return container;
    }
	

	/**
	 * Created after the table, so updateDeleteButton checks it for null. That check matters
	 * because refresh runs while initTableViewer loads saved rows, before createDependencyButtons
	 * has created this button.
	 */
	private Button deleteButton;
	
	/**
	 * Creates the dependency section with:
	 *  - the "Pre-source execution" checkbox
	 *  - the Add button
	 *  - the Delete button
	 *  - the dependency table
	 */
	private void createDependencyTreeSection(ScrolledForm form, FormToolkit toolkit) {
		
		Section section = toolkit.createSection(form.getBody(), ExpandableComposite.TITLE_BAR);
		
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
        section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        // A span of five matches the five sections built by createInstructionsSection, which fill
        // the right-hand column beside this section.
        gd.verticalSpan = 5;
        section.setLayoutData(gd);
        section.setText(JumpDesktopUIPlugin.getResourceString(this, "form.title"));
        
        Composite client = createClientContainer(section, toolkit);
        ((GridLayout) client.getLayout()).numColumns = 1;
        
        
        /**
         * Holds the pre-source execution composite and the add & remove buttons
         */
        topComposite = new Composite(client, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout topCompositeLayout = new GridLayout(2, false);
        UIUtils.zeroSpacing(topCompositeLayout);
        topComposite.setLayout(topCompositeLayout);
        
        /**
         * Will contain the "Pre-source execution" checkbox
         */
        preSourceComposite = new Composite(topComposite, SWT.NONE);
        // This first checkbox may be replaced by the type chooser once createFormContent calls
        // setPresourceVisibility.
        addPresourceExecutionCheckbox();
        
       
        /**
         * Will contain add & remove dependency buttons
         */
        addRemoveButtonsComposite = new Composite(topComposite, SWT.NONE);
        gd = new GridData(SWT.RIGHT, SWT.TOP, false, false);
        addRemoveButtonsComposite.setLayoutData(gd);
        GridLayout addRemoveLayout = new GridLayout(2, false);
        UIUtils.zeroSpacing(addRemoveLayout);
        addRemoveLayout.horizontalSpacing = 5;
        addRemoveButtonsComposite.setLayout(addRemoveLayout);
        
        
        // MULTI lets several rows be selected for deleteDependencies; the click listener ignores
        // clicks while more than one row is selected.
        int style = SWT.MULTI | SWT.V_SCROLL | SWT.BORDER;
        
        Table table = new Table(client, style);
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.heightHint = 300;
        table.setLayoutData(gd);
        
        //setup table viewer
        initTableViewer(table);
        
		// Register drop support
        Transfer[] transfers = new Transfer[] {LocalSelectionTransfer.getInstance()};
        int ops = DND.DROP_COPY | DND.DROP_MOVE;
        // Accepts repository search results and Java projects that have the jumplet project
        // nature; any other item is skipped. The drop ends at the first repository result not yet
        // present: dropRemoteJumplet is called, and the row is added only if it returns true. A
        // Java project whose jumplet is not yet present is added and also ends the drop. A
        // repository result that is already present shows an error and the loop moves on to the
        // next item.
        ViewerDropAdapter dropAdapter = new ViewerDropAdapter(dependencyTableViewer) {
			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				return LocalSelectionTransfer.getInstance().isSupportedType(transferType);
			}
			@Override
			public boolean performDrop(Object data) {
				if (data instanceof IStructuredSelection) {
					Object[] items = IStructuredSelection.class.cast(data).toArray();
					for (int i=0; i<items.length; i++) {
						Object item = items[i];
						if (item instanceof JumpRepositoryJumpletSearchResult) {
							JumpRepositoryJumpletSearchResult jumplet = (JumpRepositoryJumpletSearchResult)item;
							try {
								// dependencyExists also rejects the id of the jumplet being
								// edited.
								if (dependencyExists(jumplet.getId())) {
									MessageUtils.openError(EditJumpletDependenciesPage.class, "dependencyExists");
								} else {
									if (NodeTreeDropAdapter.dropRemoteJumplet(null, null, 0, jumplet)) {
										addDependency(jumplet.getId(), jumplet.getTitle(), jumplet.getVersion(), jumplet.getRevision());
									}
									markDirty();
									return true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (item instanceof IJavaProject) {
							IProject project = IJavaProject.class.cast(item).getProject();
							try {
								// hasNature throws CoreException for a project that is closed or
								// does not exist; the exception is printed and the item is
								// skipped.
								if (project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) {
									IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
									if (!dependencyExists(model.getId())) {
										addDependency(model.getId(), model.getName(), model.getVersion(), model.getRevision());
										markDirty();
										return true;
									}
								}
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return false;
			}
		};
		dependencyTableViewer.addDropSupport(ops, transfers, dropAdapter);
		
		// The mouse listener toggles flags. The Delete key runs the same confirm-and-remove path
		// as the Remove button.
		dependencyTableViewer.getTable().addMouseListener(tableClickListener);
		dependencyTableViewer.getTable().addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					deleteDependencies();
				}
			}
		});
        
        
        //prepare buttons -- Add & Remove
        createDependencyButtons(addRemoveButtonsComposite, toolkit);
        
        section.setClient(client);
        
	}
	
	/**
	 * Puts the Add and Remove buttons into addRemoveButtonsComposite, and replaces the layout data
	 * set on that composite earlier with centered alignment.
	 */
	private void createDependencyButtons(Composite parent, FormToolkit toolkit) {
		
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		addRemoveButtonsComposite.setLayoutData(gd);
		
		Button addButton = new Button(addRemoveButtonsComposite, SWT.PUSH);
		addButton.setText(JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "add.label")); //$NON-NLS-1$
		addButton.setToolTipText(JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "add.tooltip")); //$NON-NLS-1$
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addDependencies();
			}
		});
		
		deleteButton = new Button(addRemoveButtonsComposite, SWT.PUSH);
		deleteButton.setText(JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "remove.label")); //$NON-NLS-1$
		deleteButton.setToolTipText(JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "remove.tooltip")); //$NON-NLS-1$
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		deleteButton.setLayoutData(gd);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteDependencies();
			}
		});
		
		// Sets Remove's starting state from the current table selection; later changes arrive
		// through the selection listener and refresh.
		updateDeleteButton();
	}
	
	/**
	 * Lays preSourceComposite out as four columns and adds a label and a checkbox that starts from
	 * the model's stored pre-source flag. Toggling the checkbox only marks the page dirty;
	 * setToModel reads the value when saving. This runs when the section is created and again
	 * after the type chooser resolves to resource, when the old children have already been
	 * disposed.
	 */
	private void addPresourceExecutionCheckbox() {
		
		preSourceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 5;
		preSourceComposite.setLayout(layout);
		
		Label label = new Label(preSourceComposite, SWT.NONE);
		label.setText(JumpDesktopUIPlugin.getResourceString(this, "preSourceExecution.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		preSourceExecute = new Button(preSourceComposite, SWT.CHECK);
		preSourceExecute.setSelection(jumpletModel.getPreSourceExecute());
		preSourceExecute.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		preSourceExecute.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markDirty();
			}
		});
	}
	

	
	/**
	 * Creates the four columns, then the viewer, then the paint listener, and only after that
	 * loads the saved dependencies. Each addDependency calls refresh, which needs the viewer and
	 * its content provider in place.
	 */
	private void initTableViewer(Table table) {
    	
		// Column order must match JUMPLET_COL, PREREQUISITE_COL, PRE_EXECUTE_COL and
		// ANTIREQUISITE_COL, which index these columns everywhere else.
		TableColumn column = new TableColumn(table, SWT.RIGHT);
		column.setText(JUMPLET_LABEL);
		column.setWidth(205);
		column = new TableColumn(table, SWT.CENTER);
		column.setText(PREREQUISITE_LABEL);
		column.setWidth(70);
		column = new TableColumn(table, SWT.CENTER);
		column.setText(PRE_EXECUTE_LABEL);
		column.setWidth(80);
		column = new TableColumn(table, SWT.CENTER);
		column.setText(ANTIREQUISITE_LABEL);
		column.setWidth(80);
    	
		dependencyTableViewer = new TableViewer(table);
		dependencyTableViewer.setColumnProperties(new String[] {"", PREREQUISITE_LABEL, PRE_EXECUTE_LABEL, ANTIREQUISITE_LABEL});
		// With hash lookup on, rows are matched by their hash codes. DependencyRow does not
		// override equals or hashCode, so each row is found by identity.
		dependencyTableViewer.setUseHashlookup(true);
		dependencyTableViewer.setContentProvider(new ArrayContentProvider());
		dependencyTableViewer.setLabelProvider(new DependencyTableLabelProvider());
		dependencyTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateDeleteButton();
			}
		});
		// Starts from an empty map before setSavedJumpletDependencies fills it.
		dependencyTableInput = new HashMap<String, DependencyRow>();
		setViewerInput();
		
		// The label provider returns no image for the flag columns, so their icons come only from
		// this listener.
		table.addListener(SWT.PaintItem, paintListener);
		
        setSavedJumpletDependencies();
	}
	
	/**
	 * Copies the map's rows into an array and sorts it with DependencyRow.compareTo. The table
	 * therefore follows name-then-version order whatever the HashMap order is; for example, "A"
	 * version 10 and "A" version 2 show as 2 then 10.
	 */
	private void setViewerInput() {
		DependencyRow[] input = new DependencyRow[dependencyTableInput.size()];
		dependencyTableInput.values().toArray(input);
		Arrays.sort(input);
		dependencyTableViewer.setInput(input);
	}
	
	/**
	 * Returns an empty collection when nothing is selected, and null when any selected object is
	 * not a DependencyRow. deleteDependencies treats both cases as an invalid selection.
	 */
	private Collection<DependencyRow> getCurrentDependencySelection() {
		ISelection sel = dependencyTableViewer.getSelection();
		Collection<DependencyRow> selectedDependencies = new ArrayList<DependencyRow>();
		if (sel != null) {
			Collection<?> selectedObjects = IStructuredSelection.class.cast(sel).toList();
			if (selectedObjects.size() < 1) {
				return selectedDependencies;
			} else {
				for (Object object : selectedObjects) {
					if (!(object instanceof DependencyRow)) {
						return null;
					} else {
						selectedDependencies.add((DependencyRow)object);
					}
				}
			}
		}
		return selectedDependencies;
	}

	/**
	 * Builds five sections in a fixed order. Each key selects the resource strings key.label and
	 * key.text; the two sections with a footnote, instructions and preexecute, also read
	 * key.footnote.header and key.footnote.
	 */
	private void createInstructionsSection(ScrolledForm form, FormToolkit toolkit) {
		String key;
		
		//Explanation of illustrations and symbols used (jumplet execution requisites graphics)
		key = "instructions";
		createInstructionSection(form, toolkit, key, true /*footnoteAvailable*/, null /*Image*/);
		
		//Run selected jumplet option
		key = "preSourceExecution";
		createInstructionSection(form, toolkit, key, false /*footnoteAvailable*/, null /*Image*/);
		
		//prerequisite info: an illustration to the left and info to the right
		key = "prerequisite";
		Image img = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/jumplets/prerequisite.png");
		createInstructionSection(form, toolkit, key, false /*footnoteAvailable*/, img);
		
		//pre-execute info: similar
		key = "preexecute";
		img = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/jumplets/pre-execute.png");
		createInstructionSection(form, toolkit, key, true /*footnoteAvailable*/, img);
		
		//antirequisite info: similar
		key = "antirequisite";
		img = JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/jumplets/antirequisite.png");
		createInstructionSection(form, toolkit, key, false /*footnoteAvailable*/, img);
	}
	
	/**
	 * Each client is two columns: an image label (left empty when image is null) in the first
	 * cell, wrapping text in the second, and an optional footnote that spans both cells on the row
	 * below.
	 */
	private Section createInstructionSection(ScrolledForm form, FormToolkit toolkit, String sectionkey, boolean footnoteAvailable, Image image) {
		final int TITLE_BAR_STYLE = ExpandableComposite.TITLE_BAR;
		final int CLIENT_STYLE = GridData.FILL;
		
		final Display display = Display.getDefault();
		
		Section section = toolkit.createSection(form.getBody(), TITLE_BAR_STYLE);
		section.setTitleBarBackground(new Color(display, DEFAULT_COLORS[4]));
        section.setTitleBarGradientBackground(display.getSystemColor(SWT.COLOR_WHITE));
		
		//main title
		section.setText(JumpDesktopUIPlugin.getResourceString(this, sectionkey + ".label")); //$NON-NLS-1$
        
        
        Composite client = createClientContainer(section, toolkit);
        ((GridLayout) client.getLayout()).numColumns = 2;
        GridData clientGd = new GridData(CLIENT_STYLE, SWT.TOP, true, false);
        clientGd.minimumHeight = 100;
        
        
        section.setClient(client);
        section.setLayoutData(clientGd);
        
        // illustrate with image if image != null
        Label labelText = new Label(client, SWT.NONE);
        if (image != null) {
        	labelText.setImage(image);
        }
        //align the image label to the top left of its cell
        labelText.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));
        
        
        
        /**
         * Setting the text:
         */
        labelText = toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(this, sectionkey + ".text"), SWT.WRAP); //$NON-NLS-1$
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.heightHint = 40;
        labelText.setLayoutData(gd);
        
        if (footnoteAvailable) {
        	//prepare the footnote
	        Composite footnoteComposite = toolkit.createComposite(client); //composite for spanning the footnote
	        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
	        gd.horizontalIndent = 10;
	        // Spanning both columns puts the footnote on its own row under the image and the text.
	        gd.horizontalSpan = 2;
	        footnoteComposite.setLayoutData(gd);
	        GridLayout footnoteGl = new GridLayout(1, true);
	        footnoteComposite.setLayout(footnoteGl);
	        
	        //prepare the footnote header
	        labelText = toolkit.createLabel(footnoteComposite, JumpDesktopUIPlugin.getResourceString(this, sectionkey + ".footnote.header"), SWT.WRAP); //$NON-NLS-1$
	        labelText.setFont(footnoteHeaderFont);
	        labelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	        
	        labelText = new Label(footnoteComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
	        labelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false)); //layout
	        
	        // The two leading spaces indent the footnote body under its header and separator.
	        labelText = toolkit.createLabel(footnoteComposite, "  " + JumpDesktopUIPlugin.getResourceString(this, sectionkey + ".footnote"), SWT.WRAP); //$NON-NLS-1$
	        labelText.setFont(footnoteFont);
	        labelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        }
        
        return section;
	}

	/**
	 * Must follow every change to dependencyTableInput. The viewer holds a sorted array copy
	 * rather than the map, so without this the table would show the old rows and the Remove button
	 * would keep its old state.
	 */
	private void refresh() {
		setViewerInput();
		dependencyTableViewer.refresh();
		updateDeleteButton();
	}
	
	/**
	 * Returns the selected or unselected icon for the given flag column, null for other columns
	 */
	private static Image getColumnRadio(DependencyRow row, int columnIndex) {
		switch (columnIndex) {
			case PREREQUISITE_COL:
				return JumpCommonUIMainImageUtils.getImage(EditJumpletDependenciesPage.class, row.prerequisite ? "/icons-cache/accept.png" : "/icons-cache/unselected.png");
			case PRE_EXECUTE_COL:
				return JumpCommonUIMainImageUtils.getImage(EditJumpletDependenciesPage.class, row.preexecute ? "/icons-cache/accept.png" : "/icons-cache/unselected.png");
			case ANTIREQUISITE_COL:
				return JumpCommonUIMainImageUtils.getImage(EditJumpletDependenciesPage.class, row.antirequisite ? "/icons-cache/accept.png" : "/icons-cache/unselected.png");
			default:
				return null;
		}
	}
	
	/**
	 * Label and color provider for the dependency table
	 */
	private class DependencyTableLabelProvider implements ITableLabelProvider, ITableColorProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == JUMPLET_COL) {
				return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/other/native_lib_path_attrib.gif");
			}
			return null;
		}
		//element is a DependencyRow
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == JUMPLET_COL) {
				// The cast holds because the viewer input is always a DependencyRow array built by
				// setViewerInput.
				return DependencyRow.class.cast(element).getDisplayName();
			}
			return null;
		}
		public void addListener(ILabelProviderListener listener) {}
		public void dispose() {}
		public boolean isLabelProperty(Object element, String property) {return false;}
		public void removeListener(ILabelProviderListener listener) {}
		
		public Color getBackground(Object element, int columnIndex) {
			switch (columnIndex) {
				case JUMPLET_COL: return JUMPLET_BACKGROUND_COLOR;
				case PREREQUISITE_COL: return PREREQUISITE_BACKGROUND_COLOR;
				case PRE_EXECUTE_COL: return PREREQUISITE_BACKGROUND_COLOR;
				case ANTIREQUISITE_COL: return ANTIREQUISITE_BACKGROUND_COLOR;
			}
			return null;
		}
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
	}
	
	/**
	 * Checks if the dependency is already in the input;
	 * the jumplet of this model also counts as existing, so it's not added to its own dependencies
	 */
	boolean dependencyExists(String jumpletId) {
		if (dependencyTableInput.containsKey(jumpletId) || jumpletId.equals(jumpletModel.getId())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces any row with the same id; the new row starts with the default flags (prerequisite
	 * only). The row is returned so setSavedJumpletDependencies can copy the stored flags onto it.
	 */
	DependencyRow addDependency(String jumpletId, String jumpletDisplayName, String version, String revision) {
		DependencyRow row = new DependencyRow(jumpletId, jumpletDisplayName, version, revision);
		dependencyTableInput.put(jumpletId, row);
		refresh();
		return row;
	}
	
	/**
	 * Removes by jumpletId; if the id is not in the map, the map is unchanged but the table is
	 * still refreshed.
	 */
	void deleteDependency(DependencyRow dependency) {
		dependencyTableInput.remove(dependency.jumpletId);
		refresh();
	}
	
	/**
	 * A row of the dependency table
	 */
	class DependencyRow implements Comparable {
		
		/**
		 * Map key, and the value written as the reference's include id in setToModel.
		 */
		private String jumpletId;
		private String jumpletDisplayName;
		private String version;
		/**
		 * Not shown in the table; setToModel uses it to find the project for the new classpath
		 * entry.
		 */
		private String _revision;
		
		//antirequisite excludes prerequisite and pre-execute
		private boolean prerequisite = true;
		private boolean antirequisite = false;
		private boolean preexecute = false;
		
		DependencyRow(String jumpletId, String jumpletDisplayName, String version, String revision) {
			//jumpletId: will be used as key
			//displayName with version as the content for column 1
			this.jumpletId = jumpletId;
			this.jumpletDisplayName = jumpletDisplayName;
			this.version = version;
			this._revision = revision;
		}

		//Toggles the flag of the given column
		public void toggle(int columnIndex){
			switch (columnIndex) {
				case PREREQUISITE_COL: {
					setPrerequisite(!prerequisite);
		 			break;
				}
				case PRE_EXECUTE_COL: {
					setPreexecute(!preexecute);
					break;
				}
				case ANTIREQUISITE_COL: {
					setAntirequisite(!antirequisite);
					break;
				}
			}
		}
		
		public boolean isAntirequisite() {
			return antirequisite;
		}

		/**
		 * Turning antirequisite off leaves the other two flags as they are.
		 */
		public void setAntirequisite(boolean antirequisite) {
			this.antirequisite = antirequisite;
			if (antirequisite) {
				prerequisite = false;
				preexecute = false;
			}
		}

		/**
		 * Turning pre-execute on clears only antirequisite, so prerequisite and pre-execute can
		 * both be on.
		 */
		public void setPreexecute(boolean preexecute) {
			this.preexecute = preexecute;
			if (preexecute) {
				antirequisite = false;
			}	
		}

		public boolean isPrerequisite() {
			return prerequisite;
		}

		public void setPrerequisite(boolean prerequisite) {
			this.prerequisite = prerequisite;
			if (prerequisite) {
				antirequisite = false;
			}
		}

		public boolean isPreexecute() {
			return preexecute;
		}
		
		/**
		 * The click listener uses this to offer deleting a row that has no flag left.
		 */
		public boolean allFalse() {
			return (!preexecute && !prerequisite && !antirequisite);
		}
		
		/**
		 * Example: name "Foo" with version "3" gives "Foo ver 3"; a null version gives "Foo ver
		 * null", because Java string concatenation prints null as "null".
		 */
		public String getDisplayName() {
			return this.jumpletDisplayName + " ver " + version;
		}
		
		/**
		 * Orders rows by display name, then by version read as an integer. So version "2" sorts
		 * before "10" (2 - 10 = -8), unlike a plain string compare. The version is only parsed
		 * when two names are equal; a version that is not a decimal int string is compared as
		 * plain text instead.
		 */
		public int compareTo(Object o) {
			DependencyRow row = (DependencyRow)o;
			int compare = jumpletDisplayName.compareTo(row.jumpletDisplayName);
			if (compare != 0) {
				return compare;
			}
			try {
				return Integer.valueOf(version) - Integer.valueOf(row.version);
			} catch (NumberFormatException e) {
				// A null version also lands here, because Integer.valueOf throws
				// NumberFormatException for null; String.valueOf then compares it as the text
				// "null".
				return String.valueOf(version).compareTo(String.valueOf(row.version));
			}
		}
	}
	
	/**
	 * Collects open workspace projects that have the jumplet nature and whose jumplet is neither
	 * already listed nor the edited one; a project whose nature check or model load throws is
	 * skipped silently. If none qualify, an information message is shown. Otherwise each selected
	 * project is checked again before its row is added and the page is marked dirty.
	 */
	public void addDependencies() {
		List<IProject> jumpletProjects = new ArrayList<IProject>();
		for (IProject project : WorkspaceUtils.getWorkspaceRoot().getProjects()) {
			try {
				if (project.isOpen() && project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) {
					try {
						IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
						if (!dependencyExists(model.getId())) {
							jumpletProjects.add(project);
						}
					} catch (Exception e) {}
				}
			} catch (CoreException e) {}
		}
		
		if (jumpletProjects.size() == 0) {
			MessageUtils.openInformation(getClass(), "noProjects");
			return;
		}
		
		// The anonymous subclass attaches the context help id
		// "EditJumpletDependenciesPage.AddJumpletDialog" to the dialog's contents.
		AddJumpletDialog dlg = new AddJumpletDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell(), jumpletProjects, JumpDesktopUIPlugin.getResourceString(this, "selectJumpletsFromWorkspace.message")) {
			@Override
			protected Control createContents(Composite parent) {
				final Control control = super.createContents(parent);
				ContextHelpManager.setContextHelp(parent, EditJumpletDependenciesPage.class.getSimpleName() + "." + AddJumpletDialog.class.getSimpleName());
				return control;
			}
		};
		
		dlg.setHelpAvailable(true);
		dlg.setTitle(JumpDesktopUIPlugin.getResourceString(this, "selectJumpletsFromWorkspace.title"));
		dlg.open();
		
		Object[] selectedJumpletProjects = dlg.getResult();
		// A null result adds nothing and leaves the page clean.
		if (selectedJumpletProjects != null) {
			for (Object projectObj : selectedJumpletProjects) {
				IProject project = IProject.class.cast(projectObj);
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
				if (!dependencyExists(model.getId())) {
					addDependency(model.getId(), model.getName(), model.getVersion(), model.getRevision());
					markDirty();
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * Asks for confirmation once for the whole selection, then removes each row (refreshing after
	 * each one) and marks the page dirty once. An empty or invalid selection shows an information
	 * message instead.
	 */
	public void deleteDependencies() {
		Collection<DependencyRow> selectedDependencies = getCurrentDependencySelection();
		if (selectedDependencies != null && selectedDependencies.size() > 0) {
			boolean confirm = MessageUtils.openQuestion(EditJumpletDependenciesPage.class, "confirmDelete");
			if (confirm) {
				for (DependencyRow dependency: selectedDependencies) {
					deleteDependency(dependency);
				}
				markDirty();
			} else {
				return;
			}
		} else {
			MessageUtils.openInformation(EditJumpletDependenciesPage.class, "invalidSelection");
			return;
		}
	}

	private void updateDeleteButton() {
		// Both widgets are checked because refresh can run before the button or the viewer exists.
		if ((deleteButton != null) && (dependencyTableViewer != null)) {
			int selectionCount = dependencyTableViewer.getTable().getSelectionCount();
			deleteButton.setEnabled(selectionCount > 0);
		}
	}
	
	/**
	 * On each PaintItem event, finds the cell whose bounds contain the event's x and y, and for
	 * columns 1 to 3 draws that row's flag icon centered in the cell. Example: a cell at x 205, y
	 * 20, width 70, height 18 puts the icon at (205+35-8, 20+9-8) = (232, 21).
	 */
	Listener paintListener = new Listener() {
		public void handleEvent(Event e) {
			switch (e.type) {
				case SWT.PaintItem: {
					Point point = new Point(e.x, e.y);
					Table table = dependencyTableViewer.getTable();
					
					TableItem item = (TableItem) e.item;
					
					//helpers
					int column = -1;
		            Rectangle rect = null;
		            
		            //find the column being painted and its bounds
		            
		            if (item != null) {
		            	
		            	int n = table.getColumnCount();
		            	for (int i=0; i<n; i++) {
		            		rect = item.getBounds(i);
		            		if (rect.contains(point)) {
		            			column = i;
		            			break;
		            		}
		            	}
		            	
		            	// Column 0 keeps the label provider's icon and text; -1 means no cell
		            	// contained the point.
		            	if (column > 0) {
		            	
		            		//locate image for the painted column
		            		DependencyRow row = DependencyRow.class.cast(item.getData());
		            		Image image = getColumnRadio(row, column);
		            		
		            		// center the 16x16 icon in the cell
		            		int x = (rect.x + rect.width / 2) - 8;
				            int y = (rect.y + rect.height / 2) - 8;
		            		
		            		//draw the icon
		            		e.gc.drawImage(image, x, y);
		            	}
		            }
				}
			}	
		}
	};
	
	/**
	 * Toggles a flag only when mouse-up lands inside the same 16x16 box that paintListener draws
	 * in. Clicks outside that box, outside any row, or while several rows are selected do nothing.
	 */
	private MouseListener tableClickListener = new MouseAdapter() {
		@Override
		public void mouseUp(MouseEvent e) {
			Table table = dependencyTableViewer.getTable();
			
			//only do something when single selection
			if (table.getSelectionCount() > 1) {
				return;
			}
			
			// locate the row from a point in the first column
			Point point = new Point(5, e.y);
			
			TableItem item = table.getItem(point);
			
			if (item == null) {
				return;
			}
			
			point.x = e.x;
			// Makes the clicked row the only selection before its flag changes.
			dependencyTableViewer.getTable().setSelection(item);
			
			// gives us the index of the checkbox toggled
			int column = -1;
			
			//and the bounding box
			Rectangle rect = null;
			
			for (int i = 0, n = table.getColumnCount(); i < n; i++) {
				if ((rect = item.getBounds(i)).contains(point)) {
					column = i;
					break;
				}
			}
			
			if (item.getData() == null || column < 0 || rect == null) {
				//if a table item was not located, column wasn't located or the rect for which column is located was not found, return
				return;
			}
			
			
			//correct this rect to be the image's bounding box
			rect.x = (rect.x + rect.width / 2) - 8;
			rect.y = (rect.y + rect.height / 2) - 8;
			rect.width = rect.height = 16;
			boolean imageClicked = (rect.contains(point)) ? true : false;
			
			if (!imageClicked) {
				return;
			}
			
			
			DependencyRow row = DependencyRow.class.cast(item.getData());
			row.toggle(column); //-> one of prerequisite_col, pre_execute_col or antirequisite_col
			
			markDirty();
			
			// Clearing the last flag asks whether to delete the row. Declining toggles the same
			// column back, which restores that single flag.
			if (row.allFalse()) {
				boolean confirm = MessageDialog.openConfirm(JumpDesktopUIPlugin.getActiveWorkbenchShell(), JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "warningDialog.title"), JumpDesktopUIPlugin.getResourceString(EditJumpletDependenciesPage.class, "warningDialog.message"));
				if (confirm) {
					deleteDependency(row);
				} else {
					row.toggle(column); //re-toggle this back
				}
			}
			
			// Redraws the icons and updates the Remove button; this also covers the case where the
			// row was just deleted.
			refresh();
		}
	};
	
	/**
	 * Casts the editor to JumpletEditor and forces its dirty state. Every edit on this page calls
	 * this, but rows and flags reach the model only in setToModel.
	 */
	public void markDirty() {
		JumpletEditor.class.cast(getEditor()).forceDirty(true);
	}
	
	/**
	 * A reference with an include id and no cached revision is built from its own names (name 0 as
	 * the display name, name 1 as the version if present) and its stored revision. With a cached
	 * revision, the row comes from that cached jumplet model if it is valid. Without an include
	 * id, name 0 is treated as a workspace project name. References whose model is missing or
	 * invalid get no row. Example: include "x" not cached, with names ["Foo","2"], shows as "Foo
	 * ver 2".
	 */
	private void setSavedJumpletDependencies() {
		String depJumpletId;
		
		//Sets dependencies from the model
		for (ControlDocument.Control.References.Reference reference : jumpletModel.getDependencies()) {
			List<String> names = reference.getNameList();
			
			if (reference.getInclude() != null) {
				depJumpletId = reference.getInclude();
				String revision = JumpletUtils.getLatestCachedRevision(depJumpletId); //revision
				
				if (revision == null) {
					String version = reference.getNameList().size() > 1 ? reference.getNameArray(1) : null;
					DependencyRow row = addDependency(reference.getInclude(), reference.getNameArray(0), version, reference.getRevision());
					setFlags(row, reference); //flags
					continue;
				}
				
				IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(reference.getInclude(), revision);
				
				if (meta != null && meta.isValid()) {
					DependencyRow row = addDependency(meta.getId(), meta.getName(), meta.getVersion(), meta.getRevision());
					setFlags(row, reference);
				}
			} else if (names.get(0) != null) {
				IProject project = WorkspaceUtils.findProject(names.get(0));
				IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(project);
				if (meta != null && meta.isValid()) {
					DependencyRow row = addDependency(meta.getId(), meta.getName(), meta.getVersion(), meta.getRevision());
					setFlags(row, reference);
				}
			}
		}
	}
	
	/**
	 * Assigns the stored flags straight to the fields, bypassing the setters' exclusion rules, so
	 * the row shows exactly what was saved.
	 */
	private static void setFlags(DependencyRow row, ControlDocument.Control.References.Reference ref) {
		row.prerequisite = ref.getPrerequisite();
		row.preexecute = ref.getPreExecute();
		row.antirequisite = ref.getAntirequisite();
	}
	
	/**
	 * Null until the OK button of the type chooser has been pressed.
	 */
	public Jumplet.Type.Enum getJumpletTypeSet() {
		return jumpletTypeSet;
	}
	
	/**
	 * Writes the page state back into the jumplet model and the Java project's raw classpath. It
	 * does nothing until the form content exists, because preSourceExecute is only created with
	 * the form. The old references are read before clearDependencies runs, since their classpath
	 * entries can only be found through them. The new references and project entries are then
	 * built from dependencyTableInput in HashMap order, not in the sorted table order. A
	 * CoreException from opening the project or reading the classpath reaches the caller; a
	 * JumpBaseException from saving reaches the caller as a CoreException.
	 */
	public void setToModel() throws CoreException {
		if (dependencyTableInput == null || preSourceExecute == null) {
			return;
		}
		
		// update run selected jumplet first
		if (jumpletModel.getTypeEnum() == Jumplet.Type.RESOURCE) {
			jumpletModel.updatePreSourceExecute(preSourceExecute.getSelection());
		} else {
			jumpletModel.updatePreSourceExecute(false);
		}
		
		// update dependencies - delete existing dependencies from XML and the classpath file
		// this causes dependency section to be deleted in the xml as well as any dependency classpath entries
		
		// Get current eclipse project classpath
		IFile tacxFile = ((JumpletEditor)getEditor()).getTacxFile();
		IProject jumpletProject = tacxFile.getProject();
		// A closed project is opened so its classpath can be read and written; the finally block
		// closes it again only if it started closed.
		boolean projectWasOpen = jumpletProject.isOpen();
		if (!projectWasOpen) {
			jumpletProject.open(new NullProgressMonitor());
		}
		IJavaProject jproject = JavaCore.create(jumpletProject);

		// Read existing list and delete dependencies
		IClasspathEntry[] classpath = jproject.getRawClasspath();
		// Entries are removed from this copy while the loop walks the original array, so removal
		// does not disturb the iteration.
		List<IClasspathEntry> newClasspath = new ArrayList<IClasspathEntry>((Arrays.asList(classpath)));
		
		List<ControlDocument.Control.References.Reference> dependencies =  jumpletModel.getDependencies();
		for (ControlDocument.Control.References.Reference dep : dependencies) {
			
			// remove dependency from classpath
			String revision = JumpletUtils.getLatestCachedRevision(dep.getInclude());
			IProject jumpletProj = JumpletUtils.getJumpletProject(dep.getInclude(), revision);
			for (IClasspathEntry entry : classpath) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT &&
						entry.getPath().makeAbsolute().equals(jumpletProj.getFullPath().makeAbsolute())) {
					newClasspath.remove(entry);
				}
			}	
		}
		
		// remove dependencies from jumplet XML
		jumpletModel.clearDependencies();

		// Create new dependencies
		for (DependencyRow row : dependencyTableInput.values()) {
			ControlDocument.Control.References.Reference reference = jumpletModel.addNewDependency();
			reference.setInclude(row.jumpletId);
			// The order [display name, version] is what setSavedJumpletDependencies reads back as
			// name 0 and name 1.
			reference.setNameArray(new String[] { row.jumpletDisplayName, row.version});
			reference.setPrerequisite(row.prerequisite);
			reference.setPreExecute(row.preexecute);
			reference.setAntirequisite(row.antirequisite);
			
			// add new dependency classpath entry
			IProject project = JumpletUtils.getJumpletProject(row.jumpletId, row._revision);
			IClasspathEntry entry = JavaCore.newProjectEntry(project.getFullPath().makeAbsolute());
			newClasspath.add(entry);
		}
		try {
			// The classpath is written before the model is saved, so a failed save still leaves
			// the new classpath in place.
			jproject.setRawClasspath(newClasspath.toArray(new IClasspathEntry[0]), new NullProgressMonitor());
			jumpletModel.save();
		} 
		catch (JumpBaseException e) {
			e.printStackTrace();
			throw new CoreException(new Status(IStatus.ERROR, getEditor().getSite().getPluginId(), e.getMessage(), e));
		}
		finally {
			if (!projectWasOpen) {
				jumpletProject.close(new NullProgressMonitor());
			}
		}
	}
}
