/*
 * Shows the arguments of the selected jumplet node as editable widgets in a tabbed property
 * section and writes each edit back into the jumplet's attribute list while marking the target
 * editor dirty. setInput takes the first element of the selection, registers a model listener on
 * it, sets the icon and copies the node's arguments into a local list; refresh then disposes and
 * rebuilds the argument widgets from that list. Every value control stores its Argument in its
 * data slot, and the change listeners read it back, store the new value and call setDirty.
 * createControls must run before setInput, because setInput writes to the icon label it creates.
 */
package com.bralatro.jumpdesktop.ui.views.properties.jumplets;

import com.solviza.jump.doc.config.xml.Attribute;
import com.solviza.jump.doc.config.xml.Attribute.Options.Value;
import com.solviza.jump.doc.config.xml.Attribute.Type;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.JumpletExecutionOrderViewerMembers;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModelListener;
import com.bralatro.jumpdesktop.ui.model.JumpletModelAdapter;
import com.bralatro.jumpdesktop.ui.model.JumpletModelEvent;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The section itself is the modify listener for text arguments and the selection listener for
 * dropdown, list and checkbox arguments; edit-list buttons use the separate listener fields below.
 */
@SuppressWarnings("restriction")
public class JumpletArgumentsSection extends AbstractPropertySection implements ModifyListener, SelectionListener
{
   /**
    * Stored as the value of a checkbox argument when it is unchecked; the one below is stored when
    * it is checked.
    */
   private static final String FALSE = "false";
   
   private static final String TRUE = "true";
   
   /**
    * Static and reassigned by every createControls call, so it holds the page of whichever section
    * instance was created last.
    */
   public static TabbedPropertySheetPage sheet;
   
   /**
    * The two-column client composite from createControls; it holds the header row and the argument
    * composite that refresh replaces.
    */
   private Composite argumentCompositeParent;
   
   /**
    * Null until the first refresh; each refresh disposes it and builds a new one.
    */
   private Composite argumentComposite;
   
   private Label title;
   
   private Label img;
   
   /**
    * Cast from the workbench part in setInput; setDirty calls it, so no edit can be handled before
    * setInput has run.
    */
   private TargetEditor jumpEditor;
   
   private JumpletNode jumplet;
   
   /**
    * A new list holding the node's Argument objects; controls change those objects in place and
    * setDirty copies their values into the attributes.
    */
   private java.util.List<Argument> jumpletArguments;
   
   /**
    * Single-field dialog used both to add a new edit-list entry and to change an existing one.
    */
   static class AddListValueDialog extends SelectionDialog
   {
      /**
       * Exists only after the dialog area is created, so setText may only be called after
       * create().
       */
      Text textControl;
      
      /**
       * Captured when OK is pressed so it can still be read after the dialog's widgets are
       * disposed; it stays null if the dialog is cancelled.
       */
      private String text;
      
      public AddListValueDialog(Shell parentShell)
      {
         super(parentShell);
         setTitle("Edit Argument");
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
         data.minimumWidth = 300;
         composite.setLayoutData(data);
         textControl = new Text(composite, SWT.BORDER);
         textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         textControl.addModifyListener(new ModifyListener()
         {
            @Override
            public void modifyText(ModifyEvent e)
            {
               // After each edit, button 0 (the OK button) is enabled only for text that is not
               // blank; for example "  " trims to length 0 and disables it.
               boolean ok = textControl.getText().trim().length() > 0;
               getButton(0).setEnabled(ok);
            }
         });
         return parent;
      }
      
      @Override
      protected void okPressed()
      {
         // Read before super.okPressed, which closes the dialog and disposes the text control.
         text = textControl.getText();
         super.okPressed();
      }
      
      public String getText()
      {
         return text;
      }
      
