/*
 * A form page that shows a jumplet's arguments as rows of a five-column table, with Add, Edit and
 * Remove buttons beside it. When the page content is built, the model's property list is fetched
 * once and each property gets a row in list order. After that, list and rows stay parallel: row i
 * shows element i, and each row's data holds its property. Adding or editing goes through
 * JumpletArgumentsDialog, updates both the list and the row, and forces the editor dirty. Changes
 * reach the model only when setToModel hands the list back.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty.Option;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Arguments FormPage for the JumpletEditor.
 */
public class JumpletArgumentPage extends FormPage implements IJumpCommonUIMainConstants {

	/**
	 * Labels for the Type column; the plain list type uses the literal "List" instead of a
	 * constant.
	 */
	private static final String EDIT_LIST = "Edit List";
	private static final String CHECKBOX = "Checkbox";
	private static final String DROP_DOWN = "Drop-Down";
	private static final String TEXT = "Text";

	public static final String PAGE_ID = "jumpletarguments";
	
	private IJumpletModel jumpletModel;
	/**
	 * Working copy of the model's properties, kept index-parallel to the table rows; it stays null
	 * until the form content is created.
	 */
	private List<JumpletProperty> jumpletProperties;

	private Button editButton;
	private Button removeButton;
	
	private Table table;

	/**
	 * FormPage of the Jumplet file in the arguments tab.
	 * 
	 * @param editor reference of the FormEditor that holds the page
	 * @param jumpletModel reference of the model being edited
	 */
	public JumpletArgumentPage(FormEditor editor, IJumpletModel jumpletModel) {
		// The page title is looked up under the "partTitle" resource key of this class.
		super(editor, PAGE_ID, JumpDesktopUIPlugin.getResourceString(JumpletArgumentPage.class, "partTitle"));
		this.jumpletModel = jumpletModel;
	}
	
	/**
	 * Get the page's Title Image.
	 */
	@Override
	public Image getTitleImage() {
		return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/device.gif");
	}

	/**
	 * Initial creation of the Arguments tab page.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
	
		ScrolledForm form = managedForm.getForm();
        form.setText(JumpDesktopUIPlugin.getResourceString(this, "title"));

        // A single-column body with no margins, so the one arguments section fills the page.
        GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		form.getBody().setLayout(layout);
	
		createArgumentsSection(managedForm);
		
		// Registers context help for the form and adds the dynamic help action for this page
		// class.
		ContextHelpManager.setContextHelp(managedForm.getForm(), this);
		ContextHelpManager.addDynamicHelpAction(managedForm, this.getClass());
	}

	/**
	 * Helper method to create a titled form Section for this page.
	 * 
	 * @return a parent composite that is passed from this method back to the calling method.
	 */
	private Composite createSection(IManagedForm mform, String title, String desc, int numColumns) {
		// Returns the section's client composite, which has a numColumns-wide grid and fills both
		// directions, so callers add their controls to it directly.
		ScrolledForm form = mform.getForm();
		FormToolkit toolkit = mform.getToolkit();
		Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText(title);
		section.setDescription(desc);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite client = toolkit.createComposite(section);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		client.setLayout(layout);
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		section.setClient(client);
		return client;
	}
	
