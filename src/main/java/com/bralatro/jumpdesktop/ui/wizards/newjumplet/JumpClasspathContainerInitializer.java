/*
 * Answers JDT's request to resolve the container path by binding a new JumpClasspathContainer for
 * that path to the one project that asked.
 */
package com.bralatro.jumpdesktop.ui.wizards.newjumplet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class JumpClasspathContainerInitializer extends
		ClasspathContainerInitializer {
	public JumpClasspathContainerInitializer() {
	}

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException{
		IClasspathContainer jumpContainer = new JumpClasspathContainer(containerPath);
		// The one-element arrays pair the single project with its container, and null means no
		// progress monitor is passed.
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project}, new IClasspathContainer[] {jumpContainer}, null);
	}
}
