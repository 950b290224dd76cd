/*
 * JumpletNode wraps a Jumplet XML object as a tree node and pairs it with a jumplet model that
 * JumpletModelManager hands out by id and revision. At construction a jumplet that is not a
 * required one is checked against the jumplet cache for staleness, gets its model, and copies that
 * model's arguments and dependencies into the XML when the model is valid. Later model saves flow
 * back into the XML through jumpletSaved, and updateOnCommit swaps in the model of a newly
 * committed id and revision. Dependency queries read the model's references, while the dependency
 * indicator flags are only stored here and are set and cleared through the setters.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Attribute.Options;
import com.solviza.jump.doc.config.xml.Attribute.Type.Enum;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jumplet node object
 */
public class JumpletNode extends Node implements IJumpletModelListener {
	
	private static final long serialVersionUID = -4093636600447999524L;
	
	private IJumpletModel jumpletModel;
	
	/**
	 * Starts true and becomes false only when the cache reports the installed revision out of
	 * date; updateOnCommit sets it back to true.
	 */
	private boolean latestRevision = true;
	/**
	 * Holds six indicator flags that only the setters below change; clearDependencyIndicators
	 * resets all of them together.
	 */
	private DependencyChecklist dependencyChecklist = new DependencyChecklist();
	/**
	 * One-way flag: setWarned can only set it to true, and nothing in this class clears it.
	 */
	private boolean warned = false;
		
	public JumpletNode(final Jumplet jumplet) {
		this(null, jumplet);
	}

	public JumpletNode(final Node issue, final Jumplet jumplet) {
		// A null jumplet gives an empty name and leaves orderId and the jumplet model unset,
		// though the type is still JUMPLET.
		super(issue, jumplet == null ? "" : jumplet.getName());
		if (jumplet != null) {
			orderId = jumplet.getOrderId();
		}
		xmlObject = jumplet;
		type = JUMPLET;
		
		if (jumplet != null) {
			// Required jumplets skip the cache check and never get a model, so the methods below
			// that read the model first check for a required jumplet.
			if (!JumpUtils.isRequiredJumplet(jumplet.getId())) {
				// determine whether installed revision is the latest
				IJumpletCacheManager cache = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
				// A JumpBaseException from the cache is ignored, which leaves latestRevision at
				// its default of true.
				try {
					if (cache.isJumpletOutOfDate(jumplet.getId(), jumplet.getRevision())) {
						latestRevision = false;
					}
				} catch (JumpBaseException e) {
				}
				
				// initialize jumplet model
				jumpletModel = JumpletModelManager.getInstance().acquireJumplet(getId(), getRevision());
			    // Arguments and dependencies are copied into the XML only when the acquired model
			    // is valid, so an invalid model leaves the jumplet as it was loaded.
			    if (jumpletModel.isValid()) {
			    	jumpletModel.populateTargetJumpletArguments(jumplet);
			    	jumpletModel.populateTargetJumpletDependencies(jumplet);
				}
			}
		}
	}

	/**
	 * Returns null when the node has no jumplet, and the same holds for getRevision.
	 */
	public String getId() {
		if (getJumplet() == null) {
			return null;
		}
		
		return getJumplet().getId();
	}

	public String getRevision() {
		if (getJumplet() == null) {
			return null;
		}
		
		return getJumplet().getRevision();
	}

	public boolean isNew() {
		return getJumpletModel().isNew();
	}

	public boolean isChanged() {
		return getJumpletModel().isChanged();
	}

	public boolean isOk() {
		return getJumpletModel().isOk();
	}

