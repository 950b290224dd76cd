/* Missing own class of the plug-in: the base of its wizard pages. Controls are kept by key (in the common
 * AbstractJumpWizardPage); texts come from the plug-in's resource bundle as "<PageClass>.<key>", labels
 * as "<key>.label", tool tips as "<key>.tooltip", the page title and description as "title" and "description". */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.wizards.pages.AbstractJumpWizardPage;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractJumpDesktopUIPluginWizardPage extends AbstractJumpWizardPage {
	protected final AbstractJumpCommonUIPlugin _plugin;
	protected final IDialogSettings _settings;
	/**
	 * Limits only single-line text fields; multi-line fields are unbounded.
	 */
	protected final int _textFieldLimit;
	/**
	 * Once non-null, it is shown as the error message each time the page becomes visible.
	 */
	protected String _disabledMessage;
	protected Integer pageIndex;
	/**
	 * When true, Next stays disabled whatever the base class decides.
	 */
	private boolean _isLastPage;

	public AbstractJumpDesktopUIPluginWizardPage(AbstractJumpCommonUIPlugin plugin, String id,
			IDialogSettings settings, int textFieldLimit) {
		super(id);
		// _plugin must be assigned before the resource lookups below, which go through it.
		_plugin = plugin;
		_settings = settings;
		_textFieldLimit = textFieldLimit;
		// getClass() is the concrete subclass, so the title and description are looked up under
		// that subclass's name.
		setTitle(getResourceString("title"));
		setDescription(getResourceString("description"));
	}

	/**
	 * Called by createControl with the two-column composite, after it has been set as the page
	 * control.
	 */
	protected abstract void addWidgets(Composite control);

	/**
	 * Runs after addWidgets, so the controls it refers to already exist.
	 */
	protected abstract void setContextHelp();

	/**
	 * Re-run on every modify listener and radio selection added by the helpers below; its result
	 * sets page completion.
	 */
	public abstract boolean pageValid();

	public abstract boolean canFinish();

	public abstract Object harvest();

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		// Two columns: a label in the first and its field in the second; checkboxes and groups
		// span both.
		control.setLayout(new GridLayout(2, false));
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		control.setFont(parent.getFont());
		setControl(control);
		addWidgets(control);
		setContextHelp();
	}

	public void setVisible(boolean visible) {
		// The base class shows the page first, and the disabled message is set afterwards.
		super.setVisible(visible);
		// A page disabled for lack of permission says why when shown.
		if (visible && _disabledMessage != null) {
			setErrorMessage(_disabledMessage);
		}
	}

	public void setIsLastPage(boolean isLastPage) {
		_isLastPage = isLastPage;
	}

	public boolean canFlipToNextPage() {
		// The last page can never flip forward, even when the base class would allow it.
		return !_isLastPage && super.canFlipToNextPage();
	}

	// ----- resource strings ------------------------------------------------

	protected String getResourceString(String key) {
		return _plugin.getResourceBundleString(getClass(), key);
	}

	protected String getResourceString(String key, Object[] args) {
		// The bundle text is a MessageFormat pattern: "Folder {0} not found" with {"src"} gives
		// "Folder src not found", and single quotes in it must be doubled.
		return MessageFormat.format(getResourceString(key), args);
	}

	protected String getResourceLabelString(String key) {
		// For example, key "name" reads the bundle entry for "name.label".
		return getResourceString(key + ".label");
	}

	// ----- controls by key ---------------------------------------------------

	/** The label of a field, by the field's key or by the label's own key. */
	public Label getLabelControl(String key) {
		// A key that names the label itself is accepted too; otherwise the label stored under the
		// field's label key is tried.
		Control c = getControl(key);
		if (!(c instanceof Label)) {
			c = getControl(getLabelKey(key));
		}
		// Null when neither key holds a Label.
		return c instanceof Label ? (Label) c : null;
	}

	protected String getControlText(String key) {
		Control c = getControl(key);
		if (c instanceof Text) {
			return ((Text) c).getText();
		}
		if (c instanceof Combo) {
			return ((Combo) c).getText();
		}
		// Other control types, or no control for the key, give null rather than an empty string.
		return null;
	}

	protected void setControlText(String key, String text) {
		Control c = getControl(key);
		// Keys of other control types, or unknown keys, are silently ignored.
		if (c instanceof Text) {
			((Text) c).setText(text);
		} else if (c instanceof Combo) {
			((Combo) c).setText(text);
		}
	}

	protected void enableControl(Control control, boolean enable) {
		// A missing control is ignored, so callers may pass a lookup result directly.
		if (control != null) {
			control.setEnabled(enable);
		}
	}

	protected void addToolTipText(String key) {
		Control c = getControl(key);
		// A key with no control gets no tooltip and no bundle lookup.
		if (c != null) {
			c.setToolTipText(getResourceString(key + ".tooltip")); //$NON-NLS-1$
		}
	}

	// ----- adding controls ---------------------------------------------------

	private Control layout(Control control, int style) {
		// Replaces any layout data the control had, so this must run before the span, alignment
		// and hint setters, which modify the existing GridData.
		GridData data = new GridData(style);
		control.setLayoutData(data);
		return control;
	}

	protected Label addLabel(Composite parent, String key, int style) {
		Label label = new Label(parent, style);
		label.setText(getResourceLabelString(key));
		layout(label, GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Stored under the label key, so getLabelControl(key) finds it.
		putControl(getLabelKey(key), label);
		return label;
	}

	private void addFieldLabel(Composite parent, String key, String labelText) {
		// Without a label, the field takes the grid cell the label would have used, shifting later
		// cells by one.
		if (labelText != null) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(labelText);
			layout(label, GridData.HORIZONTAL_ALIGN_BEGINNING);
			putControl(getLabelKey(key), label);
		}
	}

	private Text newText(Composite parent, String key, int lines, boolean focus) {
		// More than one line gives a wrapping, vertically scrolling field; one or fewer lines
		// gives a single-line field.
		int style = SWT.BORDER | (lines > 1 ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE);
		Text text = new Text(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		if (lines > 1) {
			// For example, four lines at a line height of 15 pixels ask for 60 pixels.
			data.heightHint = lines * text.getLineHeight();
		} else {
			text.setTextLimit(_textFieldLimit);
		}
		text.setLayoutData(data);
		// The text is stored under key itself, unlike its label, which uses the label key.
		putControl(key, text);
		if (focus) {
			// Focus is taken at creation, so when several fields pass true, the last one created
			// keeps it.
			text.setFocus();
		}
		return text;
	}

	/** A text field with a label left of it; a null label adds no label. */
	protected Text addTextField(Composite parent, String key, String labelText, boolean focus) {
		addFieldLabel(parent, key, labelText);
		return newText(parent, key, 1, focus);
	}

	protected Text addTextField(Composite parent, String key, boolean focus) {
		return addTextField(parent, key, getResourceLabelString(key), focus);
	}

	/**
	 * Single-line variant; its label always comes from the bundle.
	 */
	protected Text insertTextField(Group parent, String key, boolean focus) {
		return insertTextField(parent, key, 1, focus);
	}

	protected Text insertTextField(Group parent, String key, int lines, boolean focus) {
		addFieldLabel(parent, key, getResourceLabelString(key));
		return newText(parent, key, lines, focus);
	}

	protected Combo addComboField(Composite parent, String key, boolean withLabel, int style) {
		// Without a label, the combo starts in the first column.
		if (withLabel) {
			addFieldLabel(parent, key, getResourceLabelString(key));
		}
		Combo combo = new Combo(parent, style);
		layout(combo, GridData.FILL_HORIZONTAL);
		putControl(key, combo);
		return combo;
	}

	protected Button addCheckbox(Composite parent, String key) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(getResourceLabelString(key));
		layout(button, GridData.FILL_HORIZONTAL);
		// The span is set after layout, which would otherwise replace it; the checkbox holds its
		// own text, so it needs no separate label cell.
		setHorizontalSpan(button, 2);
		putControl(key, button);
		return button;
	}

	/**
	 * The label text is passed in directly, and comes before the key, unlike in the other helpers.
	 */
	protected Button addRadioButton(Composite parent, String labelText, String key) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(labelText);
		layout(button, GridData.HORIZONTAL_ALIGN_BEGINNING);
		putControl(key, button);
		return button;
	}

	protected Button addPushButton(Composite parent, String key, SelectionListener listener) {
		// The button text is the bundle entry for "<key>.label".
		return addPushButton(parent, key, getResourceLabelString(key), listener);
	}

	protected Button addPushButton(Composite parent, String key, String labelText, SelectionListener listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(labelText);
		layout(button, GridData.HORIZONTAL_ALIGN_FILL);
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		putControl(key, button);
		return button;
	}

	/** A group spanning its parent's grid, laid out in two columns. */
	protected Group addGroup(Composite parent, String key) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(getResourceLabelString(key));
		group.setLayout(new GridLayout(2, false));
		layout(group, GridData.FILL_HORIZONTAL);
		// The group spans every column only when the parent uses a GridLayout; otherwise it keeps
		// a span of one.
		if (parent.getLayout() instanceof GridLayout) {
			setHorizontalSpan(group, ((GridLayout) parent.getLayout()).numColumns);
		}
		putControl(key, group);
		return group;
	}

	protected void addEmptyCells(Composite parent, int[] spans) {
		// One empty label per array entry, each spanning that many columns: {1, 2} adds a
		// one-column filler and a two-column filler.
		for (int span : spans) {
			Label filler = new Label(parent, SWT.NONE);
			layout(filler, GridData.HORIZONTAL_ALIGN_BEGINNING);
			setHorizontalSpan(filler, span);
		}
	}

	/** Revalidates the page whenever the text changes. */
	protected void addControlModifyListener(Text text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Re-validates on every keystroke, so pageValid should be cheap.
				setPageComplete(pageValid());
			}
		});
	}

	/** The radio of radioKey enables the text of textKey, its label and its browse button. */
	protected void addBrowseGroupRadioListener(String radioKey, String textKey, String browseButtonKey) {
		Button radio = getButtonControl(radioKey);
		radio.addSelectionListener(new BrowseGroupRadioListener(this, radioKey, textKey, browseButtonKey));
		// Selecting or deselecting the radio also re-validates the page.
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(pageValid());
			}
		});
	}

	// ----- browsing ------------------------------------------------------------

	protected String dirDialogHandler(String message, String path) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(message);
		dialog.setFilterPath(path);
		// Null when the user cancels.
		return dialog.open();
	}

	protected String fileDialogHandler(String title, String path, String[] filters) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(title);
		// path must not be null; new File(null) throws.
		File file = new File(path);
		// A file path starts the dialog in its parent folder: "/a/b.txt" starts in "/a".
		dialog.setFilterPath(file.isDirectory() ? path : file.getParent());
		// Without filters the dialog keeps its default extensions.
		if (filters != null && filters.length > 0) {
			dialog.setFilterExtensions(filters);
		}
		return dialog.open();
	}

	protected SelectionAdapter getDirBrowseSelectionAdapter(final String message, final Text control) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Browsing starts at the field's current text, and a cancelled dialog leaves the
				// field unchanged.
				String path = dirDialogHandler(message, control.getText());
				if (path != null) {
					control.setText(path);
				}
			}
		};
	}

	protected String getWorkspacePath() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}

	protected boolean pathExists(String path) {
		// Blank or null paths are false; surrounding spaces are trimmed before the check, so "
		// /tmp " checks "/tmp".
		return path != null && path.trim().length() > 0 && new File(path.trim()).exists();
	}

	// ----- grid data -------------------------------------------------------------

	private GridData gridData(Control control) {
		// Layout data that is not a GridData, null included, is replaced by a fresh GridData, and
		// the setters below then share it.
		if (!(control.getLayoutData() instanceof GridData)) {
			control.setLayoutData(new GridData());
		}
		return (GridData) control.getLayoutData();
	}

	protected void setHorizontalSpan(Control control, int span) {
		gridData(control).horizontalSpan = span;
	}

	protected void setVerticalSpan(Control control, int span) {
		gridData(control).verticalSpan = span;
	}

	protected void setHorizontalAlignment(Control control, int alignment) {
		gridData(control).horizontalAlignment = alignment;
	}

	protected void setVerticalAlignment(Control control, int alignment) {
		gridData(control).verticalAlignment = alignment;
	}

	protected void setGrabExcessHorizontalSpace(Control control) {
		gridData(control).grabExcessHorizontalSpace = true;
	}

	protected void setHeightHint(Control control, int hint) {
		gridData(control).heightHint = hint;
	}

	protected void setWidthHint(Control control, int hint) {
		gridData(control).widthHint = hint;
	}
}