      /**
       * Requires create() to have been called first, as LIST_EDIT_LISTENER does.
       */
      public void setText(String t)
      {
         textControl.setText(t);
      }
      
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
    */
   @Override
   public void setInput(IWorkbenchPart part, ISelection selection)
   {
      super.setInput(part, selection);
      // The part must be a TargetEditor; any other part causes a ClassCastException.
      jumpEditor = (TargetEditor) part;
      // Assert.isTrue throws an AssertionFailedException when the selection is not structured or
      // its first element is not a JumpletNode.
      Assert.isTrue(selection instanceof IStructuredSelection);
      Object input = ((IStructuredSelection) selection).getFirstElement();
      Assert.isTrue(input instanceof JumpletNode);
      // Identity comparison; reselecting the same node also skips updateJumpletInfo, so the local
      // argument list is not re-read.
      if (input == jumplet)
      { // Same jumplet, nothing to update
         return;
      }
      else
      { // Different jumplet, update the jumplet model listener
         if (jumplet != null)
         {
            // Detaches from the previous node's model so that its save events no longer reach this
            // section.
            jumplet.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
         }
         jumplet = (JumpletNode) input;
         jumplet.getJumpletModel().addJumpletModelListener(JUMPLET_MODEL_LISTENER);
         // The icon is looked up from the jumplet's icon string relative to this class.
         Image image = JumpCommonUIMainImageUtils.getImage(this.getClass(),
                  JumpletExecutionOrderViewerMembers.getJumpletIconString(jumplet.getJumplet()));
         img.setImage(image);
      }
      updateJumpletInfo();
   }
   
