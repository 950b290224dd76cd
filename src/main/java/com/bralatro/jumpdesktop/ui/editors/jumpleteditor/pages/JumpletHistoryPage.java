/*
 * Shows a jumplet's version history in one table and the revisions of the selected version in a
 * second table, with a read-only text box for the selected revision's message. createFormContent
 * builds both sections, then selects the first version and first revision so the page opens filled
 * in. Selecting a version clears the revision table and refills it from the model. Each revision
 * row carries a hyperlink whose click asks the owning JumpletEditor to check out that revision.
 * The two table fields are null until their sections are built, so the update methods must not run
 * before createFormContent has created both tables.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.solviza.jump.doc.jumplet.cache.xml.RevisionDocument.Revision;
import com.solviza.jump.doc.jumplet.cache.xml.VersionDocument;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Editor page showing the version history of a jumplet and the revisions
 * of the selected version.
 */
public class JumpletHistoryPage extends FormPage 
implements IJumpCommonUIMainConstants {

	// The ID of this page for the PageBook
	public static final String PAGE_ID = "jumplethistory";
	/**
	 * Source of the version list, of each version's revisions, and of version lookups by id.
	 */
	private IJumpletModel jumpletModel;
	private static final int REVISION_TABLE_HIGHT = 300;
	private Table revisionTable;
	private Table versionTable;

	/**
	 * Header texts for the six revision columns; the index of each entry is the column index used
	 * by showRevisionHistory, where column 4 is the message and column 5 holds the download link.
	 */
	private String[] revisionTitles = {
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revision.column.label" ),
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revisionDate.column.label" ),
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revisionAuthor.column.label" ),
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revisionCompany.column.label" ),
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revisionMessage.column.label" ),
			JumpDesktopUIPlugin.getResourceString(
					JumpletHistoryPage.class, "revisionLink.column.label" )
	};
	/**
	 * Shows the message of the selected revision; created by createRevisionComments under the
	 * revision table.
	 */
	private Text revisionComments;


	/**
	 * Creates the history page.
	 * 
	 * @param editor
	 * @param jumpletModel
	 *            The jumplet whose history is shown.
	 */
	public JumpletHistoryPage( final FormEditor editor, IJumpletModel jumpletModel) {

		// The page id passed here is how the editor tells this page apart from its other pages.
		super( editor, PAGE_ID,
				JumpDesktopUIPlugin.getResourceString(
						JumpletHistoryPage.class, "partTitle" ));

		this.jumpletModel = jumpletModel;
		revisionTable = null;
		versionTable = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#getTitleImage()
	 */
	@Override
	public Image getTitleImage() {
		return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/device.gif");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createFormContent(final IManagedForm managedForm) {

		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();

		// set the title
		form.setText(JumpDesktopUIPlugin.getResourceString(this, "title"));

		// create the sections
		FormToolkit toolkit = managedForm.getToolkit();

		// A single column, since min and max are both 1, stacks the version section above the
		// revision section.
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

		createVersionOverviewSection(managedForm,toolkit);

		// Create the Revision History Section
		createRevisionHistorySection(managedForm, toolkit);

		// The first selection runs only after both sections exist, because the update fills
		// revisionTable, which is created by the second section.
		if(versionTable.getItemCount()>0) {
			versionTable.select(0);
			// Passing true makes the update use row 0 directly instead of reading the selection
			// index.
			updateRevisionHistoryAndCommentText(versionTable,true);
		}


		// The revision table is non-empty only if the first version had revisions, so this picks
		// the first revision and shows its message.
		if(revisionTable.getItemCount()>0) {
			revisionTable.select(0);
			updateRevisionCommentText(revisionTable.getSelectionIndex());
		}

		// false = not dirty
		reset( false );

		ContextHelpManager.setContextHelp(managedForm.getForm(), this);
		ContextHelpManager.addDynamicHelpAction(managedForm,this.getClass());
	}

	/**
	 * This method creates the "version Overview" section.
	 * 
	 * @param mform
	 * @param toolkit
	 */
	protected void createVersionOverviewSection(final IManagedForm mform,
			final FormToolkit toolkit) {

		// create the Overview Section
		Composite section = createSection(mform, JumpDesktopUIPlugin.getResourceString(
				getClass(), "version.title"), JumpDesktopUIPlugin.getResourceString(getClass(), "version.description"),
				1);

		TableWrapData td = new TableWrapData( 128 );
		section.setLayoutData( td );

		//		Create the version table
		Table table = toolkit
				.createTable(section,SWT.FULL_SELECTION|SWT.MULTI);
		table.setLinesVisible(false);
		table.setHeaderVisible(true);


		// The order of these titles fixes the column indexes 0 to 3 used when the rows are filled
		// below.
		String[] titles = {
				JumpDesktopUIPlugin.getResourceString(
						JumpletHistoryPage.class, "version.column.label" ),
				JumpDesktopUIPlugin.getResourceString(
						JumpletHistoryPage.class, "versionDate.column.label" ),
				JumpDesktopUIPlugin.getResourceString(
						JumpletHistoryPage.class, "versionAuthor.column.label" ),
				JumpDesktopUIPlugin.getResourceString(
						JumpletHistoryPage.class, "versionCompany.column.label" )
		};

		for (int i=0; i < titles.length; i++)
		{
			TableColumn column = new TableColumn(table, SWT.NULL);
			column.setText(titles[i]);
		}


		// One row per version in the order the model returns them; column 0 keeps the version id
		// that later selection handlers use to look the version up again.
		for (VersionDocument.Version version : jumpletModel
				.getJumpletVersionHistory()) {

			TableItem item = new TableItem(table, SWT.NULL);
			String versionId = version.getVersionId();
			item.setText(0,versionId);
			// A SimpleDateFormat with no pattern uses the default pattern and locale, so the date
			// text varies with the platform settings.
			item.setText(1,new SimpleDateFormat().format(version.getCreated().getTime()).toString());
			item.setText(2, version.getAuthor());
			item.setText(3, version.getCompany());


		}
		// A single click and a double click both reload the revision table for the selected
		// version.
		table.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateRevisionHistoryAndCommentText(table,false);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateRevisionHistoryAndCommentText(table,false);
			}
		});

		// Columns are packed after the rows are added so each width fits its longest cell.
		for (int i=0; i < titles.length; i++)
		{
			table.getColumn(i).pack();
		}


		table.setSize(table.computeSize(SWT.DEFAULT, 200));

		table.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL
				));

		this.versionTable = table;


	}

	/**
	 * Reloads the revision table for the selected version. With firstSelection true the row index
	 * is 0; otherwise it is the table's selection index, which is -1 when nothing is selected and
	 * ends the method with the revision table untouched. With several rows selected the index is
	 * that of the first selected row.
	 */
	private void updateRevisionHistoryAndCommentText(final Table table, boolean firstSelection) {
		int selectionIndex=0;
		if(!firstSelection)
			selectionIndex = table.getSelectionIndex();

		if(selectionIndex<0)
			return;					/*nothing is selected in the table*/

		// The table is cleared before the version lookup, so a version without revisions leaves it
		// empty rather than showing the previous version's rows.
		this.clearRevisionHistoryTable();

		// The version is found again through the model by the id text in column 0 rather than by
		// row position.
		VersionDocument.Version version = jumpletModel
				.getJumpletVersion(table.getItem(selectionIndex).getText(0));

		// Each step of the null and size check guards the next call, so only a version with at
		// least one revision reaches showRevisionHistory.
		if (version.getRevisions()!=null &&
				version.getRevisions().getRevisionList()!=null &&
				version.getRevisions().getRevisionList().size() > 0)
			showRevisionHistory(version.getLocalId(),version.getRevisions()
					.getRevisionList());

	}

	protected void clearRevisionHistoryTable() {

		// The hyperlinks placed by TableEditor are child controls of the table, and removing the
		// items does not remove them, so they are disposed first to keep old links from staying on
		// screen.
		for (Control child : revisionTable.getChildren())
			child.dispose();

		revisionTable.removeAll();
	}

	/**
	 * This method creates the "revision history" section.
	 * 
	 * @param mform
	 * @param toolkit
	 */
	protected void createRevisionHistorySection(final IManagedForm mform,
			final FormToolkit toolkit) {

		// create the Revision History Section
		Composite section = createSection(mform,
				JumpDesktopUIPlugin.getResourceString(getClass(),
						"revision.title"), JumpDesktopUIPlugin
						.getResourceString(getClass(), "revision.description"),
						1);

		TableWrapData td = new TableWrapData( 128 );
		section.setLayoutData( td );


		// V_SCROLL together with the fixed height hint lets long revision lists scroll inside the
		// section.
		revisionTable = toolkit.createTable(section,
				SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.MULTI);
		revisionTable.setLinesVisible(false);
		revisionTable.setHeaderVisible(true);


		for (int i = 0; i < revisionTitles.length; i++) {
			TableColumn column = new TableColumn(revisionTable, SWT.NULL);
			column.setText(revisionTitles[i]);
		}

		GridData tgd = new GridData(GridData.FILL_HORIZONTAL);
		tgd.heightHint = REVISION_TABLE_HIGHT;

		revisionTable.setLayoutData(tgd);


		revisionTable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateRevisionCommentText(revisionTable.getSelectionIndex());
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateRevisionCommentText(revisionTable.getSelectionIndex());
			}
		});

		// The comment text is added to the same section client, so it sits below the revision
		// table.
		createRevisionComments(toolkit, section);
	}

	/**
	 * Builds a titled section with a description under the form body and returns its client
	 * composite, which uses a GridLayout with numColumns columns and no margins; callers put their
	 * controls into that client.
	 */
	private Composite createSection(final IManagedForm mform, String title, String desc,
			int numColumns) {
		ScrolledForm form = mform.getForm();
		FormToolkit toolkit = mform.getToolkit();
		Section section = toolkit.createSection(form.getBody(),
				Section.DESCRIPTION | ExpandableComposite.TITLE_BAR);
		section.setText(title);
		section.setDescription(desc);
		Composite client = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = numColumns;
		client.setLayout(layout);
		section.setClient(client);
		return client;
	}

	protected void createRevisionComments(FormToolkit toolkit,
			Composite sectionClient) {
		toolkit.createLabel(sectionClient, JumpDesktopUIPlugin
				.getResourceString(JumpletHistoryPage.class,
						"footnote.message.label"));

		revisionComments = toolkit.createText(sectionClient, "", SWT.MULTI
				| SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);

		GridData vcGd = new GridData(GridData.FILL_HORIZONTAL);
		vcGd.heightHint = 50;
		vcGd.widthHint = 100;

		vcGd.verticalSpan = 2;

		revisionComments.setLayoutData(vcGd);
	}


	/**
	 * 
	 * Populates the revision table with the given data.
	 */
	private 	void showRevisionHistory(final String localId,
			List<Revision> revisionList) {

		// The toolkit comes from the managed form, so this runs only after createFormContent has
		// been called.
		FormToolkit toolkit = getManagedForm().getToolkit();

		int revisionNum = 0;
		for (final Revision revision : revisionList) {

			TableItem item = new TableItem(revisionTable, SWT.NULL);
			// Revisions are numbered by their position in the list, starting at 0, and not by any
			// id from the document. The third revision gets "2", and that string is what its link
			// passes on to be checked out.
			String revisionId = revisionNum + "";
			item.setText(0,revisionNum+"");
			item.setText(1,new SimpleDateFormat().format(revision.getCreated().getTime()).toString());
			item.setText(2,revision.getAuthor());
			item.setText(3,revision.getCompany());
			try {
				// Messages are URL-decoded for display, so "fixed%20bug+now" becomes "fixed bug
				// now". If UTF-8 is reported unsupported, the raw message is shown instead.
				item.setText(4,URLDecoder.decode(revision.getMessage(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				item.setText(4,revision.getMessage());
			}

			// Each row gets its own TableEditor, which pins a hyperlink control over column 5 of
			// that row.
			TableEditor editor = new TableEditor(revisionTable);
			Hyperlink link = toolkit.createHyperlink(revisionTable, JumpDesktopUIPlugin
					.getResourceString(getClass(), "revision.download"),
					SWT.WRAP);

			// The listener captures localId and this row's revisionId, so each link downloads its
			// own revision.
			link.addListener(SWT.MouseUp, new Listener() {
				public void handleEvent(Event e) {

					downloadRevision(localId,revisionId);

				}
			});
			link.pack();
			// The link is packed first so its natural width can serve as the editor's minimum
			// width.
			editor.minimumWidth = link.getSize().x;
			editor.horizontalAlignment = SWT.LEFT;
			editor.setEditor(link, item,5);

			revisionNum++;

		}

		// A column whose title equals "Message", ignoring case, is fixed at 75 pixels so long
		// messages do not widen the table. Every other column is packed to its content.
		for(int i=0;i<revisionTitles.length;i++)
			if (revisionTitles[i].equalsIgnoreCase("Message"))
				revisionTable.getColumn(i).setWidth(75);
			else
				revisionTable.getColumn(i).pack();
	}


	/**
	 * An index of -1 (nothing selected) leaves the text as it is; column 4 holds the decoded message.
	 */
	private void updateRevisionCommentText(int index) {
		if(index<0)
			return;
		this.revisionComments.setText(revisionTable.getItem(index).getText(4));
	}

	private void downloadRevision(String localId, String revisionId) {

		// The check-out itself is left to the owning editor, given the version's local id and the
		// position-based revision number.
		getJumpletEditor().doCheckOutJumpletRevision(localId,revisionId);

	}


	@Override
	public void dispose() {

		// dispose the page (all controls created out of the toolkit are disposed
		// automatically)
		super.dispose();
	}

	/**
	 * Does nothing on this page.
	 */
	public void doSelectAll() {

	}

	/**
	 * Does nothing on this page.
	 */
	public void doDelete(boolean ask) {


	}

	/**
	 * Resets the page; there is currently nothing to reset.
	 */

	public void reset(final boolean markDirty) {

		// Called with false at the end of createFormContent. It returns early while the form does
		// not exist yet, and otherwise makes no change.
		if (getManagedForm() == null)
			return;


	}

	/**
	 * The cast fails with a ClassCastException if this page is hosted by a FormEditor that is not
	 * a JumpletEditor.
	 */
	public JumpletEditor getJumpletEditor() {
		return (JumpletEditor)getEditor();
	}



}
