/*
 * Supplies a base for wizard pages that build SWT grid-layout controls and keep the page's
 * messages and completion state in step with validation. The page registers itself as both modify
 * and selection listener, so any edit or selection it is attached to reruns checkValidity. On
 * first display, setVisible defers work to the UI thread: it fetches data until fetchData
 * succeeds, sets focus, then validates. Subclasses override getInvalidMessage, getValidMessage,
 * fetchData and setInitialFocus. A non-empty disabled message both disables the created input
 * widgets and keeps the page incomplete.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import com.bralatro.eclipse.core.util.StringUtils;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractWizardPage extends WizardPage implements ModifyListener, SelectionListener {
    protected IDialogSettings _settings;
    protected int _textFieldLimit;
    protected int _textAreaLimit;
    protected boolean _isLastPage;
    protected boolean _isDataFetched;
    protected String _disabledMessage;

    public AbstractWizardPage(String id, IDialogSettings settings, int textFieldLimit) {
        this(id, settings, textFieldLimit, null);
    }

    public AbstractWizardPage(String id, IDialogSettings settings, int textFieldLimit, String disabledMessage) {
        super(id);
        this._settings = settings;
        this._textFieldLimit = textFieldLimit;
        // The text-area limit is a fixed product and is not taken from any constructor argument;
        // only the single-line limit is configurable.
        this._textAreaLimit = 85*8*1700;
        // Every page starts incomplete and becomes complete only once checkValidity finds no
        // invalid message.
        setPageComplete(false);
        this._disabledMessage = disabledMessage;
    }
    
    public void setIsLastPage(boolean isLastPage) {
        this._isLastPage = isLastPage;
    }
    
    public boolean isLastPage() {
        return _isLastPage;
    }
    
    /**
     * Next is offered only when the page is complete and has not been flagged as the last one
     * through setIsLastPage.
     */
    public boolean canFlipToNextPage() {
        if(isPageComplete() && !isLastPage())
            return true;
        return false;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible) {
            // Deferred with asyncExec so fetching, focusing and validation run after the page has
            // been made visible rather than inside setVisible.
            getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // fetchData is retried on each showing until it returns true; after that,
                    // later showings skip it.
                    if(!_isDataFetched)  
                        _isDataFetched = fetchData();
                    setInitialFocus();
                    // Errors are shown on display if fetching failed or the subclass asks for it;
                    // otherwise an invalid page stays incomplete but only shows its valid message
                    // until the user edits something.
                    checkValidity(!_isDataFetched || shouldDisplayInitialInvalidMessage());
                }
            });
            
        }
    }

    /**
     * Each user edit or selection validates with error display on, unlike the quieter initial
     * check in setVisible.
     */
    public void modifyText(ModifyEvent e) {
        checkValidity(true);
    }

    public void widgetSelected(SelectionEvent e) {
        checkValidity(true);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        checkValidity(true);
    }
    
    public void harvest(Object struct) {
    }

    protected Composite constructStandardControl(Composite parent) {
        return constructStandardControl(parent, 2);
    }
    
    protected Composite constructStandardControl(Composite parent, int numColumns) {
        Composite control = new Composite(parent, SWT.NULL);
        // Fills and grabs space in both directions; margins are zeroed so the nested grid lines up
        // with its parent's edges.
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        control.setLayoutData(data);
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        control.setLayout(layout);
        control.setFont(parent.getFont());
        return control;
    }

    protected boolean fetchData() {
        return true;
    }

    protected void setInitialFocus() {
    }

    protected String getValidMessage() {
        return null;
    }

    protected boolean isEnabled() {
        return StringUtils.isEmpty(_disabledMessage);
    }

    protected String getDisabledMessage() {
        return _disabledMessage;
    }
    
    /**
     * With no disabled message this returns null, which checkValidity treats as valid; subclasses
     * override it to add their own checks.
     */
    protected String getInvalidMessage() {
        if(!StringUtils.isEmpty(_disabledMessage)) {
            return _disabledMessage;
        }
        return null;
    }

    protected boolean shouldDisplayInitialInvalidMessage() {
        return !StringUtils.isEmpty(_disabledMessage);
    }

    /**
     * A null message marks the page complete; any non-null one, even empty, marks it incomplete.
     * An empty message, or any message while displayErrorMessage is false, clears the error line
     * and shows the valid message instead.
     */
    protected void checkValidity(boolean displayErrorMessage) {
        String errorMessage = getInvalidMessage();
        if(errorMessage != null) {
            if(!StringUtils.isEmpty(errorMessage) && displayErrorMessage)
                setErrorMessage(errorMessage);
            else {
                setErrorMessage(null);
                setMessage(getValidMessage());
            }
            setPageComplete(false);
        } else {
            resetMessage();
            setPageComplete(true);
        }
    }
    
    protected void resetMessage() {
        setErrorMessage(null);
        setMessage(getValidMessage());
    }

    protected void addVerticalSpace(Composite parent) {
        // An empty label spanning two columns, so one full grid row of blank space.
        Label l = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        l.setLayoutData(gd);
    }

    protected Button addCheckbox(Composite parent, String label) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        button.setLayoutData(data);
        return button;
    }

    protected Text addTextArea(Composite parent, String label, int height, String toolTip) {
        return addTextArea(parent, label, _textAreaLimit, height, toolTip);
    }

    protected Text addTextArea(Composite parent, String label, int limit, int height, String toolTip) {
        // The label is top-aligned so it stays beside the first line of a tall text area.
        Label labelControl = addLabel(parent, label, GridData.FILL, toolTip);
        GridData gridData = (GridData) labelControl.getLayoutData();
        gridData.verticalAlignment = GridData.BEGINNING;
        
        // Only areas taller than 18 get a vertical scroll bar.
        int scrollBar = (height > 18 ? SWT.V_SCROLL : 0);
        Text field = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | scrollBar);
        field.setToolTipText(toolTip);
        field.setTextLimit(limit);
        field.setEnabled(isEnabled());
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = 64;
        if(height > 0) {
            // small areas take the height of the field's first font
            if(height <= 18) {
                for (FontData fd : field.getFont().getFontData()) {
                    height = Math.round(fd.height);
                    break;
                }
            }
            data.heightHint = height;
        } else  {
            data.verticalAlignment = GridData.FILL;
            data.grabExcessVerticalSpace = true;
        }
        field.setLayoutData(data);
        return field;
    }

    protected Text addTextArea(Composite parent, int height, String toolTip) {
        int scrollBar = (height > 18 ? SWT.V_SCROLL : 0);
        // This unlabeled form adds a horizontal scroll bar and no wrapping, and it keeps the
        // requested height as given.
        Text field = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | scrollBar);
        field.setToolTipText(toolTip);
        field.setTextLimit(_textAreaLimit);
        field.setEnabled(isEnabled());
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = 64;
        if(height > 0) {
            data.heightHint = height;
        } else  {
            data.verticalAlignment = GridData.FILL;
            data.grabExcessVerticalSpace = true;
        }
        field.setLayoutData(data);
        return field;
    }

    protected Text addTextField(Composite parent, String label, boolean focus, String toolTip) {
        return addTextField(parent, label, focus, _textFieldLimit, toolTip);
    }
    
    protected Text addTextField(Composite parent, String label, boolean focus, int limit, String toolTip) {
        addLabel(parent, label, GridData.FILL, toolTip);
        return addTextField(parent, limit, focus, GridData.FILL, toolTip);
    }

    protected Text addTextField(Composite parent, int limit, boolean focus, int align, String toolTip) {
        return addTextField(parent, limit, focus, GridData.FILL, toolTip, SWT.SINGLE);
    }

    protected Text addTextField(Composite parent, int limit, boolean focus, int align, String toolTip, int style) {
        Text field = new Text(parent, SWT.BORDER | style);
        field.setTextLimit(limit);
        field.setEnabled(isEnabled());
        field.setToolTipText(toolTip);
        GridData data = new GridData();
        data.horizontalAlignment = align;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = 64;
        field.setLayoutData(data);
        // Focus is requested here, during construction; setVisible later calls setInitialFocus.
        if(focus)
            field.setFocus();
        return field;
    }

    protected Label addLabel(Composite parent, String text, int align, String toolTip) {
        return addLabel(parent, text, align, 1, toolTip);
    }

    protected Label addLabel(Composite parent, String text, int align, int colSpan, String toolTip) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        label.setToolTipText(toolTip);
        GridData data = new GridData();
        data.horizontalAlignment = align;
        data.horizontalSpan = colSpan;
        label.setLayoutData(data);
        label.setFont(parent.getFont());
        return label;
    }
    
    protected Combo addComboField(Composite parent, String label, String toolTip) {
        addLabel(parent, label, GridData.FILL, toolTip);
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setEnabled(isEnabled());
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        combo.setLayoutData(data);
        return combo;
    }

    protected Label addMessage(Composite parent, String msg, String toolTip) {
        // The empty label occupies the first column so the message lines up under the input fields
        // in the second column of a two-column grid.
        addLabel(parent, "", GridData.FILL, toolTip);
        return addLabel(parent, msg, GridData.FILL, toolTip);
    }
    
    protected Composite addNote(Font font, Composite composite, String title, String message) {
        Composite messageComposite = new Composite(composite, SWT.NONE);

        GridLayout messageLayout = new GridLayout();
        messageLayout.numColumns = 2;
        messageLayout.marginWidth = 0;
        messageLayout.marginHeight = 0;
        messageComposite.setLayout(messageLayout);
        messageComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        messageComposite.setFont(font);

        // The title uses the banner font; the message below uses the supplied font and wraps.
        Label noteLabel = new Label(messageComposite, SWT.BEGINNING);
        noteLabel.setText(title);
        noteLabel.setFont(JFaceResources.getBannerFont());
        noteLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Label messageLabel = new Label(messageComposite, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setFont(font);
        GridData gd = new GridData();
        // The two-column span is applied to the whole note composite, replacing the fill data set
        // above.
        gd.horizontalSpan = 2;
        messageComposite.setLayoutData(gd);
        return messageComposite;
    }

    protected String textFieldTruncate(String src) {
        return StringUtils.truncate(src, _textFieldLimit);
    }

    protected boolean filenameFieldOk(Text field, boolean optional) {
        String text = field.getText();
        int count = text.length();
        // An empty field counts as valid only when the field is optional.
        if(count == 0)
            return optional;
        
        return StringUtils.isJavaIdentifier(text);
    }
    
    protected boolean textFieldOk(Text field, boolean optional) {
        String text = field.getText();
        int count = text.length();
        if(count == 0)
            return optional;
        
        // Accepts only word characters: letters, digits and underscore, so "my_name1" passes and
        // "my-name" fails.
        return text.matches("\\w*");
    }
}
