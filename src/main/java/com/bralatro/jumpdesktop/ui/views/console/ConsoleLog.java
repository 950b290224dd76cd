package com.bralatro.jumpdesktop.ui.views.console;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/** 
 * A logger that writes messages to an Eclipse message console.
 *
 */
public class ConsoleLog {
	
	
	/**
	 * Title of the console window for this plug-in
	 */
	private String title = "";
	
	/**
	 * Based on the value of the classStamp variable,
	 * messages will be prefaced with the current class name.
	 */
	private  String className;
	/**
	 * Read as a boolean in println, so it must not be null; the three-argument constructor assigns
	 * whatever it is given here.
	 */
	private Boolean classStamp = true;
	
	/**
	 * Based on the value of the timeStamp variable,
	 * each message will be prefaced with the system time
	 * displayed as hours, minutes, seconds, fractional seconds
	 * 
	 */
	private Boolean timeStamp = true;
	
	/**
	 * Reference IConsole to display log messages.
	 */
	private MessageConsole messageConsole = null;
	
	/**
	 * Enum-style constants to determine 
	 * the type of message being logged.
	 */
	private final static char MSG_DEBUG = 'D';
	private final static char MSG_INFO = 'I';
	private final static char MSG_ERROR = 'E';
	private final static char MSG_WARNING = 'W';
	
	/**
	 * Message kind used for the class/time stamp prefix.
	 */
	private final static char PREFIX = 'P';
	
	/**
	 * Constructor for ConsoleLog. 
	 */
	public ConsoleLog(Class clazz) {
		// A null class leaves className null, and a class-stamped prefix then prints the word
		// "null".
		className = clazz != null ? clazz.getName() : null;
	}
	
	/**
	 * ConsoleLog constructor that gives the user more control over the 
	 * log output.
	 * 
	 * @param clazz: Class whose name will be used to prefix log messages
	 * 		if prefixMessages is set to true.
	 * @param consoleTitle:  Title of the console.
	 * @param prefixMessages:  Should the name of the class be used to prefix
	 * 		log messages?
	 */
	public ConsoleLog(Class clazz, String consoleTitle, Boolean prefixMessages) {
		this(clazz);
		this.title = consoleTitle;
		this.classStamp = prefixMessages;

	}

	
	
	/**
	 * Prints the class and stack trace of an exception to the console.
	 * @param ex: Exception to be printed.
	 */
	public void logException(Exception ex) {
		// The error dialog fallback in println also applies here, so without a console view only
		// this header line reaches the user.
		println("\nException caught: " 
				+ ex.getClass().getName() + ".  " 
				+ "\nStack Trace:", MSG_ERROR);
		// Each frame is printed on its own line with the prefixes turned off.
		println(ex.getStackTrace());
		
	}
	
	/**
	 * Iterates through the stack trace of an exception,
	 * printing out each branch.  This message avoids
	 * printing classNameStamps and timeStamps to the console.
	 * 
	 * @param stackTrace:  The stack trace to print to the log console.
	 */
	private void println(StackTraceElement[] stackTrace) {
		// Saves both flags, clears them so each frame prints bare, and restores them afterwards.
		// The restore runs only if no frame throws.
		Boolean classStampValue = classStamp;
		Boolean timeStampValue = timeStamp;
		classStamp = false;
		timeStamp = false;
		for (StackTraceElement elem : stackTrace) {
			println("\t" + elem.toString(), MSG_ERROR);
		}
		classStamp = classStampValue;
		timeStamp = timeStampValue;
	}

	public void error(String message, Exception ex) {
		println(message, MSG_ERROR);
		logException(ex);
	}
	
	public void error(String message) {
		println(message, MSG_ERROR);
	}
	
	public void warn(String message) {
		println(message, MSG_WARNING);
	}
	
	public void info(String message) {
		println(message, MSG_INFO);
	}
	
	public void debug(String message) {
		println(message, MSG_DEBUG);
	}
	
	
    /**
     * Generic print method that prints a message to the log, appending a 
     * newline character.  
     * 
     * @param msg:  The message to print.
     * @param msgKind:  The type of message being printed (info, warning, debug, error)
     * 
     */
    private  void println(String msg, char msgKind) {
        
        //Don't print null!
        if (msg == null) {
            return;
        }
        
        // When the console view cannot be shown, every kind of message, even debug, goes to a
        // modal error dialog instead and nothing is written to the console.
        if (!displayConsoleView()) {
        	MessageDialog.openError(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), "Error", msg);
        	return;
        }
        