   /**
    * Rebuilds only the title and the local argument list; the widgets change only on the next
    * refresh.
    */
   private void updateJumpletInfo()
   {
      // For an invalid node the title keeps whatever text it showed before.
      if (jumplet.isValid())
      {
         title.setText(jumplet.getJumpletModel().getName() + JumpletDetailsSection.getJumpletType(jumplet.getJumpletModel()));
      }
      Collection<Argument> arguments = jumplet.getArguments();
      if (arguments != null)
      {
         // Presized to the source size before the references are copied in.
         jumpletArguments = new ArrayList<Argument>(arguments.size());
         jumpletArguments.addAll(arguments);
      }
      else
      {
         // A null argument collection becomes an empty list, so refresh and setDirty can iterate
         // without a null check, and refresh shows the "no arguments" label.
         jumpletArguments = new ArrayList<Argument>();
      }
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
    */
   @Override
   public void refresh()
   {
      if (argumentComposite != null)
      {
         // Disposing the old composite also disposes its controls and the listeners attached to
         // them.
         argumentComposite.dispose();
      }
      argumentComposite = createArgumentComposite(argumentCompositeParent);
      for (Argument argument : jumpletArguments)
      {
         displayArgument(argument, argumentComposite);
      }
      // Checked after the loop, so the empty label is the only child of an empty composite.
      if (jumpletArguments.size() == 0)
      {
         displayEmpty(argumentComposite);
      }
      // Both flags are true because every child control has just been replaced and must be laid
      // out again.
      argumentCompositeParent.layout(true, true);
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#dispose()
    */
   @Override
   public void dispose()
   {
      if (jumplet != null)
      {
         // Stops the model from calling back into the section after it is disposed.
         jumplet.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
      }
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#shouldUseExtraSpace()
    */
   @Override
   public boolean shouldUseExtraSpace()
   {
      // Lets this section take the remaining vertical space of the tab.
      return true;
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls
    * (org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
    */
   @Override
   public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
   {
      super.createControls(parent,
               aTabbedPropertySheetPage);
      sheet = aTabbedPropertySheetPage;
      // Create composite
      Composite client = getWidgetFactory().createComposite(parent);
      // Row one holds the icon and the title; the separator and the argument composite each span
      // both columns.
      GridLayout clientLayout = new GridLayout(2, false); // Always 2 column layout
      
      // - vertical spacing between Jumplet description and arguments
      clientLayout.verticalSpacing = 7;
      client.setLayout(clientLayout);
      // - Image label
      img = getWidgetFactory().createLabel(client, "", SWT.NONE);
      // The icon label's foreground uses the same title color as the title label.
      img.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
      GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
      img.setLayoutData(gd);
      
      // - Title label
      title = getWidgetFactory().createLabel(client, "", SWT.WRAP);
      title.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
      gd = new GridData(SWT.FILL, SWT.FILL, true, false);
      title.setLayoutData(gd);
      Label separator = getWidgetFactory().createLabel(client, "",
               SWT.SEPARATOR | SWT.HORIZONTAL);
      separator.setForeground(getWidgetFactory().getColors().getColor("black"));
      gd = new GridData(SWT.FILL, SWT.FILL, true, false);
      gd.horizontalSpan = 2; // spans 2 columns
      separator.setLayoutData(gd);
      // Remembered so refresh can add the rebuilt argument composite as the last row of this
      // client.
      argumentCompositeParent = client;
   }
   
   private Composite createArgumentComposite(Composite client)
   {
      // A new composite is made on every refresh; it spans both columns and grabs the extra space
      // in both directions.
      Composite composite = getWidgetFactory().createFlatFormComposite(client);
      GridLayout layout = new GridLayout(2, false);
      layout.verticalSpacing = 7; // spacing between arguments
      composite.setLayout(layout);
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      gd.horizontalSpan = 2; // spans 2 columns
      composite.setLayoutData(gd);
      // Paints form-style borders for the flat controls under the client's parent.
      getWidgetFactory().paintBordersFor(client.getParent());
      return composite;
   }
   
   private void displayEmpty(Composite parent)
   {
      // The message text comes from the plugin resource key "noArguments".
      String emptytLabel = JumpDesktopUIPlugin.getResourceString(JumpletArgumentsSection.class,
               "noArguments");
      Label label = getWidgetFactory().createLabel(parent, emptytLabel, SWT.WRAP);
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      // Spans both columns so the message takes the whole row alone.
      gd.horizontalSpan = 2; // spans 2 columns
      label.setLayoutData(gd);
   }
   
   /**
    * Each recognized type adds exactly one cell after the name label, which keeps the two-column
    * pairing of label and control; a null argument or parent adds nothing.
    */
   private void displayArgument(Argument argument, Composite parent)
   {
      if (argument == null || parent == null)
      {
         return;
      }
      String argumentNameLabelText = argument.getName() + ": ";
      if (argument.isRequired())
      {
         // For example, a required argument named "path" gets the label "*path: ".
         argumentNameLabelText = "*" + argumentNameLabelText;
      }
      Label label = getWidgetFactory().createLabel(parent, argumentNameLabelText, SWT.WRAP);
      label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      // Registers black under the key "black" in the form colors and returns it.
      label.setForeground(getWidgetFactory().getColors().createColor("black",
               new RGB(0, 0, 0)));
      label.setToolTipText(getArgumentDescription(argument));
      if (Type.TEXT.equals(argument.getType()))
      {
         Text text = getWidgetFactory().createText(parent, "", SWT.BORDER);
         // The value is set before the modify listener is added, so filling in the initial text
         // neither changes the argument nor marks the editor dirty.
         text.setText(argument.getValue());
         setUpControl(text, argument);
         text.addModifyListener(this);
      }
      else if (Type.DROPDOWN.equals(argument.getType()))
      {
         java.util.List<Value> options = argument.getValueOptions();
         String argumentValue = argument.getValue();
         CCombo combo = getWidgetFactory().createCCombo(parent, SWT.READ_ONLY);
         if (options != null)
         {
            for (Value value : options)
            {
               combo.add(value.getStringValue());
               if (value.getStringValue().equals(argumentValue))
               {
                  // The index of the item just added; if no option equals the stored value,
                  // nothing is selected.
                  combo.select(combo.getItemCount() - 1);
               }
            }
         }
         getWidgetFactory().paintBordersFor(combo);
         setUpControl(combo, argument);
         combo.addSelectionListener(this);
      }
      else if (Type.LIST.equals(argument.getType()))
      {
         java.util.List<Value> options = argument.getValueOptions();
         // split takes a regular expression, so the pipe must be escaped; for example, "a|c" with
         // options a, b, c selects items 0 and 2.
         String[] argumentValues = argument.getValue().split("\\|"); // values are separated by |
         org.eclipse.swt.widgets.List list = getWidgetFactory().createList(parent, SWT.V_SCROLL
                  | SWT.BORDER | SWT.MULTI);
         if (options != null)
         {
            for (Value value : options)
            {
               String valueStr = value.getStringValue();
               list.add(valueStr);
               for (String arg : argumentValues)
               {
                  if (valueStr.equals(arg))
                  {
                     list.select(list.getItemCount() - 1);
                  }
               }
            }
         }
         setUpControl(list, argument);
         list.addSelectionListener(this);
      }
      else if (Type.CHECKBOX.equals(argument.getType()))
      {
         String argumentValue = argument.getValue();
         Button checkbox = getWidgetFactory().createButton(parent, "", SWT.CHECK);
         // Checked only when the stored value is exactly "true"; any other value, including null,
         // leaves it unchecked.
         checkbox.setSelection(TRUE.equals(argumentValue));
         setUpControl(checkbox, argument);
         checkbox.addSelectionListener(this);
      }
      else if (Type.EDITLIST.equals(argument.getType()))
      {
         String[] argumentValues = argument.getValue().split("\\|"); // values are separated by |
         // Create composite
         parent = getWidgetFactory().createComposite(parent);
         GridLayout layout = new GridLayout(2, false); // 2 columns
         layout.numColumns = 2;
         layout.marginHeight = 0;
         layout.marginWidth = 0;
         parent.setLayout(layout);
         parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         org.eclipse.swt.widgets.List list = getWidgetFactory().createList(parent, SWT.V_SCROLL
                  | SWT.BORDER);
         // A blank value adds no items; without this check, splitting "" would give one empty
         // entry.
         if (argument.getValue().trim().length() != 0)
         {
            for (String value : argumentValues)
            {
               list.add(value);
            }
         }
         setUpControl(list, argument);
         // Buttons - Add
         Composite buttonGroup = getWidgetFactory().createComposite(parent, SWT.NONE);
         buttonGroup.setLayout(new GridLayout());
         Button addOption = getWidgetFactory().createButton(buttonGroup,
                  JumpDesktopUIPlugin.getResourceString(JumpletArgumentsSection.class, "add.label"),
                  SWT.PUSH);
         // A null argument means the button gets no tooltip and no Argument in its data slot,
         // which leaves that slot free to hold the list widget.
         setUpControl(addOption, null);
         // Each button's data is the list it edits, which its listener reads back.
         addOption.setData(list);
         addOption.addSelectionListener(LIST_ADD_LISTENER);
         // Buttons - Edit
         Button editOption = getWidgetFactory().createButton(buttonGroup,
                  JumpDesktopUIPlugin.getResourceString(JumpletArgumentsSection.class,
                           "edit.label"),
                  SWT.PUSH);
         setUpControl(editOption, null);
         editOption.setData(list);
         editOption.addSelectionListener(LIST_EDIT_LISTENER);
         // Buttons - Remove
         Button removeOption = getWidgetFactory().createButton(buttonGroup,
                  JumpDesktopUIPlugin.getResourceString(JumpletArgumentsSection.class,
                           "remove.label"),
                  SWT.PUSH);
         setUpControl(removeOption, null);
         removeOption.setData(list);
         removeOption.addSelectionListener(LIST_REMOVE_LISTENER);
         // Set the list height according to the group
         int height = buttonGroup.computeSize(-1, -1).y;
         ((GridData) list.getLayoutData()).heightHint = height;
      }
   }
   
   private void setUpControl(Control control, Argument argument)
   {
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
      control.setLayoutData(gd);
      // Together with horizontal grab, the width hint of 100 keeps the control from sizing to its
      // content.
      gd.widthHint = 100;
      control.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
      control.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
      if (argument != null)
      {
         control.setToolTipText(getArgumentDescription(argument));
         // The listeners rely on this data being an Argument.
         control.setData(argument);
      }
   }
   
   private String getArgumentDescription(Argument arg)
   {
      if (arg.isRequired())
      {
         // For a required argument the tooltip is the "requiredArgument.label" text, a space, then
         // the description.
         return JumpDesktopUIPlugin.getResourceString(JumpletArgumentsSection.class,
                  "requiredArgument.label") + " " + arg.getDescription();
      }
      return arg.getDescription();
   }
   
   public void modifyText(ModifyEvent e)
   {
      // Only Text controls are registered for modify events, so the cast holds; this runs on every
      // keystroke and so calls setDirty each time.
      Text text = (Text) e.widget;
      
      Argument arg = (Argument) text.getData();
      
      arg.setValue(text.getText());
      
      setDirty();
   }
   
   public void widgetDefaultSelected(SelectionEvent e)
   {
      // Default selection, such as pressing Enter or double-clicking, is handled the same as a
      // normal selection.
      widgetSelected(e);
   }
   
   /*
    * (non-Javadoc) @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      
      // Every widget registered with this listener carries its Argument as data; a text argument
      // falls through all branches and only setDirty runs.
      Argument arg = (Argument) e.widget.getData();
      
      if (Type.DROPDOWN.equals(arg.getType()))
      {
         // For a read-only combo, the text is the selected option string.
         arg.setValue(((CCombo) e.widget).getText());
      }
      else if (Type.CHECKBOX.equals(arg.getType()))
      {
         arg.setValue(((Button) e.widget).getSelection() ? TRUE : FALSE);
      }
      else if (Type.LIST.equals(arg.getType()))
      {
         
         org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) e.widget;
         
         // Joins the selected items with "|"; for example, a selection of b and c gives "b|c", and
         // no selection gives "".
         StringBuilder b = new StringBuilder();
         for (String s : list.getSelection())
         {
            b.append(s);
            b.append('|');
         }
         // Remove trailing |
         if (b.length() > 0)
         {
            b.deleteCharAt(b.length() - 1);
         }
         
         arg.setValue(b.toString());
      }
      
      setDirty();
   }
   
   /**
    * Unlike the list branch above, this joins every item in the list rather than only the selected
    * ones, and it stores the result in the list's argument.
    */
   private void updateEditList(org.eclipse.swt.widgets.List list)
   {
      Argument arg = (Argument) list.getData();
      
      StringBuilder b = new StringBuilder();
      for (String s : list.getItems())
      {
         b.append(s);
         b.append('|');
      }
      // Remove trailing |
      if (b.length() > 0)
      {
         b.deleteCharAt(b.length() - 1);
      }
      
      arg.setValue(b.toString());
      
      setDirty();
   }
   
   private void setDirty()
   {
      // The editor is marked dirty before the values are copied, so it stays dirty even if copying
      // throws.
      jumpEditor.editorDirtyStateChanged(true);
      
      // Pass changes to the jumplet node
      try
      {
         // Copies every local argument value, not only the changed one, onto every attribute of
         // the same name; arguments with no matching attribute are skipped.
         for (Argument argument : jumpletArguments)
         {
            for (Attribute attr : this.jumplet.getJumplet().getAttributeList())
            {
               if (attr.getName().equals(argument.getName()))
               {
                  attr.setValue(argument.getValue());
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any exception during the copy is printed and otherwise ignored.
         e.printStackTrace();
      }
      
   }
   
   /**
    * Opens the dialog; on OK it appends the entered text to the list held in the button's data and
    * stores the re-joined list as the argument value.
    */
   private final SelectionAdapter LIST_ADD_LISTENER = new SelectionAdapter()
   {
      
      /*
       * (non-Javadoc) @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(SelectionEvent e)
      {
         
         Button widget = (Button) e.widget;
         
         AddListValueDialog dialog = new AddListValueDialog(widget.getShell());
         if (dialog.open() == Window.OK)
         {
            org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) widget.getData();
            list.add(dialog.getText());
            
            updateEditList(list);
         }
      }
   };
   
   /**
    * Edits the first selected entry; with nothing selected it does nothing.
    */
   private final SelectionAdapter LIST_EDIT_LISTENER = new SelectionAdapter()
   {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
         
         Button widget = (Button) e.widget;
         
         org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) widget.getData();
         
         if (list.getSelectionCount() > 0)
         {
            
            int i = list.getSelectionIndex();
            
            AddListValueDialog dialog = new AddListValueDialog(widget.getShell());
            
            // The dialog is created before open so its text control exists and can be pre-filled
            // with the current entry.
            dialog.create();
            
            dialog.setText(list.getItem(i));
            
            if (dialog.open() == Window.OK)
            {
               list.setItem(i, dialog.getText());
               
               updateEditList(list);
            }
         }
      }
   };
   
   /**
    * Removes every selected entry in one call, then re-joins the remaining items.
    */
   private final SelectionAdapter LIST_REMOVE_LISTENER = new SelectionAdapter()
   {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
         
         Button widget = (Button) e.widget;
         
         org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) widget.getData();
         
         if (list.getSelectionCount() > 0)
         {
            
            list.remove(list.getSelectionIndices());
            
            updateEditList(list);
         }
      }
   };
   
   /**
    * After a save, the title and the local argument list are re-read from the node; the widgets
    * are not rebuilt here.
    */
   private final IJumpletModelListener JUMPLET_MODEL_LISTENER = new JumpletModelAdapter()
   {
      
      /*
       * (non-Javadoc) @see com.bralatro.jumpdesktop.ui.model.JumpletModelAdapter#jumpletSaved(com.bralatro.jumpdesktop.ui.model.JumpletModelEvent)
       */
      @Override
      public void jumpletSaved(JumpletModelEvent jumplet)
      {
         updateJumpletInfo();
      }
   };
   
}
