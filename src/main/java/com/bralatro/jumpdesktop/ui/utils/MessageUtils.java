/*
 * Shows modal message boxes and a small read-only text popup for the plugin UI. Most methods build
 * the title and body from a caller class and a key, looking up key + ".title" and key + ".message"
 * through the plugin's resource lookup and parenting the dialog on the active workbench shell.
 * Some variants add caller text after a blank line. The popup path goes through the nested
 * PopupDialog subclass, which opens at a caller-given point and sizes its text area from an
 * optional rectangle. The Throwable variant of openError turns an exception into that extra text,
 * then hands off to the string variant.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MessageUtils {
	
	/**
	 * Holds the location, the text and an optional size for a popup with an empty info string and
	 * a single wrapped, read-only text area. The five true flags passed to PopupDialog turn on its
	 * focus, saved-bounds and menu options.
	 */
	private static class PopupInfoDialog extends PopupDialog {
		Point popupPoint;
		String helpText;
		Rectangle initSize;
		PopupInfoDialog(String title, String helpText, Point location) {
			super(
					JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					SWT.NONE,
					true,
					true,
					true,
					true,
					true,
					title,
					""
				);
			
			popupPoint = location;
			this.helpText = helpText;
		}
		
		PopupInfoDialog(Shell shell, String title, String helpText, Point location) {
			super(
					shell,
					SWT.NONE,
					true,
					true,
					true,
					true,
					true,
					title,
					""
				);
			
			popupPoint = location;
			this.helpText = helpText;
		}		
		
		/**
		 * Only this constructor sets initSize; the other two leave it null, so createDialogArea
		 * falls back to its fixed 100 and 150 pixel sizes.
		 */
		PopupInfoDialog(String title, String helpText, Point location, Rectangle initialSize) {
			super(
					JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					SWT.NONE,
					true,
					true,
					true,
					true,
					true,
					title,
					""
				);
			
			popupPoint = location;
			this.helpText = helpText;
			this.initSize = initialSize;
		}

		/**
		 * With no info area, the empty info string passed to the superclass is never shown.
		 */
		@Override
		public boolean hasInfoArea()
		{
			return false;
		}

		/**
		 * The computed initial size is ignored, so the popup opens with its corner exactly at the
		 * caller's point.
		 */
		@Override
		public Point getInitialLocation(Point initialSize) {
			return popupPoint;
		}
		
		@Override
		public Control createDialogArea(Composite parent) {
			Composite control = (Composite) super.createDialogArea(parent);
			// setSize only gives a starting size; the GridData hints below are what the layout
			// uses.
			Text text = new Text(control,SWT.MULTI | SWT.WRAP);
			if (initSize != null) {
				text.setSize(initSize.width, initSize.height);
			} else {
				text.setSize(100, 100);
			}
			
			// Copying the composite's background makes the read-only text blend into the popup.
			text.setBackground(control.getBackground());
			text.setEditable(false);
			text.setText(helpText);
			GridData gd = new GridData(GridData.FILL_BOTH);
			if (initSize != null) {
				// Hints are 1.5 times the given size, multiplied before the integer divide: a 200
				// by 81 rectangle gives hints of 300 by 121.
				gd.widthHint = initSize.width*3/2;
				gd.heightHint = initSize.height*3/2;
			} else {
				gd.widthHint = 150;
				gd.heightHint = 150;
			}

			text.setLayoutData(gd);
			return control;
		}

	}

	/**
	 * Parents the popup on the active workbench shell; a null initialSize selects the default
	 * sizes.
	 */
	public static void displayPopupDialog(String title, String helpText, Point location,
			Rectangle initialSize) {
		PopupInfoDialog dlg = new PopupInfoDialog(title, helpText, location, initialSize);
		dlg.open();
	}
	
	public static void displayPopupDialog(String title, String helpText, Point location) {
		displayPopupDialog(title, helpText, location, null);
	}	
	
	/**
	 * Uses the caller's shell as parent, and initSize stays null.
	 */
	public static void displayPopupDialog(Shell shell, String title, String helpText, Point location) {
		PopupInfoDialog dlg = new PopupInfoDialog(shell, title, helpText, location);
		dlg.open();
	}		
	
	
	/**
	 * For key "save" this looks up "save.title" and "save.message" relative to clazz.
	 */
	public static void openError(Class clazz, String key) {
		MessageDialog.openError(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message")
		);
	}
	
	/**
	 * extraInfo follows the message after a blank line; a null extraInfo is appended as the text
	 * "null" by string concatenation.
	 */
	public static void openError(Class clazz, String key, String extraInfo) {
		MessageDialog.openError(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message") + "\n\n" + extraInfo
		);
	}
	
	public static void openInformation(Class clazz, String key, String extraInfo) {
		MessageDialog.openInformation(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message") + "\n\n" + extraInfo
		);
	}
	
	/**
	 * Unlike openInformation, this builds the dialog itself: it has no title image and a single OK
	 * button at index 0 as default. setBlockOnOpen(true) makes open return only once the user
	 * closes it.
	 */
	public static void openInformationAsModal(Class clazz, String key, String extraInfo) {
		MessageDialog dialog = new MessageDialog(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			null,	
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message") + "\n\n" + extraInfo,
			MessageDialog.INFORMATION,
			new String[] { IDialogConstants.OK_LABEL },
			0 /* ok is the default */
		);
		dialog.setBlockOnOpen(true);
		dialog.open();
	}
	

	
	/**
	 * Chooses the extra text in order: the cause's localized message prefixed by this class's
	 * "reason" string, else the exception's own message, else a printed stack trace and the
	 * "reasonUnknown" string. These two strings are looked up against MessageUtils, not clazz.
	 */
	public static void openError(Class clazz, String key, Throwable e) {
		String msg = null;
		if (
				(e.getCause() != null) &&
				(e.getCause().getLocalizedMessage() != null)
				) {
			msg =
				JumpDesktopUIPlugin.getResourceString(
						MessageUtils.class,
						"reason") +
				e.getCause().getLocalizedMessage();
		} else if (e.getLocalizedMessage() != null) {
			msg = e.getLocalizedMessage();
		} else {
			e.printStackTrace();
			msg = JumpDesktopUIPlugin.getResourceString(
					MessageUtils.class,
					"reasonUnknown");
		}
		openError(clazz, key, msg);
	}
	
	public static void openInformation(Class clazz, String key) {
		MessageDialog.openInformation(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message")
		);
	}
	
	/**
	 * Returns true when the user answers Yes, false otherwise.
	 */
	public static boolean openQuestion(Class clazz, String key) {
		return MessageDialog.openQuestion(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message")
		);
	}
	
	public static boolean openQuestion(Class clazz, String key, String extraInfo) {
		return MessageDialog.openQuestion(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message") + "\n\n" + extraInfo
		);
	}
	
	
	/**
	 * Returns true when the user presses OK, false on Cancel or close.
	 */
	public static boolean openConfirm(Class clazz, String key) {
		return MessageDialog.openConfirm(
			JumpDesktopUIPlugin.getActiveWorkbenchShell(),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".title"),
			JumpDesktopUIPlugin.getResourceString(
				clazz,
				key + ".message")
		);
	}
}
