/*
 * Specializes the target-build stack action for Jump builds. The stack size comes from a plugin
 * preference, and only resources that ActionUtils reports as jumpable qualify. Each run is built
 * as a BuildJumpProjectAction that pairs the subclass's JumpType with the ITargetBuild related to
 * the chosen folder, with an optional index.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesCheck;
import com.bralatro.jumpdesktop.ui.utils.AbstractTargetBuildStackAction;
import com.bralatro.jumpdesktop.ui.utils.ActionUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public abstract class AbstractJumpActiveTargetBuildAction extends AbstractTargetBuildStackAction {

	@Override
	protected int getMaxStackSize() {
		return JumpDesktopUIPlugin.getDefault().getPreferenceStore().getInt("jump.prevJumpedMaxEntries.name");
	}

	@Override
	protected boolean isActionableResource(IResource resource) {
		return ActionUtils.isResourceJumpable(resource);
	}


	@Override
	public boolean checkPreferences(IFolder targetBuildFolder) {
		//Don't allow action if the resource doesn't relate to a target build
		if (targetBuildFolder == null) {
			return false;
		}

		// Once a folder exists, the result depends only on the preference check.
		return JumpPreferencesCheck.openPreferencePageIfPreferencesInvalid();
	}

	@Override
	protected BuildJumpProjectAction getTargetBuildAction(IFolder targetBuildFolder) {
		// The cast requires the entity related to the folder to be an ITargetBuild; any other type
		// throws ClassCastException.
		return new BuildJumpProjectAction(getJumpType(), (ITargetBuild) JumpUtils.getRelatedJumpEntity(targetBuildFolder));
	}

	protected abstract JumpType getJumpType();
		
	@Override
	protected BuildJumpProjectAction getIndexedTargetBuildAction(IFolder targetBuildFolder, int index) {
		return new BuildJumpProjectAction(getJumpType(), (ITargetBuild) JumpUtils.getRelatedJumpEntity(targetBuildFolder), index);
	}
}
