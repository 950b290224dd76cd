/*
 * Stand-in for the maker's repository UI plug-in (com.bralatro.jump.repository.ui): the Repository
 * Search view. A search text and the jumplets and issues of the local repository that match it, as
 * search results that can be dragged (LocalSelectionTransfer) onto the Target Editor.
 */
package com.bralatro.jump.repository.ui.views.search;

import com.bralatro.jump.repository.core.LocalJumpRepository;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryAbstractSearchResult;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryJumpletSearchResult;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public class JumpRepositorySearchView extends ViewPart {

	private Text searchText;
	private TableViewer resultViewer;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		searchText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SelectionAdapter search = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				search();
			}
		};
		searchText.addSelectionListener(search);
		Button button = new Button(parent, SWT.PUSH);
		button.setText("Search");
		button.addSelectionListener(search);

		resultViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		resultViewer.getControl().setLayoutData(gd);
		resultViewer.setContentProvider(ArrayContentProvider.getInstance());
		resultViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				JumpRepositoryAbstractSearchResult hit = (JumpRepositoryAbstractSearchResult) element;
				if (hit instanceof JumpRepositoryJumpletSearchResult)
					return "Jumplet: " + hit.getTitle() + " (revision " + ((JumpRepositoryJumpletSearchResult) hit).getRevision() + ")";
				return "Issue: " + hit.getTitle();
			}
		});

		// The Target Editor's tree takes the selection of this transfer's instance. Without a modifier
		// key SWT drops with DROP_MOVE, so it is offered too; the hits stay listed either way.
		final LocalSelectionTransfer transfer = LocalSelectionTransfer.getInstance();
		resultViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { transfer }, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				event.doit = !resultViewer.getSelection().isEmpty();
				transfer.setSelection(resultViewer.getSelection());
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = transfer.getSelection();
			}
		});
	}

	/** Lists the hits of the search text; a failure (nobody signed in, say) is shown above the list. */
	private void search() {
		try {
			resultViewer.setInput(new LocalJumpRepository().search(searchText.getText()));
			setContentDescription("");
		} catch (Exception e) {
			resultViewer.setInput(null);
			setContentDescription(e.getMessage());
		}
	}

	@Override
	public void setFocus() {
		searchText.setFocus();
	}
}
