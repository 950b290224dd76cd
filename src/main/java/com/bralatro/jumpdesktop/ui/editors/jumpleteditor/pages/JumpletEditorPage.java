/*
 * Builds a form editor page for a jumplet model. It shows read-only author, company, version and
 * revision fields, editable name, synopsis, tags and description fields, and an on-by-default
 * checkbox, plus an optional rating and voting section. createFormContent builds a single-column
 * form from the overview section and, only if setShowVotingSection(true) was called first, the
 * voting section. Each text edit or checkbox toggle only marks the owning JumpletEditor dirty; the
 * model changes when setToModel copies the trimmed field values into it. Votes go through the
 * editor's doVoteJumplet, and the shown average is then re-read from the model. The page casts its
 * editor to JumpletEditor wherever it needs it.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;

import java.math.BigDecimal;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class JumpletEditorPage extends FormPage implements IJumpCommonUIMainConstants, ModifyListener, SelectionListener {

    /**
     * Page ID constant
     */
    public static final String PAGE_ID = "jumpleteditor";
    
    /**
     * The widget fields stay null until createOverViewSection runs, so setToModel must not be
     * called before the form content exists.
     */
    private Text textName;
	private Text textSynopsis;
	private Text textTags;
    private Text textDescription;
	/**
	 * Exists only when the voting section was built; doVote rewrites it after each vote.
	 */
	private Label rankingValue;
	private Button newVersionCheck;
	private Button jumpletEnabled;
    
    /**
     * Image owned by this page: refreshRepoStatus replaces it with an overlaid copy, and finalize
     * disposes whatever is left.
     */
    private Image repoIcon;
    
    /**
     * Read only in createFormContent, so changing it after the form is built has no effect.
     */
    private boolean _showVotingSection;
    
    private IJumpletModel jumpletModel;
    
    private Label jumpletRepoStatusLabel;
    private Label repoIconLabel;


    /**
     * Constructor.
     *
     * @param editor The Jumplet editor
     * @param editorPageName The editor page name (at the bottom of the editor)
     * @param jumpletModel The Jumplet model
     *
     */
    public JumpletEditorPage(FormEditor editor, String editorPageName, IJumpletModel jumpletModel) {
        super(editor, PAGE_ID, editorPageName);
        this.jumpletModel = jumpletModel;
        this.textName = null;
        this.textSynopsis = null;
        this.textTags = null;
        this.textDescription = null;
        this.rankingValue = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.WorkbenchPart#getTitleImage()
     */
    public Image getTitleImage() {
        // The page tab shows a fixed icon whatever the jumplet's state.
        return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/device.gif");
    }

    /**
     * Fills a two-column grid, so each label is followed by its value widget in the same row. The
     * order of creation decides the row layout.
     */
    private void createOverViewSection(IManagedForm mform) {
        String title = JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "generalInformation.section.title");
        String description = JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "generalInformation.section.description");
        Composite client = createSection(mform, title, description, 2);
        FormToolkit toolkit = mform.getToolkit();

        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "author.label"));
        // Read-only Text widgets given the section's background look like plain values, yet their
        // text can still be selected.
        Text textAuthor  = new Text (client, SWT.READ_ONLY);
        textAuthor.setText(this.jumpletModel.getAuthor());
        textAuthor.setBackground(client.getBackground());
        textAuthor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "company.label"));
        Text textCompany  = new Text (client, SWT.READ_ONLY);
        textCompany.setText(this.jumpletModel.getCompany());
        textCompany.setBackground(client.getBackground());
        textCompany.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "version.label"));
        Text textVersion  = new Text (client, SWT.READ_ONLY);
        textVersion.setText(this.jumpletModel.getVersion());
        textVersion.setBackground(client.getBackground());
        textVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "revsion.label"));
        Text textRevision  = new Text (client, SWT.READ_ONLY);
        textRevision.setText(this.jumpletModel.getRevision());
        textRevision.setBackground(client.getBackground());
        textRevision.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "name.label"));
        this.textName = toolkit.createText(client, this.jumpletModel.getName(), SWT.BORDER);
        this.textName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.textName.addModifyListener(this);
        // Name and synopsis are limited to 64 characters and tags to 256; the modify listener
        // marks the editor dirty on every keystroke.
        this.textName.setTextLimit(64);

        String synopsisToolTip = JumpDesktopUIPlugin.getResourceString(this.getClass(), "synopsis.tooltip.message");
        Label labelSynopsis = toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "synopsis.label"));
        labelSynopsis.setToolTipText(synopsisToolTip);

        this.textSynopsis = toolkit.createText(client, this.jumpletModel.getSynopsis(), SWT.BORDER);
        this.textSynopsis.setTextLimit(64);
        this.textSynopsis.setToolTipText(synopsisToolTip);
        this.textSynopsis.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.textSynopsis.addModifyListener(this);
        
        String tagToolTip = JumpDesktopUIPlugin.getResourceString(this.getClass(), "tag.tooltip.message");
        Label labelTags = toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "tags.label"));
        labelTags.setToolTipText(tagToolTip);

        this.textTags = toolkit.createText(client, this.jumpletModel.getTags(), SWT.BORDER);
        this.textTags.setTextLimit(256);
        this.textTags.setToolTipText(tagToolTip);
        this.textTags.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.textTags.addModifyListener(this);

        String onByDefaultToolTip = JumpDesktopUIPlugin.getResourceString(this.getClass(), "onbydefault.tooltip.message");
        Label onByDefaultLabel = new Label(client, SWT.SHADOW_IN);
        onByDefaultLabel.setText(JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "defaultOn.label"));
        onByDefaultLabel.setToolTipText(onByDefaultToolTip);

        // The checkbox has no text of its own; the label created just before it sits in the left
        // cell of the same row.
        this.jumpletEnabled = toolkit.createButton(client, null, SWT.CHECK);
        this.jumpletEnabled.setSelection(this.jumpletModel.getTurnOnByDefault());
        this.jumpletEnabled.setToolTipText(onByDefaultToolTip);
        this.jumpletEnabled.addSelectionListener(this);

        toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "description.label"));

        this.textDescription = toolkit.createText(client, this.jumpletModel.getDescription(),
            SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData descGd = new GridData(GridData.FILL_HORIZONTAL);
        descGd.heightHint = 100;
        descGd.widthHint = 100;
        // The description takes two grid rows and asks for about 100 pixels of height, with a
        // 5000-character limit set below.
        descGd.verticalSpan = 2;
        this.textDescription.setLayoutData(descGd);
        this.textDescription.addModifyListener(this);
        this.textDescription.setTextLimit(5000);

        
        ContextHelpManager.setContextHelp(mform.getForm(), this);
        ContextHelpManager.addDynamicHelpAction(mform, this.getClass());
    }

    /**
     * Does nothing unless both status widgets exist. The status precedence is new, then changed,
     * then up to date, so a model that is both new and changed shows as new. The new state also
     * disables the new-version checkbox.
     */
    public void refreshRepoStatus() {
        if (this.jumpletRepoStatusLabel != null && this.repoIconLabel != null) {
            this.repoIcon = JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/check_in.gif");
            String overLay = "/icons-cache/repo/overlay_repo_ok.gif";
            String jumpletRepoStatus = JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "jumpletUpToDate.mesage");
            this.newVersionCheck.setEnabled(true);
            if (jumpletModel.isNew()) {
                overLay = "/icons-cache/repo/overlay_repo_new.gif";
                jumpletRepoStatus = JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "jumpletNew.message");
                this.newVersionCheck.setEnabled(false);
            }
            else if (jumpletModel.isChanged()) {
                overLay = "/icons-cache/repo/overlay_repo_changed.gif";
                jumpletRepoStatus = JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "jumpletChanged.message");
            }
            if (this.repoIcon != null) {
                repoIcon.dispose();
            }
            // The overlay call's result becomes the page's repo icon; finalize later disposes that
            // image.
            this.repoIcon = JumpCommonUIMainImageUtils.addBottomRightOverlay(this.repoIcon, overLay, JumpletEditorPage.class);
            this.jumpletRepoStatusLabel.setText(jumpletRepoStatus);
            this.repoIconLabel.setImage(repoIcon);
        }
    }

    /**
     * Lays out a two-column row with the average rating and a three-column row with the
     * explanation, the vote label, the spinner and the submit button.
     */
    private void createRatingVotingSection(final IManagedForm mform) {
        String title = new String(JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.sectiontitle"));
        String description = new String(JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.sectiondescription"));
        final Composite client = createSection(mform, title, description, 2);
        final FormToolkit toolkit = mform.getToolkit();

        // Create composite for ranking and set its layout
        Composite ratingComposite = toolkit.createComposite(client);
        GridLayout layout2 = new GridLayout(2, false);
        layout2.marginHeight = 0;
        layout2.marginWidth = 0;
        ratingComposite.setLayout(layout2);
        ratingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Create the average rating label and rating number
        toolkit.createLabel(ratingComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.averagerating"));
        this.rankingValue = toolkit.createLabel(ratingComposite, getJumpletRating(this.jumpletModel.getRanking()));
        // The average is shown in the bold default JFace font, formatted to two decimals by
        // getJumpletRating.
        this.rankingValue.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Create composite for vote and set its layout
        Composite voteComposite = toolkit.createComposite(client);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        voteComposite.setLayout(layout);
        voteComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Create the label explaining the rating to the user
        Label labelExplanation = toolkit.createLabel(voteComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.message"));
        GridData lgd = new GridData(GridData.FILL_HORIZONTAL);
        lgd.horizontalSpan = 3;
        labelExplanation.setLayoutData(lgd);

        // Create the spinner to input a vote and label identifying the spinner
        toolkit.createLabel(voteComposite, JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.yourvote"));
        final Spinner voteSpinner = new Spinner(voteComposite, SWT.BORDER);
        // Arguments are selection, minimum, maximum, digits, increment and page increment, so
        // votes are whole numbers from 1 to 10.
        voteSpinner.setValues(0, 1, 10, 0, 1, 10);
        voteSpinner.pack();

        // Create the submit button to submit vote
        Button submitVote = toolkit.createButton(voteComposite, JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "submit.button.label"), SWT.PUSH);
        submitVote.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The spinner's current value is read at click time, and the section's shell
                // parents any information dialog.
                doVote(voteSpinner.getSelection(), client.getShell());
            }
        });
    }
    
    /**
     * Rounds half-up to two decimals; for example "7.456" becomes "7.46" and "8" becomes "8.00". A
     * non-numeric ranking makes the BigDecimal constructor throw NumberFormatException.
     */
    protected String getJumpletRating(String ranking) {
        BigDecimal rating = new BigDecimal(ranking).setScale(2, BigDecimal.ROUND_HALF_UP);
        return rating.toString();
    }
    
    private void doVote(int newVote, Shell shell) {
        // A jumplet that has never been committed cannot be voted on, so the user is told and
        // nothing is sent.
        if (this.jumpletModel.isNew()) {
            MessageDialog.openInformation(
                shell,
                JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.title"), 
                JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.idmissing.message"));
            
            return;
        }
        else {
            ((JumpletEditor)getEditor()).doVoteJumplet(newVote);
            // Re-reads the ranking from the model after the editor handles the vote, so the label
            // shows whatever average the model now reports.
            this.rankingValue.setText(getJumpletRating(this.jumpletModel.getRanking()));
        }
    }

    /**
     * Creates a titled section with a description under the form body and gives it a client
     * composite with the requested number of grid columns. The caller fills and returns that
     * composite, not the section.
     */
    private Composite createSection(IManagedForm mform, String title, String desc, int numColumns) {
        ScrolledForm form = mform.getForm();
        FormToolkit toolkit = mform.getToolkit();
        Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
        section.setText(title);
        section.setDescription(desc);
        Composite client = toolkit.createComposite(section);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        layout.numColumns = numColumns;
        client.setLayout(layout);
        section.setClient(client);

        return client;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.
     * IManagedForm)
     */
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);

        ScrolledForm form = managedForm.getForm();
        form.setText(JumpDesktopUIPlugin.getResourceString(JumpletEditorPage.class, "form.title"));

        // Minimum and maximum are both one column, so the sections always stack vertically
        // whatever the editor width.
        ColumnLayout layout = new ColumnLayout();
        layout.topMargin = 0;
        layout.bottomMargin = 5;
        layout.leftMargin = 10;
        layout.rightMargin = 10;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        layout.maxNumColumns = 1;
        layout.minNumColumns = 1;
        form.getBody().setLayout(layout);

        createOverViewSection(managedForm);
        
        if (this._showVotingSection) {
            createRatingVotingSection(managedForm);
        }
        
        reset(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.forms.editor.FormPage#dispose()
     */
    public void dispose() {
        super.dispose();
    }

    /**
     * Requires the form content to exist. Stateful-by-default is always written as false, and the
     * repo status is refreshed afterwards from the updated model.
     */
    public void setToModel() {
        this.jumpletModel.updateName(this.textName.getText().trim());
        this.jumpletModel.updateSynopsis(this.textSynopsis.getText().trim());
        this.jumpletModel.updateTags(this.textTags.getText().trim());
        this.jumpletModel.updateDescription(this.textDescription.getText().trim());
        this.jumpletModel.updateTurnOnByDefault(this.jumpletEnabled.getSelection());
        this.jumpletModel.updateStatefulByDefault(false);
        this.refreshRepoStatus();
    }

    public void doDelete(boolean ask) {

    }

    public void doSelectAll() {

    }

    public void reset(boolean markDirty) {
        // Returns at once when the form content has not been created yet.
        if (getManagedForm() == null) {
            return;
        }


    }

    public JumpletEditor getJumpletEditor() {
        return ((JumpletEditor) this.getEditor());
    }

    /**
     * Any text change only flags the editor dirty; the model itself is updated later, in
     * setToModel.
     */
    public void modifyText(ModifyEvent event) {
        ((JumpletEditor) this.getEditor()).forceDirty(true);
    }

    public void widgetDefaultSelected(SelectionEvent event) {
    }

    /**
     * Disposes the repo status image when the page object is finalized; the finally block makes
     * sure the superclass finalizer runs even if disposal throws.
     */
    protected void finalize() throws Throwable {
        try {
            if (this.repoIcon != null) {
                this.repoIcon.dispose();
            }
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Toggling the on-by-default checkbox marks the editor dirty, just as text edits do.
     */
    public void widgetSelected(SelectionEvent event) {
        ((JumpletEditor) this.getEditor()).forceDirty(true);
    }

	public boolean isShowVotingSection() {
		return _showVotingSection;
	}

	/**
	 * Must be called before createFormContent runs, because the flag is read only while the form
	 * is built.
	 */
	public void setShowVotingSection(boolean showVotingSection) {
		this._showVotingSection = showVotingSection;
	}
}
