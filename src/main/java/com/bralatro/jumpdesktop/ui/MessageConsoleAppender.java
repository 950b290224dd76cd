package com.bralatro.jumpdesktop.ui;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Log4j console appender that writes into an Eclipse console named "Jump". The console is created
 * and registered the first time a stream is requested.
 */
public class MessageConsoleAppender extends ConsoleAppender {
	private MessageConsole messageConsole;
	
	/**
	 * Static, so every appender shares the same colours. It stays null until initDevice runs, and
	 * streams get no colour until then.
	 */
	private static Map<Integer, Color> COLOR_MAP;

	/**
	 * Streams are coloured only when this is true, and it starts false.
	 */
	private boolean useColour = false;

	/**
	 * Creates a new message console with the given name and
	 * registers it with the platform console manager.
	 *
	 * @param title console name
	 */
	private void createMessageConsoleStream(String title) {
		messageConsole = new MessageConsole(title, null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{ messageConsole });
	}

	/**
	 * Returns a new console stream connected to this console. More than one
	 * console stream may be connected to a console at any given time. Users
	 * are responsible for closing console streams.
	 *
	 * @return a new console stream connected to this console
	 */
	private MessageConsoleStream getNewMessageConsoleStream(Level level) {
		MessageConsoleStream msgConsoleStream = getMessageConsole().newMessageStream();
		if (useColour)
			setSystemColor(msgConsoleStream, level);
		return msgConsoleStream;
	}

	/**
	 * Returns initialized ConsoleMessageAppender
	 * @return an appender writing to the console
	 */
	public static MessageConsoleAppender getAppender() {
		MessageConsoleAppender appender = new MessageConsoleAppender();
		appender.setLayout(new PatternLayout("%m%n"));
		// Asking for an INFO stream here creates the console before getAppender returns. append
		// replaces this writer for each event.
		appender.setWriter(appender.createWriter(appender.getNewMessageConsoleStream(Level.INFO)));
		return appender;
	}

	/**
	 * @return the messageConsole
	 */
	private MessageConsole getMessageConsole() {
		if (messageConsole == null) {
			createMessageConsoleStream("Jump");
		}
		return messageConsole;
	}

	private static void setSystemColor(MessageConsoleStream mcs, Level level) {
		if (COLOR_MAP != null) {
			// Keys are log4j level ints. A level with no entry falls back to the ALL_INT colour.
			Color color = COLOR_MAP.get(level.toInt());
			if (color == null)
				color = COLOR_MAP.get(Level.ALL_INT);

			// A colouring failure is swallowed, so the message is still written, just without
			// colour.
			try {
				mcs.setColor(color);
			} catch (SWTException e) {
				//Ignored.
			}
		}
	}

	public static void initDevice(Device device) {
		// The map is only filled once. Later calls with another device keep the colours from the
		// first device.
		if (COLOR_MAP == null || COLOR_MAP.size() == 0) {
			COLOR_MAP = new HashMap<Integer, Color>();
			COLOR_MAP.put(Level.DEBUG_INT, device.getSystemColor(SWT.COLOR_GRAY));
			COLOR_MAP.put(Level.INFO_INT, device.getSystemColor(SWT.COLOR_DARK_GRAY));
			COLOR_MAP.put(Level.WARN_INT, device.getSystemColor(SWT.COLOR_DARK_YELLOW));
			COLOR_MAP.put(Level.DEBUG_INT, device.getSystemColor(SWT.COLOR_GRAY));
			COLOR_MAP.put(Level.ERROR_INT, device.getSystemColor(SWT.COLOR_RED));
			COLOR_MAP.put(Level.FATAL_INT, device.getSystemColor(SWT.COLOR_RED));
			COLOR_MAP.put(Level.ALL_INT, device.getSystemColor(SWT.COLOR_DARK_GREEN));
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
	 */
	@Override
	public void append(LoggingEvent event) {
		// Each event gets a fresh stream so it takes its own level's colour. The writer must be
		// swapped before super.append writes.
		if (qw != null) {
			try {
				qw.close();
			} catch (IOException e) {
				//Ignored.
			}
		}
		setWriter(createWriter(getNewMessageConsoleStream(event.getLevel())));
		super.append(event);
	}

	public void clearConsole() {
		// Does nothing until a stream has been requested, because the console does not exist
		// before that.
		if (messageConsole != null)
			messageConsole.clearConsole();
	}
	
	public void showConsole() {
		if (messageConsole != null)
			ConsolePlugin.getDefault().getConsoleManager().showConsoleView(messageConsole);
	}
}
