package com.bralatro.jumpdesktop.ui.views.properties.jumplets;

import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.JumpletExecutionOrderViewerMembers;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IJumpletModelListener;
import com.bralatro.jumpdesktop.ui.model.JumpletModelAdapter;
import com.bralatro.jumpdesktop.ui.model.JumpletModelEvent;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Advanced properties section for jumplets which have been inserted into the
 * canvas.
 * 
 * <p>
 * Extends AbstractPropertySection, which is the superclass of all tabbed
 * property sections, this section also implements the SelectionListener
 * interface to react to the execution results cache checkbox.
 * <p>
 * Right now it only has the execution results cache checkbox.
 */
@SuppressWarnings("unused")
public class JumpletAdvancedSection extends AbstractPropertySection implements SelectionListener {

	/**
	 * The node being shown. The model listener is attached to this node's model and has to move
	 * whenever the node changes.
	 */
	private JumpletNode _jumpletTargetNode;
	private Image _image;
	private Label _titleLabel;

	// The matching icon to the Jumplet type
	private Label _imgLabel;

	private Button _jumpletExecutionCacheCheckbox;

	private TargetEditor _jumpEditor;
	private Composite _argumentCompositeParent;
	private Composite _argumentComposite;

	/**
	 * Set the input for the properties sheet, and keep the input for retrieval
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof JumpletNode);

		// keep reference the editor part
		_jumpEditor = (TargetEditor) part;

		// Returning for the same node keeps the listener from being added twice. The editor
		// reference above is still refreshed.
		if (input == _jumpletTargetNode)
			return;

		// Detach from the old model before attaching to the new one, otherwise saves of the old
		// jumplet would keep rewriting this section.
		if (_jumpletTargetNode != null)
			_jumpletTargetNode.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);

		this._jumpletTargetNode = (JumpletNode) input;
		_jumpletTargetNode.getJumpletModel().addJumpletModelListener(JUMPLET_MODEL_LISTENER);

		_image = JumpCommonUIMainImageUtils.getImage(this.getClass(), JumpletExecutionOrderViewerMembers.getJumpletIconString(_jumpletTargetNode.getJumplet()));
		// _imgLabel is created in createControls, which must already have run.
		_imgLabel.setImage(_image);

		updateJumpletInfo();
	}

	/**
	 * Create the controls inside the details section
	 * 
	 * @param parent
	 * @param aTabbedPropertySheetPage
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		// 2 controls wide
		Composite client = getWidgetFactory().createComposite(parent);
		// Two columns: icon, then title. The separator and the argument composite span both.
		GridLayout clientLayout = new GridLayout(2, false); // grid layout for
															// separator label
		clientLayout.verticalSpacing = 7;
		client.setLayout(clientLayout);
		clientLayout = null;

		// Image label
		_imgLabel = getWidgetFactory().createLabel(client, "", SWT.NONE);
		_imgLabel.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		_imgLabel.setLayoutData(gd);

		// Name of the Jumplet
		_titleLabel = getWidgetFactory().createLabel(client, "", SWT.WRAP);
		_titleLabel.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		_titleLabel.setLayoutData(gd);

		// Black separator spanning 2 columns
		Label separator = getWidgetFactory().createLabel(client, "", SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setForeground(getWidgetFactory().getColors().getColor("black")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		separator.setLayoutData(gd);

		// create and save the arguments composite
		_argumentCompositeParent = client;
		// Must exist before createExecutionResultsCacheControl, which adds its label and checkbox
		// to it.
		_argumentComposite = createArgumentComposite(_argumentCompositeParent);

		createExecutionResultsCacheControl();

		// trigger layout of the embedded composite
		_argumentCompositeParent.layout(true, true);

	}

	/**
	 * Create the controls (label and checkbox) for enabling and functionality
	 * for JumpletExecutionResults caching
	 */
	private void createExecutionResultsCacheControl() {
		String lableText = JumpDesktopUIPlugin.getResourceString(this.getClass(), "jumpletExecutionCache");
		// The bold label to attac the checkbox to
		final Label jumpletExectionCacheLabel = getWidgetFactory().createLabel(_argumentComposite, lableText, SWT.NONE);
		jumpletExectionCacheLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		jumpletExectionCacheLabel.setLayoutData(new GridData());

		// The checkbox
		_jumpletExecutionCacheCheckbox = getWidgetFactory().createButton(_argumentComposite, "", SWT.CHECK);
		_jumpletExecutionCacheCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The section itself is the listener; widgetSelected filters events by source.
		_jumpletExecutionCacheCheckbox.addSelectionListener(this);
	}

