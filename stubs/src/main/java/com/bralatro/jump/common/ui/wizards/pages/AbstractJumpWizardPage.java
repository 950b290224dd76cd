/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.wizards.pages): base of
 * the Jump wizard pages. Keeps the page's controls by key (a field's label under getLabelKey(key))
 * so they can be found and enabled by key, and offers the radio listener of "browse" groups. */
package com.bralatro.jump.common.ui.wizards.pages;

import com.bralatro.eclipse.ui.wizard.AbstractWizardPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractJumpWizardPage extends AbstractWizardPage {
	private final Map<String, Control> _controls = new HashMap<String, Control>();

	protected AbstractJumpWizardPage(String pageName) {
		super(pageName);
	}

	protected AbstractJumpWizardPage(String pageName, String title, ImageDescriptor image) {
		super(pageName, title, image);
	}

	public void putControl(String key, Control control) {
		_controls.put(key, control);
	}

	public Control getControl(String key) {
		return _controls.get(key);
	}

	public Button getButtonControl(String key) {
		return (Button) getControl(key);
	}

	public Text getTextControl(String key) {
		return (Text) getControl(key);
	}

	public Label getLabelControl(String key) {
		return (Label) getControl(key);
	}

	public Combo getComboControl(String key) {
		return (Combo) getControl(key);
	}

	/** The key under which the label of the field key is kept. */
	public String getLabelKey(String key) {
		return key + ".label";
	}

	public void enableControl(String key, boolean enabled) {
		enableControl(key, enabled, false);
	}

	/** Enables the control of key if there is one; clearWhenDisabled empties a disabled text or combo. */
	public void enableControl(String key, boolean enabled, boolean clearWhenDisabled) {
		Control control = getControl(key);
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setEnabled(enabled);
		if (!enabled && clearWhenDisabled) {
			if (control instanceof Text) {
				((Text) control).setText("");
			}
			else if (control instanceof Combo) {
				((Combo) control).setText("");
			}
		}
	}

	/**
	 * Put on a radio button of a browse group: the group's text field (with its label) and browse
	 * button are enabled while the radio is selected.
	 */
	public static class BrowseGroupRadioListener extends SelectionAdapter {
		private final AbstractJumpWizardPage _page;
		private final String _radioKey;
		private final String _textKey;
		private final String _browseButtonKey;

		public BrowseGroupRadioListener(AbstractJumpWizardPage page, String radioKey, String textKey,
				String browseButtonKey) {
			_page = page;
			_radioKey = radioKey;
			_textKey = textKey;
			_browseButtonKey = browseButtonKey;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button radio = _page.getButtonControl(_radioKey);
			boolean enable = radio != null && radio.getSelection();
			_page.enableControl(_textKey, enable, false);
			_page.enableControl(_page.getLabelKey(_textKey), enable, false);
			if (_browseButtonKey != null) {
				_page.enableControl(_browseButtonKey, enable, false);
			}
		}
	}
}
