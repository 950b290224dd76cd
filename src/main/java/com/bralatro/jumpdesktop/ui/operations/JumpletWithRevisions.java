/*
 * Pairs one jumplet with an array of its revisions, both passed in unchanged, so the two can be
 * carried together.
 */
package com.bralatro.jumpdesktop.ui.operations;

import com.solviza.coreserv.repository.model.Jumplet;
import com.solviza.coreserv.repository.model.Revision;

public class JumpletWithRevisions {

    private Jumplet jumplet;
    private Revision[] revisions;

    public JumpletWithRevisions(Jumplet jumplet, Revision[] revisionList) {
        this.jumplet = jumplet;
        // Stores the caller's array reference itself, so later changes to that array show through
        // getRevisions.
        this.revisions = revisionList;
    }

    public Jumplet getJumplet() {
        return jumplet;
    }

    public Revision[] getRevisions() {
        return revisions;
    }
}
