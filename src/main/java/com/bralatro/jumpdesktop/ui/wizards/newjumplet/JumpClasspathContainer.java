/*
 * Gives JDT a classpath container that finds where the SDK bundle and the jal bundle sit on disk
 * and lists eight jars inside them as library entries. The container keeps only the path it was
 * built with, which getPath returns so JDT can match it to a project's container entry. The entry
 * list is built again on each call to getClasspathEntries.
 */
package com.bralatro.jumpdesktop.ui.wizards.newjumplet;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/*
 * This is the implementation of the IClasspathContainer Jump library needed
 * for the configuration of the Jump SDK libraries
 */
public class JumpClasspathContainer implements IClasspathContainer {

	/**
	 * Container path passed in by the initializer, kept as is and returned by getPath.
	 */
	private IPath path;
	
	public JumpClasspathContainer(IPath path){
		this.path=path;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
	 */
	public IClasspathEntry[] getClasspathEntries() {
		// The size of eight matches the eight assignments below; if finding a bundle throws
		// IOException, the slots not yet assigned come back as null.
		IClasspathEntry[] entries = new IClasspathEntry[8];

		// Generate the needed jumpLibraries
		try{
			// Obtain the sdk root
			String sdkPluginId = "com.bralatro.jumpdesktop.platform.sdk";
			// find gets the bundle's root entry, and toFileURL turns it into a file URL, which for
			// a packed bundle can mean extracting it first, so later appends give real paths on
			// the local file system.
			URL fileURL = FileLocator.find(Platform.getBundle(sdkPluginId), new Path("/"), null);
		    IPath fileURLpath = new Path(FileLocator.toFileURL(fileURL).getFile());
			
		    // Obtain the jal root
			String jalPluginId = "com.bralatro.common.jal";
			URL jalFileURL = FileLocator.find(Platform.getBundle(jalPluginId), new Path("/"), null);
			IPath jalFileURLpath = new Path(FileLocator.toFileURL(jalFileURL).getFile());
			
			// Jal attributes
            IClasspathAttribute attrs[] = new IClasspathAttribute[1];
            // A file: URL to the doc folder under the jal root; only entry 1 uses this array, so
            // only jump-jal.jar gets this Javadoc location.
            attrs[0] = JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, new StringBuilder("file:/").append(jalFileURLpath.append(File.separator+"doc"+File.separator).toOSString()).toString());
            
			// SDK attributes
            IClasspathAttribute attrs2[] = new IClasspathAttribute[1];
            // The same Javadoc setting built from the SDK root and attached only to jump-sdk.jar
            // in entry 0.
            attrs2[0] = JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, new StringBuilder("file:/").append(fileURLpath.append(File.separator+"doc"+File.separator).toOSString()).toString());
            
            // Generate the classpath entries
            entries[0] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"jump-sdk.jar"), new Path(""), new Path(""), null, attrs2, false);
            entries[1] = JavaCore.newLibraryEntry(jalFileURLpath.append(File.separator+"jump-jal.jar"), new Path(""), new Path(""), null, attrs, false);
            // This jar and the five after it all sit under the SDK root and carry empty source
            // attachment paths and no extra attributes.
            entries[2] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"ant"+File.separator+"ant.jar"), new Path(""), new Path(""));
            entries[3] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"lib"+File.separator+"javassist-3.1.0-changed.jar"), new Path(""), new Path(""));
            entries[4] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"lib"+File.separator+"core-util.jar"), new Path(""), new Path(""));
            entries[5] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"lib"+File.separator+"cajo.jar"), new Path(""), new Path(""));
            entries[6] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"lib"+File.separator+"log4j-1.2.8.jar"), new Path(""), new Path(""));
            entries[7] = JavaCore.newLibraryEntry(fileURLpath.append(File.separator+"lib"+File.separator+"source-merge.jar"), new Path(""), new Path(""));
		}
		catch(IOException e){e.printStackTrace();}
        
		return entries;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
	 */
	public String getDescription() {
		return "Jump Library"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
	 */
	public int getKind() {
		// K_APPLICATION marks these jars as application libraries, not as a system library such as
		// a JRE.
		return IClasspathContainer.K_APPLICATION;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
	 */
	public IPath getPath() {
		return path;
	}

}