	public boolean isValid() {
		// A required jumplet counts as valid without consulting the model.
		if (JumpUtils.isRequiredJumplet((Jumplet) xmlObject) || getJumpletModel().isValid()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list on every call from the XML attribute list, in that list's order, with one
	 * Argument per attribute.
	 */
	public Collection<Argument> getArguments() {
		List<Argument> argumentsList = new ArrayList<Argument>();
		Collection<com.solviza.jump.doc.config.xml.Attribute> attributesList =
				((Jumplet) xmlObject).getAttributeList();
		for (com.solviza.jump.doc.config.xml.Attribute attributes : attributesList) {
			String name = attributes.getName();
			String value = attributes.getValue();
			Enum type = attributes.getType();
			Options options = attributes.getOptions();
			String descr = attributes.getDescription();
			boolean req = attributes.getRequired();
			// An attribute without Options passes a null value list rather than an empty one.
			argumentsList.add(new Argument(name, value, type,
					(options == null) ? null : options.getValueList(), descr, req));
		}

		return argumentsList;
	}
	
	public Jumplet getJumplet() {
		return (Jumplet) xmlObject;
	}
	
	public IJumpletModel getJumpletModel() {
		return jumpletModel;
	}
	
	@Override
	public void setOrderId(final int orderId) {
		final Jumplet jumplet = getJumplet();
		// The node and its underlying XML are both given the new order id, so they stay in step;
		// this needs a non-null jumplet.
		super.setOrderId(orderId);
		jumplet.setOrderId(orderId);
	}
	
	public boolean isLatestRevision() {
		return latestRevision;
	}
	
	public void setLatestRevision(final boolean latestRevision) {
		this.latestRevision = latestRevision;
	}
		
	public void updateOnCommit(final String id, final String revision, final boolean save)
			throws JumpBaseException {
		// The jumplet was just committed, so we know this is the latest revision
		latestRevision = true;
		
		// Deactivate jumplet model listener while we switch the model
		// to the newly committed document
		jumpletModel.removeJumpletModelListener(this);
		
		// Switch to the jumplet model of the committed id and revision
		jumpletModel = JumpletModelManager.getInstance().acquireJumplet(id, revision);

		// Update ID and/or REVISION of the Jumplet
		final Jumplet jumplet = (Jumplet) xmlObject;
		if (id != getId()) {
			// Populate target jumplet from the new jumplet model
			jumpletModel.populateTargetJumplet(jumplet);
		} else {
			// Here only the revision is written, so the rest of the jumplet XML keeps its current
			// content.
			jumplet.setRevision(revision);
		}
		
		// Save the jumplet model with the new jumplet ID and REVISION
		if (save) {
			jumpletModel.save();
		}
		
		// Reactivate jumplet model listener
		jumpletModel.addJumpletModelListener(this);
	}
	
	public Collection<Reference> getDependencies() {
		// Required jumplets report null dependencies, so hasPreexecutionDependencyTo and
		// isAntirequisiteTo return false and getPrerequisites returns null for them.
		if (JumpUtils.isRequiredJumplet(getId())) {
			return null;
		}
		
		return getJumpletModel().getDependencies();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof JumpletNode) {
			// Equality rests only on the uid, not on the wrapped jumplet or its revision.
			if (JumpletNode.class.cast(obj).getUid() == getUid()) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isWarned() {
		return warned;
	}

	public void setWarned() {
		this.warned = true;
	}

	/**************************************************************************
	 * 
	 * Jumplet Model Listener 
	 * 
	 *************************************************************************/

	@Override
	public void jumpletChanged(JumpletModelEvent jumpletEvent) {}

	@Override
	public void jumpletInvalidated(JumpletModelEvent jumpletEvent) {}

	/**
	 * Returns false for every event.
	 */
	@Override
	public boolean jumpletDisposed(JumpletModelEvent jumpletEvent) {	
		return false;
	}

	@Override
	public void jumpletSaved(JumpletModelEvent jumpletEvent) {
		final Jumplet jumplet = (Jumplet) xmlObject;
		
		// The event type is read as bit flags: bit value 2 refreshes arguments and bit value 1
		// refreshes dependencies, so a type of 3 refreshes both and a type of 0 refreshes neither.
		if ((jumpletEvent.type & 2) != 0) {
	    	getJumpletModel().populateTargetJumpletArguments(jumplet);
		}
		
		if ((jumpletEvent.type & 1) != 0) {
	    	getJumpletModel().populateTargetJumpletDependencies(jumplet);
		}

	}
	
	public boolean isStateful() {
		if (getJumplet() != null) {
			// A node without a jumplet is treated as not stateful.
			return getJumplet().getStateful();
		}
		return false;
	}

	public void setJumpletModel(IJumpletModel model) {
		this.jumpletModel = model;
	}
	
	public boolean hasPreexecutionDependencyTo(JumpletNode jumpletNode) {
		Collection<Reference> refs = getDependencies();
		if (refs == null) {
			return false;
		}
		
		for (Reference ref : refs) {
			// A reference matches when it is marked pre-execute and its include names the other
			// node's jumplet id.
			if (ref.getPreExecute() && ref.getInclude().equals(jumpletNode.getJumplet().getId())) {
				return true;
			}
		}
		
		
		try {
			// A SOURCE jumplet also counts as depending on a RESOURCE jumplet whose model has
			// pre-source execution set, even without an explicit reference.
			if (jumpletNode.getJumplet().getType() == Jumplet.Type.RESOURCE &&
					getJumplet().getType() == Jumplet.Type.SOURCE &&
					jumpletNode.getJumpletModel().getPreSourceExecute()) {
				return true;
			}
		} catch (Exception e) {
			// Any exception from the type or model checks is printed, and the method then reports
			// no dependency.
			e.printStackTrace();
		}

		return false;
	}

	public boolean isAntirequisiteTo(JumpletNode jumpletNode) {
		Collection<Reference> refs = getDependencies();
		if (refs == null) {
			return false;
		}
		
		for (Reference ref : refs) {
			// Matching works the same way as for pre-execution, but on the antirequisite flag of
			// each reference.
			if (ref.getAntirequisite() && ref.getInclude().equals(jumpletNode.getJumplet().getId())) {
				return true;
			}
		}

		return false;
	}

	public void setAntirequisitesExist(boolean antirequisitesExist) {
		dependencyChecklist.antirequisitesExist = antirequisitesExist;
	}

	public void setInCycle(boolean inCycle) {
		dependencyChecklist.inCycle = inCycle;
	}

	public void setPostexecute(boolean postexecute) {
		dependencyChecklist.postexecute = postexecute;
	}

	public void setPreexecute(boolean preexecute) {
		dependencyChecklist.preexecute = preexecute;
	}

	public void setPrerequisitesExist(boolean prerequisitesExist) {
		dependencyChecklist.prerequisitesExist = prerequisitesExist;
	}

	public void setPrerequisitesMissing(boolean prerequisitesMissing) {
		dependencyChecklist.prerequisitesMissing = prerequisitesMissing;
	}

	public void clearDependencyIndicators() {
		dependencyChecklist.clear();
	}

	public boolean isAntirequisitesExist() {
		return dependencyChecklist.antirequisitesExist;
	}

	public boolean isInCycle() {
		return dependencyChecklist.inCycle;
	}

	public boolean isPostexecute() {
		return dependencyChecklist.postexecute;
	}

	public boolean isPreexecute() {
		return dependencyChecklist.preexecute;
	}

	public boolean isPrerequisitesExist() {
		return dependencyChecklist.prerequisitesExist;
	}

	public boolean isPrerequisitesMissing() {
		return dependencyChecklist.prerequisitesMissing;
	}

	public Set<Reference> getPrerequisites() {
		Collection<Reference> dependencies = getDependencies();
		if (dependencies == null) {
			return null;
		}

		Set<Reference> prerequisites = new HashSet<Reference>();
		for (Reference ref : dependencies) {
			if (ref.getPrerequisite()) {
				prerequisites.add(ref);
			}
		}
		
		// An empty result becomes null, so callers cannot tell "no dependencies" from "no
		// prerequisites"; for example, three references with one prerequisite give a set of one,
		// and three without any give null.
		return prerequisites.isEmpty() ? null : prerequisites;
	}
	
	public boolean getInfoAvailable() {
	    return dependencyChecklist.getInfoAvailable();
	}

	private class DependencyChecklist {
		private boolean antirequisitesExist = false;
		private boolean inCycle = false;
		private boolean prerequisitesExist = false;
		private boolean prerequisitesMissing = false;
		private boolean preexecute = false;
		private boolean postexecute = false;
		
		boolean getInfoAvailable() {
			// True as soon as any one of the six flags is set, and false only when all are
			// cleared.
			return !(!antirequisitesExist && !inCycle && !prerequisitesExist && !preexecute && !postexecute
					&& !prerequisitesMissing);
		}
		void clear() {
			antirequisitesExist = false;
			inCycle = false;
			prerequisitesExist = false;
			prerequisitesMissing = false;
			preexecute = false;
			postexecute = false;
		}
	}

}
