package com.bralatro.jumpdesktop.ui.wizards.newplugin;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.JumpTargetConfigDocument;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.Target;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A friendly name plus a target config file. Assigning the file validates it and rewrites it on
 * disk without the Tira Collection categories.
 */
public class JumpPlugin {

	private String friendlyName;
	private File targetFile;
	private Target jumpTarget;
	
	/**
	 * Constructor which initialize a new JumpPlugin setting the friendly name
	 * and the target file.
	 * If the checks on the targetFile fail (if it exists, if it is a JumpTargetConfig document, ...) it throws
	 * a JddRuntimeException.
	 * 
	 * @param friendlyName
	 * @param targetFile
	 * @throws IOException
	 * @throws JddRuntimeException
	 */
	public JumpPlugin(final String friendlyName, final File targetFile) throws IOException, JddRuntimeException {
		this.friendlyName = friendlyName;
		setTargetFile(targetFile);
	}

	public Target getJumpTarget() {
		return jumpTarget;
	}

	/**
	 * @return	The friendlyName
	 */
	public String getFriendlyName() {
		return friendlyName;
	}
	
	/**
	 * @return	The target file
	 */
	public File getTargetFile() {
		return targetFile;
	}
	
	public void setFriendlyName(final String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	/**
	 * @param targetFile	The target file to set. The file is checked: if it is not a JumpTargetConfig document (it also must exists i.e. it is not a new file)
	 * 						it raises an exception.
	 * 
	 * @throws JddRuntimeException
	 */
	public void setTargetFile(final File targetFile ) throws JddRuntimeException {
		// The check runs before the rewrite, so an invalid file is never opened for writing.
		if( !validateTargetFile(targetFile ) )
			throw new JddRuntimeException( JumpDesktopUIPlugin.getResourceString(JumpPlugin.class, "notJumpTargetConfig.error") );

		// remove the Tira Collection categories (and their children)
		removeTiraCollectionCategories(targetFile);
		// Assigned only after the rewrite succeeded, so on any exception the previous target file
		// is kept.
		this.targetFile = targetFile;

	}

	/**
	 * Removes the Tira Collection categories from the target file and saves it back.
	 * 
	 * @param targetFile
	 */
	private void removeTiraCollectionCategories(final File targetFile) {
		final JumpTargetConfig config = JumpUtils.openJumpTargetConfig(targetFile);
		final List<Category> categories = config.getCategoryList();
		final List<Category> newCategories = new ArrayList<Category>();
		for(Category category: categories) {
			// The prefix match is case-sensitive: "Tira Collection 2" is removed, "tira
			// collection" is kept.
			if( !category.getName().startsWith("Tira Collection") )
				newCategories.add(category);
		}
		
		config.setCategoryArray(newCategories.toArray(new Category[]{}));
		// Built from the filtered config, so getJumpTarget() never sees the removed categories.
		this.jumpTarget = new Target(config, JumpUtils.getRequiredConfig());

		final JumpTargetConfigDocument  jumpTargetConfigDocument = JumpTargetConfigDocument.Factory
                .newInstance();
		jumpTargetConfigDocument.setJumpTargetConfig( config );

		BufferedOutputStream outStream = null;
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(targetFile);
			outStream = new BufferedOutputStream(fileOut);
			jumpTargetConfigDocument.save(outStream,
					JumpDocumentManager.XML_SAFE_OPTIONS);
		}
		catch(IOException e) {
			throw new JddRuntimeException( JumpDesktopUIPlugin.getResourceString(JumpPlugin.class, "cannotSave.error") );
		}
		finally {
			// Closing the buffered stream flushes it and also closes fileOut, so the second close
			// has nothing left to do.
			if (outStream != null)
			{
				try {
					outStream.close();
				} catch (IOException e) {
					throw new JddRuntimeException( JumpDesktopUIPlugin.getResourceString(JumpPlugin.class, "cannotSave.error") );
				}
			}
			
			if( fileOut != null )
			{
				try {
					fileOut.close();
				} catch (IOException e) {
					throw new JddRuntimeException( JumpDesktopUIPlugin.getResourceString(JumpPlugin.class, "cannotSave.error") );
				}
			}
		}
	}
	
	/**
	 * @param targetFile
	 * @return	True if the file exists and is a JumpTargetConfig document
	 */
	public static boolean validateTargetFile( final File targetFile ) {
		// Order matters: the existence and regular-file checks short-circuit before the file is
		// parsed.
		return (targetFile != null && targetFile.exists() && targetFile.isFile() && JumpUtils.openJumpTargetConfig(targetFile) != null);
	}
	
	@Override
	public String toString() {
		// targetFile is non-null here, since setTargetFile throws on a null file before assigning
		// it.
		return friendlyName + " - " + targetFile.getAbsolutePath();
	}
	
}
