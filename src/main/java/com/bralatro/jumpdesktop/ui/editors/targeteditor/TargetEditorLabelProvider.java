/*
 * Supplies the text, icons and colors that the target editor tree shows for its nodes. Jumplet
 * nodes are labelled with their model name and version.revision, plus a resource-text marker when
 * the jumplet is not cached. Issue nodes show their synopsis, and other nodes show their name. An
 * icon is picked by node type, and jumplet icons get a repository-status overlay; a status string
 * that starts with the update-available path is drawn as two overlays. getImage caches the
 * overlaid image on the node, keyed by its overlay string, while the static variant neither reads
 * nor stores that cache.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TargetEditorLabelProvider implements ILabelProvider, IColorProvider, IJumpCommonUIMainConstants {

	/**
	 * Both color methods forward here, so the color rules live in
	 * JumpletExecutionOrderViewerMembers.
	 */
	IColorProvider colorProvider = new JumpletExecutionOrderViewerMembers.JumpletColorProvider();

	@Override
	public Image getImage(Object element) {
		// Passing true lets the node keep the overlaid image and hand it back while its overlay
		// string is unchanged.
		return getElementImage(element, true);
	}
	
	public static Image getElementImage(Object element) {
		return getElementImage(element, false);
	}
	
	/**
	 * Returns null for any element that is not a jumplet, category or issue node. With saveOverlay
	 * true, a matching overlay string returns node.getOverlay() at once; otherwise the stale image
	 * is disposed, a new one is built and stored on the node.
	 */
	public static Image getElementImage(Object element, boolean saveOverlay) {
		boolean addOverlay = true;
		String icon = null;
		if (element instanceof JumpletNode) {
			icon = JumpletExecutionOrderViewerMembers.getJumpletIconString((JumpletNode.class.cast(element)).getJumplet());
		} else if (element instanceof CategoryNode) {
			icon = "/icons-cache/other/brand.png";
		} else if (element instanceof IssueNode) {
			icon = "/icons-cache/other/issue.gif";
		} else {
			return null;
		}
		
		Image image = JumpCommonUIMainImageUtils.getImage(TargetEditorLabelProvider.class,
				icon);

		String overlayString = getOverlay(element);
		if (addOverlay && overlayString != null) {
			// The cast relies on every element that reaches this point being a Node.
			Node node = (Node) element;
			if (saveOverlay) {
				if (overlayString.equals(node.getOverlayString())) {
					return node.getOverlay();
				} else {
					// old overlay, dispose its image.
					if (node.getOverlay() != null) {
						// The node holds the cached image, so it is disposed here and then
						// cleared, so that the disposed image is never returned later.
						node.getOverlay().dispose();
						node.setOverlay(null, null);
					}
				}
			}
			
			// Check for double string overlay
			if (overlayString.startsWith("/icons-cache/repo/overlay_repo_update_available.gif")) {
				final int prefixLength = "/icons-cache/repo/overlay_repo_update_available.gif".length();
				image = JumpCommonUIMainImageUtils.addDoubleOverlay(image, overlayString.substring(prefixLength), "/icons-cache/repo/overlay_repo_update_available.gif", TargetEditorLabelProvider.class);
			} else {
				image = JumpCommonUIMainImageUtils.addBottomRightOverlay(image, overlayString,
					TargetEditorLabelProvider.class);
			}

			if (saveOverlay) {
				node.setOverlay(overlayString, image);
			}
		}

		return image;
	}
	
	/**
	 * A valid model gives "name (version.revision)" with missing parts shown as "0": version "2"
	 * and revision null give "name (2.0)". An invalid model falls back to the jumplet's own name.
	 * The bracketed suffix is added when the id and revision are not cached.
	 */
	private String getJumpletDisplay(JumpletNode jumpletNode) {
		Jumplet jumplet = jumpletNode.getJumplet();
		IJumpletModel model = jumpletNode.getJumpletModel();
		StringBuilder sb = new StringBuilder();
		String name = jumplet.getName();
		String version = null;
		String revision = null;
		if (model.isValid()) {
			name = model.getName();
			version = model.getVersion();
			revision = model.getRevision();
			sb.append(name).append(" (")
				.append(version == null ? "0" : version).append('.')
				.append(revision == null ? "0" : revision).append(')');
		} else {
			sb.append(name);
		}
		
		if (!JumpUtils.isJumpletCached(jumplet.getId(), jumplet.getRevision())) {
			sb.append(" [").append(JumpDesktopUIPlugin.getResourceString(this, "unresolvedJumplet.labelPart")).append("]");
		}
		
		return sb.toString();
	}

	@Override
	public String getText(Object element) {
		if (element instanceof JumpletNode) {
			JumpletNode jumpletNode = JumpletNode.class.cast(element);
			return getJumpletDisplay(jumpletNode);
		} else if (element instanceof IssueNode) {
			return IssueNode.class.cast(element).getIssue().getDescription().getSynopsis();
		} else {
			// String.valueOf turns a null name into "null"; the cast assumes any other element is
			// a Node.
			return new StringBuilder(String.valueOf(((Node)element).getName())).toString();
		}
	}

	/**
	 * Listeners are not kept, so this provider never fires label-change events.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Property changes alone therefore never make a viewer relabel an element.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Color getBackground(Object element) {
		return colorProvider.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		return colorProvider.getForeground(element);
	}
	
	/**
	 * Issues take the overlay of their parent category, and jumplets take their repository status;
	 * any other object gets null.
	 */
	private static String getOverlay(Object node) {
		if (node instanceof CategoryNode) {
			return getCategoryType(node);
		} if (node instanceof IssueNode) {
			return getCategoryType(IssueNode.class.cast(node).getParent());
		} if (node instanceof JumpletNode) {
			return getJumpletRepoStatus(JumpletNode.class.cast(node));
		}
		return null;
	}
	
	// Category nodes currently get no overlay.
	private static String getCategoryType(Object node) {
		return null;
	}
	
	/**
	 * The first matching state wins, checked in the order invalid, new, changed, ok. If the node
	 * is not at its latest revision, the update-available path is prepended, which makes the
	 * combined string that getElementImage splits.
	 */
	private static String getJumpletRepoStatus(JumpletNode node) {
		String icon = null;
		if (!node.isValid()) {
			icon = "/icons-cache/repo/overlay_repo_invalid.gif";
		} else if (node.isNew()) {
			icon = "/icons-cache/repo/overlay_repo_new.gif";
		} else if (node.isChanged()) {
			icon = "/icons-cache/repo/overlay_repo_changed.gif";
		} else if (node.isOk()) {
			icon = "/icons-cache/repo/overlay_repo_ok.gif";
		}
		
		if (!node.isLatestRevision()) {
			icon = new StringBuilder("/icons-cache/repo/overlay_repo_update_available.gif").append(icon).toString();
		}
		
		return icon;
	}

}