	private void createArgumentsSection(IManagedForm mform) {
		String title = JumpDesktopUIPlugin.getResourceString(this, "form.title");
		String description = JumpDesktopUIPlugin.getResourceString(this, "form.description");
		// Two columns: the table on the left and the button column on the right.
		final Composite client = createSection(mform, title, description, 2);

		FormToolkit toolkit = mform.getToolkit();

		// Several rows can be selected, but edit and remove act only on the single index that
		// getSelectionIndex reports.
		table = toolkit.createTable(client,  SWT.MULTI | SWT.FULL_SELECTION);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});
		
		// The action runs when the key is released, so holding a key down does not repeat it.
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Delete key
				if (e.keyCode == 127)
					removeSelectedArgument(table);
				// Carriage return or line feed
				else if ((e.keyCode == 13) || (e.keyCode == 10))
					editSelectedArgument(client, table);
			}
		});
		
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick (MouseEvent e) { 
				editSelectedArgument(client, table);
			} 
		});

		// Column order here must match the setText indices 0 to 4 in editArgumentInTableItem.
		String[] titles = { 	
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "typeColumn.label"),
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "nameColumn.label"),
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "defaultColumn.label"),
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "descriptionColumn.label"),
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "requiredColumn.label")
				};

		TableLayout tl = new TableLayout();

		// Weights 1:2:2:4:1 share the width out of 10, each column at least 75 pixels wide; at
		// about 1000 pixels that gives roughly 100, 200, 200, 400 and 100, so Description gets the
		// most room.
		tl.addColumnData(new ColumnWeightData(1, 75, true));
		tl.addColumnData(new ColumnWeightData(2, 75, true));
		tl.addColumnData(new ColumnWeightData(2, 75, true));
		tl.addColumnData(new ColumnWeightData(4, 75, true));
		tl.addColumnData(new ColumnWeightData(1, 75, true));
		
		table.setLayout(tl);
		for (int i=0; i<titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);		
		}
		
		// Rows are appended in list order, which sets up the index match that edit relies on.
		jumpletProperties = jumpletModel.getProperties();
		for(JumpletProperty jumpletProperty : jumpletProperties) {
			addArgumentToTableItem(table, jumpletProperty);
		}
		
		/* Add a set of buttons to the form.  */
		Composite buttonComposite = toolkit.createComposite(client);
		buttonComposite.setLayout(new GridLayout(1, false));
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

		Button addNewButton = toolkit.createButton(buttonComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "add.label"), SWT.PUSH);
		addNewButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addNewButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				createNewArgument(client, table);

				updateButtons();
			}
		});

		editButton = toolkit.createButton(buttonComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "edit.label"), SWT.PUSH);
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
					editSelectedArgument(client, table);
			}
		});
		
		removeButton = toolkit.createButton(buttonComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "remove.label"), SWT.PUSH);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				removeSelectedArgument(table);
			}
		});
		
		// Nothing is selected yet, so Edit and Remove start disabled.
		updateButtons();
	}
	
	/**
	 * Enables or disables the edit and remove buttons according to whether
	 * a row of the table is selected.
	 */
	private void updateButtons() {
		// getSelectionIndex returns -1 when no row is selected.
		boolean selection = table.getSelectionIndex() >= 0;		
		removeButton.setEnabled(selection);
		editButton.setEnabled(selection);
	}	
	
	
	
	
	/**
	 * Adds the dialog's result as a new argument; cancelling changes nothing.
	 */
	private void createNewArgument(Composite client, Table table) {
		// The dialog built without arguments starts blank for a new argument.
		JumpletArgumentsDialog newArgDlg = new JumpletArgumentsDialog(client.getShell());
		
		if (newArgDlg.open() == Window.OK) {
			JumpletProperty jumpletProperty = new JumpletProperty(
					newArgDlg.getArgumentName(), newArgDlg.getArgumentValue(),
					newArgDlg.getArgumentType(), newArgDlg.getDescription(),
					newArgDlg.isRequired());
			// Each option string the dialog returns becomes an Option whose two constructor
			// arguments are the same string.
			ArrayList<Option> propertyOptionList = new ArrayList<Option>();
			for(String option : newArgDlg.getArgumentOption()) {
				Option newOption = jumpletProperty.new Option(option, option);
				propertyOptionList.add(newOption);
			}
			
			jumpletProperty.setOptionList(propertyOptionList);
			// The property is appended to both the list and the table, so the new row and the list
			// element share the last index.
			jumpletProperties.add(jumpletProperty);
			addArgumentToTableItem(table, jumpletProperty);
			((JumpletEditor) getEditor()).forceDirty(true);
		}
	}

	private void editSelectedArgument(Composite client,Table table) {	
		// Nothing happens when no row is selected.
		if (table.getSelectionIndex() < 0)
			return;
		
		TableItem[] selection = table.getSelection();

		int selectedIndex = table.getSelectionIndex();
		TableItem selectedItem = table.getItem(selectedIndex);
		// The property is found by row index, which holds only while the list and rows stay in the
		// same order.
		JumpletProperty jumpletProperty = jumpletProperties.get(selectedIndex);
		ArrayList<String> jumpletPropertyOption = new ArrayList<String>();
		// A property with no option list gives the dialog an empty list.
		if ( jumpletProperty.getOptionList() != null) {
			for(JumpletProperty.Option option : jumpletProperty.getOptionList()) {
				jumpletPropertyOption.add(option.getValue());
			}
		}

		JumpletArgumentsDialog editArgDlg = new JumpletArgumentsDialog(client.getShell(), jumpletProperty.getName(), jumpletProperty.getValue(), 
				jumpletProperty.getType(), jumpletPropertyOption, jumpletProperty.getDescription(), jumpletProperty.isRequired());
		
		// On OK the property is changed in place, and its options are rebuilt from the dialog's
		// strings, which were filled from each Option's value. An option whose two fields differed
		// therefore comes back with its value in both. Cancel changes nothing.
		if (editArgDlg.open() == Window.OK) {
			ArrayList<Option> propertyOptionList = new ArrayList<Option>();
			for(String option : editArgDlg.getArgumentOption()) {
				Option newOption = jumpletProperty.new Option(option, option);
				propertyOptionList.add(newOption);
			}
			
			jumpletProperty.setName(editArgDlg.getArgumentName());
			jumpletProperty.setValue(editArgDlg.getArgumentValue());
			jumpletProperty.setType(editArgDlg.getArgumentType());
			jumpletProperty.setOptionList(propertyOptionList);
			jumpletProperty.setDescription(editArgDlg.getDescription());
			jumpletProperty.setRequired(editArgDlg.isRequired());
			// The same row is rewritten, so its position and the list index stay aligned.
			editArgumentInTableItem(selectedItem, jumpletProperty);
			((JumpletEditor) getEditor()).forceDirty(true);
		}
	}

	private void removeSelectedArgument(Table table) {
		
		int selection = table.getSelectionIndex();
		
		if (selection < 0)
			return;

		// The user must confirm through the "confirmRemoveArgument" question; declining leaves
		// everything as it was.
		if (!MessageUtils.openQuestion(JumpletArgumentPage.class, "confirmRemoveArgument"))
			return;
	
		TableItem item = table.getItem(table.getSelectionIndex());
		// The property is found through the row's data, not its index, and is then removed from
		// the list by object.
		JumpletProperty jumpletProperty = (JumpletProperty) item.getData();
		jumpletProperties.remove(jumpletProperty);
		table.remove(table.getSelectionIndex());
		
		((JumpletEditor) getEditor()).forceDirty(true);
		
		// After removal the same index is selected again if a row now sits there, otherwise the
		// one above it. With five rows, removing row 4 selects row 3, and removing row 2 selects
		// the new row 2. Removing the only row leaves nothing selected, so the buttons turn off.
		if (selection < table.getItemCount())
			table.select(selection);
		else if (selection > 0)
			table.select(selection -1);
		
		updateButtons();
	}

	/**
	 * Adds a new row for the given argument to the arguments table.
	 * 
	 * @param table
	 *            - the arguments table
	 */
	private void addArgumentToTableItem(Table table, JumpletProperty property) {
		TableItem tableItem = new TableItem(table, SWT.NONE);
		editArgumentInTableItem(tableItem, property);
	}
	
	/**
	 * Fills all five cells of an existing row from the property and stores the property as the
	 * row's data, which remove uses later.
	 */
	private void editArgumentInTableItem(TableItem tableItem, JumpletProperty property) {
 
		String type = null;
		if (JumpletProperty.Type.TEXT == property.getType()) {
			type = TEXT;
		} 
		else if (JumpletProperty.Type.DROPDOWN == property.getType()) {
			type = DROP_DOWN;
		} 
		else if (JumpletProperty.Type.LIST == property.getType()) {
			type = "List";
		} 
		else if (JumpletProperty.Type.CHECKBOX == property.getType()) {
			type = CHECKBOX;
		} 
		else if (JumpletProperty.Type.EDITABLE_LIST == property.getType()) {
			type = EDIT_LIST;
		} 
		
		
		String descp = property.getDescription();
		
		// Each run of line breaks becomes " | " so the description fits on one row; "a\r\n\r\nb"
		// shows as "a | b".
		descp = descp.replaceAll( "(\r?\n)+" , " | ");
		
		tableItem.setText(0, type);		
		tableItem.setText(1, property.getName());
		tableItem.setText(2, property.getValue());
		tableItem.setText(3, descp);
		// The required flag is shown as the text "true" or "false".
		tableItem.setText(4, property.isRequired() + "");
		tableItem.setData(property);

	}

	public void setToModel() {
		// The list is null until the page content has been created, and in that case nothing is
		// pushed to the model.
		if (jumpletProperties != null) {
			jumpletModel.updateProperties(jumpletProperties);
		}
	}
	
	public JumpletEditor getJumpletEditor() {
		return (JumpletEditor) getEditor();
	}
}