        //Log class and timestamp prefix (if necessary)
        if (classStamp || timeStamp) {
        	// Each print gets a new stream: the stamp in dark gray, then the kind label in the
        	// kind's colour, then the message. For example "14:03:07.125  a.b.Foo " + "ERROR " +
        	// text. There are two spaces after the time because both branches add one.
        	MessageConsoleStream prefixMcs = getNewMessageConsoleStream(PREFIX);
        	String stamp = (timeStamp) ? getTimeStamp() + " ": "";
        	stamp = (classStamp) ? stamp + " " + className + " " : stamp;
        	prefixMcs.print(stamp);
        	getNewMessageConsoleStream(msgKind).print(getMessageType(msgKind) + " ");
        	
        }
        
        //Print message
        getNewMessageConsoleStream(msgKind).println(msg);
                
    }
    
    /**
     * Clears the console.
     */
    public void clear() {
        // This creates and registers the console if nothing has been logged yet.
        IDocument document = getMessageConsole().getDocument();
		if (document != null)
			document.set(""); //$NON-NLS-1$
    }
    
    /**
     * Makes the console view visible in the active workbench page.
     * Returns false if the view could not be shown.
     */
	private static boolean displayConsoleView() {
		// Also true when there is no active window or page, even though no view was shown.
		boolean success = true;

		try {

			IWorkbenchWindow window = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					page.showView(IConsoleConstants.ID_CONSOLE_VIEW,
							null, IWorkbenchPage.VIEW_VISIBLE);

				}

			}

		} catch (PartInitException e) {
			success = false;
		}
		return success;
	}
    
    /**
     * Returns an all-caps string that explicitly names the message kind.
     * @param msgKind:  Enum-style char that dictates the message type.
     */
    private String getMessageType(char msgKind) {
        
        // Any kind not listed, such as PREFIX, yields an empty label.
        String messageType = "";
        switch (msgKind) {
        case MSG_DEBUG:
            messageType = "DEBUG";
            break;
        case MSG_INFO:
            messageType = "INFO";
            break;
        case MSG_ERROR:
            messageType = "ERROR";
            break;
        case MSG_WARNING:
            messageType = "WARNING";
            break;    
        }
        return messageType;
    }
    
    
    /****************************************************************************
     *    Following methods handle creation and modification of a log console
     *    for this plug-in.
     */
    
    /**
     * Creates a new MessageConsoleStream based on the enum-style passed parameter
     * <code>msgKind</code>.
     * 
     * @param msgKind:  An enum-style char that specifically sets the color of the 
     * 		new <code>MessageConsoleStream</code>.
     * @return a new <code>MessageConsoleStream</code>.
     */
    private MessageConsoleStream getNewMessageConsoleStream(char msgKind) {

		// Any kind not listed below keeps dark green.
		int swtColorId = SWT.COLOR_DARK_GREEN;
        
		//Map known message kinds to specific colors.
        switch (msgKind) {
        case MSG_DEBUG:
            swtColorId = SWT.COLOR_GRAY;
            break;
        case MSG_INFO:
            swtColorId = SWT.COLOR_DARK_BLUE;
            break;
        case MSG_ERROR:
            swtColorId = SWT.COLOR_RED;
            break;
        case MSG_WARNING:
            swtColorId = SWT.COLOR_DARK_YELLOW;
            break;    
        case PREFIX:
        	swtColorId = SWT.COLOR_DARK_GRAY;
        	break;
        }
	
	MessageConsoleStream msgConsoleStream = getMessageConsole().newMessageStream();
	// Display.getCurrent() is null off the UI thread, so logging must happen on the UI thread.
	msgConsoleStream.setColor(Display.getCurrent().getSystemColor(swtColorId));
	return msgConsoleStream;
	}
    
	private MessageConsole getMessageConsole() {
		// Created once per ConsoleLog on first use. Separate instances each add their own console
		// with the same title.
		if (messageConsole == null)
			createMessageConsoleStream(this.title);
		return messageConsole;
	}

	private void createMessageConsoleStream(String title) {

		messageConsole = new MessageConsole(title, null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(
				new IConsole[] { messageConsole });

	}
    /**
     * Format used for message time stamps (HH:mm:ss.SSS).
     */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"HH:mm:ss.SSS");

    /**
     * Returns the current system time HH:mm:ss.SSS
     */
    private static String getTimeStamp() {
    	// DATE_FORMAT is one shared SimpleDateFormat, which holds internal state, so this relies
    	// on every call coming from the single UI thread.
    	return DATE_FORMAT.format(Calendar.getInstance().getTime());
    }
    
    /**
     * Log Factory convenience method
     */
    public static ConsoleLog getLogger(Class clazz) {
    	// Empty console title, class and time stamps on.
    	return new ConsoleLog(clazz);
    }
}