	@Override
	public boolean shouldUseExtraSpace() {
		// Lets the tabbed page give this section the leftover vertical space.
		return true;
	}

	@Override
	public void dispose() {
		// Removes the listener so the model stops calling updateJumpletInfo on disposed widgets.
		if (_jumpletTargetNode != null)
			_jumpletTargetNode.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
	}

	/*
	 * Provide updates this section whenever the Jumplet model changes.
	 */
	private void updateJumpletInfo() {
		// Called from setInput and on model saves. It needs a non-null node and the controls from
		// createControls.
		IJumpletModel meta = _jumpletTargetNode.getJumpletModel();

		// set full title
		if (meta.isValid()) {
			// Set the title of the capability: name followed by the type
			_titleLabel.setText(meta.getName() + JumpletDetailsSection.getJumpletType(meta));
		} else {
			_titleLabel.setText("");
		}

		// update checkbox
		_jumpletExecutionCacheCheckbox.setSelection(_jumpletTargetNode.isStateful());

		// Matched by exact name. For this jumplet the checkbox still shows the current value but
		// cannot be toggled.
		if (meta.isValid() && "Import Target Device Libraries".equals(meta.getName())) {
			_jumpletExecutionCacheCheckbox.setEnabled(false);
		} else {
			_jumpletExecutionCacheCheckbox.setEnabled(true);
		}

		String defaultCacheText = null;
		// set the default value string
		if (_jumpletTargetNode.getJumpletModel().getIsStatefulByDefault()) {
			defaultCacheText = JumpDesktopUIPlugin.getResourceString(this.getClass(), "jumpletExecutionCacheDefaultOn");
		} else {
			defaultCacheText = JumpDesktopUIPlugin.getResourceString(this.getClass(), "jumpletExecutionCacheDefaultOff");
		}
		// Appends the model default, giving text such as " (" + defaultOn text + ")".
		_jumpletExecutionCacheCheckbox.setText(" (" + defaultCacheText + ")");

	}

	/**
	 * Kept in a field so the same instance is passed to both add and remove.
	 */
	private final IJumpletModelListener JUMPLET_MODEL_LISTENER = new JumpletModelAdapter() {
		@Override
		public void jumpletSaved(JumpletModelEvent jumplet) { // meta could have been modified
			// A save can change the name, validity or default, so everything is refreshed.
			updateJumpletInfo();
		}
	};

	/**
	 * Create the arguments sub-component.
	 * <p>
	 * This constructs a two column composite spanning both columns of the
	 * client, which holds the execution results cache controls.
	 * </p>
	 */
	private Composite createArgumentComposite(Composite client) {

		// this will be a flat form composite, so the client/actual parent is
		// actually in two levels up .
		Composite composite = getWidgetFactory().createFlatFormComposite(client);
		// 2 controls wide, no fancy stuff
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 7;
		composite.setLayout(layout);

		// fill and grab the available space in both directions
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans both client columns so the label and checkbox get the full width.
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);

		// Paint the borders of the client composite and not argument
		// composite too
		getWidgetFactory().paintBordersFor(client.getParent());

		return composite;
	}

	/**
	 * Use the target editor instance to set the dirty bit for the
	 * capability
	 */
	private void setDirty() {
		// Uses the editor kept by setInput, so setInput must precede any checkbox click.
		_jumpEditor.editorDirtyStateChanged(true);
	}

	// Button clicking Events

	/**
	 * Treat a default selection like a normal selection.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Keyboard default selection on the checkbox takes the same path as a click.
		this.widgetSelected(e);
	}

	/**
	 * When the execution results cache checkbox is toggled, store the new
	 * stateful value on the jumplet and mark the editor dirty.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the checkbox registered this listener. The check still keeps any other source from
		// marking the editor dirty.
		if (e.getSource() == _jumpletExecutionCacheCheckbox) {
			handleJumpletExecutionCheckboxChanged();
			setDirty();
		}

	}

	/**
	 * isStateful has changes
	 */
	@SuppressWarnings("restriction")
	private void handleJumpletExecutionCheckboxChanged() {
		// Reads the checkbox after it toggles, so the stored flag matches what is displayed.
		_jumpletTargetNode.getJumplet().setStateful(_jumpletExecutionCacheCheckbox.getSelection());
	}

}
