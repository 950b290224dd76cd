/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): helpers on target
 * configurations. */
package com.bralatro.jumpdesktop.platform.core.util;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;

public class JumpletTargetConfigUtils {

	private static final JumpletTargetConfigUtils INSTANCE = new JumpletTargetConfigUtils();

	/** Execution order: orderId, then id and revision. */
	private static final Comparator<Jumplet> ORDER = Comparator.comparingInt((Jumplet j) -> j.isSetOrderId() ? j.getOrderId() : Integer.MAX_VALUE)
			.thenComparing(j -> String.valueOf(j.getId())).thenComparing(j -> String.valueOf(j.getRevision()));

	public static JumpletTargetConfigUtils getInstance() {
		return INSTANCE;
	}

	/** Every jumplet of every issue of every category, in execution order (the same jumplet once). */
	public SortedSet<Jumplet> getSortedJumplets(JumpTargetConfig config) {
		SortedSet<Jumplet> jumplets = new TreeSet<Jumplet>(ORDER);
		if (config != null) {
			for (Category category : config.getCategoryArray()) {
				for (Issue issue : category.getIssueArray()) {
					for (Jumplet jumplet : issue.getJumpletArray()) {
						jumplets.add(jumplet);
					}
				}
			}
		}
		return jumplets;
	}
}
