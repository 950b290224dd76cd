/*
 * Sets up a source lookup director whose single participant is the jumplet participant.
 */
package com.bralatro.jumpdesktop.ui.shortcuts;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class JumpletsSourceLocatorDirector extends AbstractSourceLookupDirector {
  /* (non-Javadoc)
   * @see org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector#initializeParticipants()
   */
  public void initializeParticipants() {
      // Overrides the base hook so the only participant registered is the jumplet participant.
      addParticipants(new ISourceLookupParticipant[] {new JumpletsSourceLocatorParticipant() });
  }
}
