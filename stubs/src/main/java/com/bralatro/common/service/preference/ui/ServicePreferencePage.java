/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference): the
 * services preference page that the plug-in's preferences check names
 * (com.bralatro.jumpdesktop.ui.preferences.jumpServicesPreferencePage). It edits the service settings and
 * fires the login and change-password events that the plug-in's startup listens for. */
package com.bralatro.common.service.preference.ui;

import com.bralatro.common.service.preference.ServicePreferencePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ServicePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private static final String[][] FIELDS = { { ServicePreferencePlugin.PREF_SERVICE_URL, "Service URL (local folder):" },
			{ ServicePreferencePlugin.PREF_USERNAME, "User name:" }, { ServicePreferencePlugin.PREF_ORGANIZATION, "Organization:" } };

	private final Text[] _texts = new Text[FIELDS.length];

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		ServicePreferencePlugin plugin = ServicePreferencePlugin.getDefault();
		for (int i = 0; i < FIELDS.length; i++) {
			new Label(composite, SWT.NONE).setText(FIELDS[i][1]);
			_texts[i] = new Text(composite, SWT.BORDER);
			_texts[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_texts[i].setText(plugin.getPluginPreferences().getString(FIELDS[i][0]));
		}
		Button login = new Button(composite, SWT.PUSH);
		login.setText("Sign In...");
		login.addListener(SWT.Selection, e -> {
			performOk();
			plugin.fireLoginEvent();
		});
		Button password = new Button(composite, SWT.PUSH);
		password.setText("Change Password...");
		password.addListener(SWT.Selection, e -> plugin.fireChangePasswordEvent());
		return composite;
	}

	public boolean performOk() {
		for (int i = 0; i < FIELDS.length; i++) {
			ServicePreferencePlugin.getDefault().setPreference(FIELDS[i][0], _texts[i].getText().trim());
		}
		return true;
	}
}
