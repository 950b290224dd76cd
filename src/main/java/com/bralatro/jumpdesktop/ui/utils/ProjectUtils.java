/*
 * Edits the list of projects a project references, and checks a Java project for error markers.
 * Each edit reads the project description, builds a new reference array, sets it back and writes
 * the description to the project with no progress monitor. Workspace failures surface as
 * CoreException to the caller.
 */
package com.bralatro.jumpdesktop.ui.utils;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.builder.JavaBuilder;

public class ProjectUtils {
	
    /**
     * Matches by name, so every entry with that name is dropped. If none match, the unchanged
     * description is still written back.
     */
    public static void removeReferencedProjectByName(
    		IProject project,
    		String referencedProject)
    	throws CoreException
    {
        IProjectDescription description = project.getDescription();
        IProject[] oldEntries = description.getReferencedProjects();
        int nEntries = oldEntries.length;
        ArrayList<IProject> list = new ArrayList<IProject>(nEntries);
        for (IProject curr : oldEntries) {
        	
            if (!curr.getName().equals(referencedProject))
            {
                list.add(curr);
            }
        }
        IProject[] newEntries = (IProject[]) list.toArray(new IProject[list.size()]);
        description.setReferencedProjects(newEntries);
        project.setDescription(description, null);
    }	
	
    /**
     * Matches with equals instead of by name; the description is written back even when nothing
     * was removed.
     */
    public static void removeReferencedProject(
    		IProject project,
    		IProject referencedProject)
    	throws CoreException
    {
        IProjectDescription description = project.getDescription();
        IProject[] oldEntries = description.getReferencedProjects();
        int nEntries = oldEntries.length;
        ArrayList<IProject> list = new ArrayList<IProject>(nEntries);
        for (IProject curr : oldEntries) {
            if (!curr.equals(referencedProject))
            {
                list.add(curr);
            }
        }
        IProject[] newEntries = (IProject[]) list.toArray(new IProject[list.size()]);
        description.setReferencedProjects(newEntries);
        project.setDescription(description, null);
    }
    
    /**
     * Returns before touching the description when the project is already referenced, so no
     * duplicate is added. Otherwise it appends at the end: references [A, B] plus C give [A, B,
     * C].
     */
    public static void addReferencedProject(
    		IProject project,
    		IProject referencedProject)
    	throws CoreException
    {
        IProjectDescription description = project.getDescription();
        IProject[] oldEntries = description.getReferencedProjects();
        for (IProject curr : oldEntries) {
            if (curr.equals(referencedProject))
            {
                return;
            }
        }
        int nEntries = oldEntries.length;
        IProject[] newEntries = new IProject[nEntries + 1];
        System.arraycopy(oldEntries, 0, newEntries, 0, nEntries);
        newEntries[nEntries] = referencedProject;
        description.setReferencedProjects(newEntries);
        project.setDescription(description, null);
    }
    
    /**
     * Reads the builder's problem markers for the project and returns true at the first marker
     * whose severity attribute is the Integer SEVERITY_ERROR. Warnings, markers with no severity
     * and markers whose attribute read fails (printed) are skipped. An empty marker array gives
     * false.
     */
    public static boolean doesProjectHaveCompileErrors(IJavaProject javaProject) {
		IMarker[] problemsFor = JavaBuilder.getProblemsFor(javaProject.getProject());
    	
    	for (IMarker marker: problemsFor) {
				try {
					Object attribute = marker.getAttribute(IMarker.SEVERITY);
					
					if ((attribute != null) &&
						(attribute instanceof Integer) &&
						(((Integer)attribute).intValue() == IMarker.SEVERITY_ERROR)
							)
					{
							return true;
					}
						
				} catch (CoreException e) {
					e.printStackTrace();
				}
    	}
    	
    	return false;
	}
}
