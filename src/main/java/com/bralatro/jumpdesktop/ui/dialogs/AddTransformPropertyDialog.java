/*
 * Dialog that collects a name, a type and a description for a new transform property. Callers may
 * preset values with the setters before opening. createDialogArea builds the fields,
 * createContents copies the presets into them, and okPressed reads them back so the getters return
 * the entered values after OK. The dialog listens to its own fields, and each change with property
 * id 0 enables OK only while the name field is valid.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.eclipse.ui.form.ComboField;
import com.bralatro.eclipse.ui.form.EmptyFieldValidator;
import com.bralatro.eclipse.ui.form.TextField;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.model.JumpConfigCategory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.dialogs.SelectionDialog;

public class AddTransformPropertyDialog extends SelectionDialog implements IPropertyListener {

    private TextField _nameField;
	private ComboField _typeField;
	private TextField _descField;

    private String _name;
    private String _type;
    private String _desc;

    public AddTransformPropertyDialog(Shell shell){
        super(shell);
        setShellStyle(getShellStyle()|SWT.RESIZE);
        setTitle(JumpDesktopUIPlugin.getResourceString(this, "dialog.addTransformProperty.title"));

        // The type defaults to string, so the combo preselects it when no type is set.
        _type="string";
    }

    public void setName(String name){
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public void setType(String type){
        _type = type;
    }

    public String getType(){
        return _type;
    }

    public void setDescription(String desc){
        _desc = desc;
    }

    public String getDescription(){
        return _desc;
    }

    @Override
    protected Control createDialogArea(Composite parent){
    	Composite contents = (Composite) super.createDialogArea(parent);
    	((GridLayout)contents.getLayout()).numColumns = 2;

    	// The validator attached here decides whether the name field is valid, and that alone
    	// gates the OK button.
    	_nameField = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, "dialog.addTransformProperty.label.name"), 2, new EmptyFieldValidator(true));
    	_nameField.setLimit(64);
    	((GridData)_nameField.getControl().getLayoutData()).widthHint
    	                      = convertHorizontalDLUsToPixels(200);
    	_nameField.addPropertyListener(this);

    	_typeField = new ComboField(contents, JumpDesktopUIPlugin.getResourceString(this, "dialog.addTransformProperty.label.type"), 2);
        _typeField.setAcceptableValues(getPropertyTypes(), false);
    	_typeField.addPropertyListener(this);

    	_descField = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, "dialog.addTransformProperty.label.desc"), 2);
    	_descField.setLimit(256);
    	((GridData)_descField.getControl().getLayoutData()).widthHint
    	                      = convertHorizontalDLUsToPixels(200);

        return contents;
    }

    /**
     * Builds the type choices as categories that pair a stored id with a localized label;
     * okPressed keeps the id, not the label.
     */
    private Object[] getPropertyTypes(){
        Object[] types = new Object[3];

        types[0] = new JumpConfigCategory("string", JumpDesktopUIPlugin.getResourceString(this, "action.type.string"));
        types[1] = new JumpConfigCategory("integer", JumpDesktopUIPlugin.getResourceString(this, "action.type.integer"));
        types[2] = new JumpConfigCategory("boolean", JumpDesktopUIPlugin.getResourceString(this, "action.type.boolean"));

        return types;
    }

    @Override
    protected Control createContents(Composite parent){
        // Presets are applied after super.createContents, once the dialog area and buttons exist.
        Control c = super.createContents(parent);

        if(_name != null){
            _nameField.setValue(_name);
        }

        if(_desc != null){
            _descField.setValue(_desc);
        }

    	selectComboItem(_typeField, _type);

        return c;
    }

    /**
     * Selects the item whose id matches while ignoring case, or the last item when the id is null
     * or matches nothing. With these types, string picks index 0 and an unknown id such as float
     * falls back to boolean at index 2.
     */
    private void selectComboItem(ComboField combo, String itemId){
        Object[] items = combo.getAcceptableValues();
        int count = items==null ? 0 : items.length;
        int select = count-1;
        if(itemId != null){
            for(int i=0 ; i<count ; i++){
                JumpConfigCategory cat = (JumpConfigCategory)items[i];
                if(itemId.equalsIgnoreCase(cat.getId())){
                    select = i;
                }
            }
        }
        combo.setValue(items[select]);
    }

    @Override
    protected void okPressed(){
        _name = _nameField.getText();
        // Stores the id of the chosen category, for example integer, rather than its label.
        _type = ((JumpConfigCategory)_typeField.getValue()).getId();
        _desc = _descField.getText();

        super.okPressed();
    }

    protected void updateState(){
        // Only the name field is checked; type and description never affect OK.
        getButton(IDialogConstants.OK_ID).setEnabled(_nameField.isValid());
    }

    public void propertyChanged(Object source, int propId){
        // Only property id 0 triggers a recheck; other ids are ignored.
        if(propId == 0){
            updateState();
        }
    }
}
