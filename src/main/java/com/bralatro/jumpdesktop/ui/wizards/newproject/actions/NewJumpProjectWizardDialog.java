package com.bralatro.jumpdesktop.ui.wizards.newproject.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewReferenceWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.NewJumpProjectWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * A custom {@link WizardDialog} that behaves differently on back and
 * next action, depending on the wizard currently in use.
 * 
 *
 */
public class NewJumpProjectWizardDialog extends WizardDialog {
	
	/**
	 * Constructor.
	 * 
	 * @param parentShell Parent shell.
	 * @param newWizard Wizard in use.
	 */
	public NewJumpProjectWizardDialog (Shell parentShell, IWizard newWizard) {
		super (parentShell, newWizard);
		setHelpAvailable(true);
	}
	
	private boolean isAddNewReferenceWizard() {
		return getWizard() instanceof AddNewReferenceWizard;
	}
	
	/**
	 * Custom implementation of back action.
	 */
	@Override
	protected void backPressed() {
		// AddNewReferenceWizardPage holds two parts in one page. Back from part two flips to part
		// one and does not leave the page.
		IWizardPage currentPage = getCurrentPage();
		boolean decrementPreviousPageCounter = false;
		boolean requiresFocusForContextHelp = false;
		if (currentPage instanceof AddNewReferenceWizardPage) {
			AddNewReferenceWizardPage anrwp = (AddNewReferenceWizardPage) currentPage;
			// Clears the error so a message from the part being left does not linger.
			anrwp.setErrorMessage(null);
			if (anrwp.isPagePartTwo()) {
				anrwp.togglePagePart();
				anrwp.setPageComplete (anrwp.pageValid());
				return; // Stay in same AddNewReferenceWizardPage, even if {@link IWizardPage#canFlipToNextPage()} doesn't return true.
			}
		} else if (currentPage instanceof ReferenceTargetWizardPage) {
			NewJumpProjectWizard.class.cast (getWizard()).restoreNextButton();
			decrementPreviousPageCounter = true;
			requiresFocusForContextHelp = true;
		}
		// When Back will land on ReferenceTargetWizardPage, Next is relabelled before the page
		// changes.
		if (NewJumpProjectWizard.class.cast (getWizard()).getPreviousPage(currentPage) instanceof ReferenceTargetWizardPage) {
			changeNextButton();
		}
		// The counter update and focus run after super.backPressed so they apply once navigation
		// is done. The focus step assumes the page before ReferenceTargetWizardPage is an
		// AddNewReferenceWizardPage; any other page throws ClassCastException.
		super.backPressed();
		if (decrementPreviousPageCounter) {
			ReferenceTargetWizardPage rtwp = (ReferenceTargetWizardPage) currentPage;
			int prevIndex = rtwp.getPreviousPageIndex();
			// Index 4 steps back to 2, and any other index drops by one, so 3 becomes 2.
			if (prevIndex == 4) {
				rtwp.setPreviousPageIndex (2);
			} else {
				--prevIndex;
				rtwp.setPreviousPageIndex (prevIndex);
			}
		}
		if (requiresFocusForContextHelp) {
			AddNewReferenceWizardPage.class.cast (getCurrentPage()).focusForContextHelp();
		}
	}
	
	/**
	 * Changes the text of the next button (when the target devices page is shown in wizard).
	 * 
	 */
	private void changeNextButton() {	
		Button nextButton = NewJumpProjectWizard.class.cast (getWizard()).getNextButton();
		nextButton.setText (JumpDesktopUIPlugin.getResourceString (getClass(), "altNextButtonText.label"));
	}
	
	/**
	 * Custom implementation of next action.
	 */
	@Override
	protected void nextPressed() {
		IWizardPage currentPage = getCurrentPage();
		boolean needsContextHelpSetting = false;
		if (currentPage instanceof AddNewReferenceWizardPage) {
			AddNewReferenceWizardPage anrwp = (AddNewReferenceWizardPage) currentPage;
			anrwp.setErrorMessage(null);
			// Part one moves to part two within the same page, except for a lateral jump, which
			// leaves the page directly.
			if (anrwp.isPagePartOne() && ! anrwp.isLateralJump()) {
				anrwp.togglePagePart(); // Simulate going to the next page; the AddNewReferenceWizardPage is a special "two page in one".
				anrwp.setPageComplete (anrwp.pageValid());
				return; // Stay in same AddNewReferenceWizardPage, even if {@link IWizardPage#canFlipToNextPage()} doesn't return true.
			}
			if (! isAddNewReferenceWizard() && ! anrwp.isJ2mePolishJump()) {
				anrwp.changeNextButton();
			}
			NewJumpProjectWizard wizard = NewJumpProjectWizard.class.cast (getWizard());
			// Records the index of the page being left so back handling on
			// ReferenceTargetWizardPage can step from it.
			wizard.getRtwp().setPreviousPageIndex (anrwp.getPageIndex());
			needsContextHelpSetting = true;
		} else if (currentPage instanceof ReferenceTargetWizardPage) {
			NewJumpProjectWizard.class.cast (getWizard()).restoreNextButton();
		} else if (currentPage instanceof NewJumpProjectWizardPage) {
			needsContextHelpSetting = true;
		}
		super.nextPressed();
		if (needsContextHelpSetting) {
			// The help text on help shells can be obtained only if the corresponding
			// page/parent control has focus. Since we are moving to the next page, help now
			// points to the previous page; so we set focus on the new page so as to not confuse users.
			IWizardPage page = getCurrentPage();
			if (page instanceof AddNewReferenceWizardPage) {
				AddNewReferenceWizardPage.class.cast (getCurrentPage()).focusForContextHelp();
			} else {
				page.getControl().setFocus();
			}
		}
	}

	/**
	 * Refresh the buttons.
	 */
	public void updateButtons() {
		super.updateButtons();
		// This runs after super.updateButtons and overrides its Back state. In
		// AddNewReferenceWizard, Back is enabled only on part two.
		if (isAddNewReferenceWizard() && getCurrentPage() instanceof AddNewReferenceWizardPage) {
			boolean enabled = AddNewReferenceWizardPage.class.cast (getCurrentPage()).isPagePartTwo();
			getButton(IDialogConstants.BACK_ID).setEnabled(enabled);
		}
	}
	
}
