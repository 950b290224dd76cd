/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): one change between a baseline source and the changed source. */
package com.bralatro.jal.inline.astdiff;

import org.eclipse.jdt.core.dom.ASTNode;

public interface IDiff {
	enum Kind {
		/** A method whose body changed. */
		CHANGED_METHOD,
		/** A method, constructor or member type the baseline lacks. */
		ADDED_MEMBER,
		/** A field the baseline lacks. */
		ADDED_FIELD,
		/** An import the baseline lacks. */
		ADDED_IMPORT
	}

	Kind getKind();

	/** The changed node, in the tree of the changed source. */
	ASTNode getNode();

	/** The class holding the change, "a.b.C" or "a.b.C$Inner". */
	String getClassName();

	/** For a changed method: its declaration text in the baseline, which the advice looks it up by. */
	String getMethodSignature();

	/** The new text: the statements of a changed body, the declaration added, or the import name. */
	String getText();
}
