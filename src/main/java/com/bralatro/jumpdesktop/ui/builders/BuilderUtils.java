/* Part of the plug-in's missing builders: adds and removes a builder in a project's build spec. */
package com.bralatro.jumpdesktop.ui.builders;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

class BuilderUtils {
	/**
	 * Idempotent: a project whose build spec already names builderId is left unchanged.
	 */
	static void addBuilder(IProject project, String builderId) throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(builderId)) {
				return;
			}
		}
		// The new command goes at the end of the build spec, so it runs after the builders already
		// there.
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		// Edits to the description take effect only through setDescription; without this call the
		// project keeps its old build spec.
		project.setDescription(description, null);
	}

	/**
	 * Drops every command with this builder name, duplicates included, and writes the description
	 * only when at least one was removed.
	 */
	static void removeBuilder(IProject project, String builderId) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand command : description.getBuildSpec()) {
			if (!command.getBuilderName().equals(builderId)) {
				kept.add(command);
			}
		}
		if (kept.size() < description.getBuildSpec().length) {
			description.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
			project.setDescription(description, null);
		}
	}
}
