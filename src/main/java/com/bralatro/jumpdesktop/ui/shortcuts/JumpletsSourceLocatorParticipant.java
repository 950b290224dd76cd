/*
 * Resolves a debug element's source name by asking Java stack frames for theirs; other elements
 * get no name.
 */
package com.bralatro.jumpdesktop.ui.shortcuts;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.jdt.debug.core.IJavaStackFrame;

public class JumpletsSourceLocatorParticipant extends AbstractSourceLookupParticipant {
  /* (non-Javadoc)
   * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#getSourceName(java.lang.Object) */
  public String getSourceName(Object object) throws CoreException {
      if (object instanceof IJavaStackFrame) {
          return ((IJavaStackFrame)object).getSourceName();
      }
      // Any object that is not a Java stack frame gives null, meaning no source name.
      return null;
  }
}
