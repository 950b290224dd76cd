/*
 * Dialog for editing a transform property's name and description plus a reference value and a
 * target value, whose input kind depends on the property type. setType must be called before the
 * dialog area is built, because createDialogArea picks the value fields from it. createContents
 * copies the other presets into the fields, and okPressed writes the field contents back for the
 * getters. Each field change with id 0 rechecks whether OK is enabled.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.eclipse.ui.form.CheckboxField;
import com.bralatro.eclipse.ui.form.EditableField;
import com.bralatro.eclipse.ui.form.EmptyFieldValidator;
import com.bralatro.eclipse.ui.form.IntegerFieldValidator;
import com.bralatro.eclipse.ui.form.TextField;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.dialogs.SelectionDialog;

public class EditTransformPropertyDialog extends SelectionDialog implements IPropertyListener {

    private TextField _nameField;
	private TextField _descField;
    private EditableField _refValueField;
    private EditableField _tarValueField;

    private String _name;
    /**
     * Read only when the value fields are built. There is no getter, and a null or unknown type
     * leaves both value fields null.
     */
    private String _type;
    private String _desc;
    /**
     * Held as Objects because their kind follows the field that the type selects: text fields for
     * string and integer, a checkbox for boolean.
     */
    private Object _refValue;
    private Object _tarValue;

    public EditTransformPropertyDialog(Shell shell){
        super(shell);
        setShellStyle(getShellStyle()|SWT.RESIZE);
        setTitle(JumpDesktopUIPlugin.getResourceString(this, "dialog.editTransformProperty.title"));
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

    public void setDescription(String desc){
        _desc = desc;
    }

    public String getDescription(){
        return _desc;
    }

    public void setReferenceValue(Object value){
        _refValue = value;
    }

    public Object getReferenceValue(){
        return _refValue;
    }

    public void setTargetValue(Object value){
        _tarValue = value;
    }

    public Object getTargetValue(){
        return _tarValue;
    }

    @Override
    protected Control createDialogArea(Composite parent){
        Composite contents = (Composite) super.createDialogArea(parent);
        ((GridLayout)contents.getLayout()).numColumns = 2;

        _nameField = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, "dialog.editTransformProperty.label.name"), 2);
        _nameField.setLimit(64);
        ((GridData)_nameField.getControl().getLayoutData()).widthHint
                              = convertHorizontalDLUsToPixels(200);
        _nameField.addPropertyListener(this);
    	_descField = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, "dialog.editTransformProperty.label.desc"), 2);
    	_descField.setLimit(256);
    	((GridData)_descField.getControl().getLayoutData()).widthHint
    	                      = convertHorizontalDLUsToPixels(200);


        // Both value fields use the same type, so either both are created or both are null.
        _refValueField = createValueField(contents, _type, "dialog.editTransformProperty.label.refValue");
        _tarValueField = createValueField(contents, _type, "dialog.editTransformProperty.label.tarValue");

        return contents;
    }

    /**
     * Maps string to a text field with an empty-check validator, integer to a text field with an
     * integer validator and boolean to a checkbox starting at false. Any other type returns null,
     * which callers treat as no field.
     */
    protected EditableField createValueField(Composite contents, String type, String labelId){
        Object o = null;
        if("string".equals(type)){
            o = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, labelId), 2, new EmptyFieldValidator(true));
        }
        else if("integer".equals(type)){
            o = new TextField(contents, JumpDesktopUIPlugin.getResourceString(this, labelId), 2, new IntegerFieldValidator(true));
        }
        else if("boolean".equals(type)){
            o = new CheckboxField(contents, JumpDesktopUIPlugin.getResourceString(this, labelId), 2, true);
            ((EditableField)o).setValue(Boolean.FALSE);
        }
        // Only created fields are listened to, so edits to them re-run updateState.
        if(o != null){
            ((EditableField)o).addPropertyListener(this);
        }

        return (EditableField)o;
    }

    @Override
    protected Control createContents(Composite parent){
        Control c = super.createContents(parent);

        if(_name != null){
            _nameField.setValue(_name);
        }

        if(_desc != null){
            _descField.setValue(_desc);
        }

        // Each value field takes focus in turn, so when both exist the target field ends up
        // focused.
        if(_refValueField != null){
            if(_refValue != null){
                _refValueField.setValue(_refValue);
            }
            _refValueField.setFocus();
        }
        if(_tarValueField != null){
            if(_tarValue != null){
                _tarValueField.setValue(_tarValue);
            }
            _tarValueField.setFocus();
        }

        return c;
    }

    @Override
    protected void okPressed(){
        _name = _nameField.getText();
        _desc = _descField.getText();
        // The null checks keep the preset values when no value field exists, for example when the
        // type is unknown.
        if(_refValueField != null) _refValue = _refValueField.getValue();
        if(_tarValueField != null) _tarValue = _tarValueField.getValue();

        super.okPressed();
    }

    protected void updateState(){
        // A missing value field counts as valid, so with an unknown type OK depends on the name
        // alone.
        boolean ok = _nameField.isValid()
                  && (_refValueField == null || _refValueField.isValid())
                  && (_tarValueField == null || _tarValueField.isValid());
        getButton(IDialogConstants.OK_ID).setEnabled(ok);
    }

    public void propertyChanged(Object source, int propId){
        // Only property id 0 triggers a recheck; other ids are ignored.
        if(propId == 0){
            updateState();
        }
    }
}
