/*
 * Lets the user pair target devices, picked in a device selector on the left, with reference
 * devices shown in a tree on the right, and optionally attach a custom plugin and a reference
 * label to each pair. The tree is built from ReferenceTargetNode objects: a root with no device,
 * reference nodes beneath it, and target nodes beneath each reference. The content and label
 * providers render this tree, and harvest returns its root to the wizard. In lateral-jump mode the
 * references come from an existing project's target builds via addPortingReference, references can
 * be deleted and relabelled, and the page is valid only while enabled reference/label pairs are
 * unique. Clicking a target in the selector fills the related-devices table and warns about
 * related targets that are already chosen.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.pages;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelector;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.RelatedDevicesTable;
import com.bralatro.jumpdesktop.ui.utils.UIUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.JumpPlugin;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewReferenceWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Widgets must exist before addReferenceDevice, selectItem or refreshTargetsTreeViewer are called,
 * because they use the tree viewer directly. addPortingReference can be called earlier: it only
 * builds the tree, which is shown once addWidgets sets the viewer input.
 */
@SuppressWarnings("restriction")
public class ReferenceTargetWizardPage extends AbstractJumpDesktopUIPluginWizardPage {

	/**
	 * Keys used by addPushButton and addToolTipText to look up widget labels and tool tips.
	 */
	static final String MOVE_RIGHT_BUTTON_KEY = "moveRight";
	static final String MOVE_LEFT_BUTTON_KEY = "moveLeft";
	static final String MOVE_ALL_RIGHT_BUTTON_KEY = "moveAllRight";
	static final String MOVE_ALL_LEFT_BUTTON_KEY = "moveAllLeft";

	static final String REFERENCE_LABEL_KEY = "referenceLabel";
	static final String CHANGE_VERSION_BUTTON_KEY = "changeVersion";

	static final String REFERENCE_INDICATOR_LABEL_KEY = "referenceIndicator";

	/**
	 * Filled on each mouse-up in the target selector and emptied when the manufacturer changes; it
	 * stays null until addWidgets runs, which the mouse handler checks.
	 */
	private RelatedDevicesTable relatedDevicesTable;

	private SelectionListener TARGETS_MANUFACTURER_LISTENER = new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// A manufacturer change replaces the selector's device list, so the related devices of
			// the earlier selection no longer apply.
			ReferenceTargetWizardPage.this.relatedDevicesTable.setRelatedDevices(null);

		}
	};

	private MouseListener TARGETS_TABLE_MOUSECLICK_LISTENER = new MouseAdapter() {

		@Override
		public void mouseUp(MouseEvent e) {
			// Clears any earlier related-target warning before the checks below may set a new one.
			setMessage("");
			List<ReferenceTargetNode> selections = getSelectedReferenceTargets();
			Collection<Device> targetsToAdd = targetSelector.getSelectedDevices();
			if (targetsToAdd.size() < 1) {
				// No target selected so no need to set related devices
				return;
			}

			// Update reference devices table

			try {
				if (relatedDevicesTable != null) {
					// Set related devices
					Set<Device> relatedDevices = new TreeSet<Device>();
					for (Iterator i = targetsToAdd.iterator(); i.hasNext();) {
						Device device = (Device) i.next();
						IJumpDevicesCacheManager manager = JumpDevicesUIPlugin.getCacheManager();
						Set<Device> devices = null;
						// Related devices are read from the device cache for each selected target
						// in turn, and a null result is skipped. A DeviceException aborts the rest
						// and leaves the table as it was, because setRelatedDevices runs only
						// after the loop.
						devices = manager.getRelatedDevices(device,
								new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
						if (devices != null) {
							relatedDevices.addAll(devices);
						}
					}
					relatedDevicesTable.setRelatedDevices(relatedDevices);

					// Check already selected targets
					boolean err = false;
					// With several targets selected, any selected target that appears in the union
					// of related devices is reported as already selected. Only the first such
					// target is named, and the already-defined check below is then skipped.
					if (targetsToAdd.size() > 1) {
						for (Iterator i = targetsToAdd.iterator(); i.hasNext();) {
							Device device = (Device) i.next();
							if (relatedDevices.contains(device)) {
								setMessage(JumpDesktopUIPlugin.getResourceString(ReferenceTargetWizardPage.class,
										"relatedJumpTarget.message.prefix") + device.getFriendlyName()
										+ JumpDesktopUIPlugin.getResourceString(ReferenceTargetWizardPage.class,
												"relatedJumpTarget.message.alreadySelected.suffix"),
										WARNING);
								err = true;
								break;
							}
						}
					}
					if (err) {
						return;
					}

					// Check already defined targets
					for (ReferenceTargetNode ref : selections) {
						for (Iterator i = ref.getChildIterator(); i.hasNext();) {
							ReferenceTargetNode next = (ReferenceTargetNode) i.next();
							if (relatedDevices.contains(next.getDevice())) {
								setMessage(JumpDesktopUIPlugin.getResourceString(ReferenceTargetWizardPage.class,
										"relatedJumpTarget.message.prefix") + next.getDevice().getFriendlyName()
										+ JumpDesktopUIPlugin.getResourceString(ReferenceTargetWizardPage.class,
												"relatedJumpTarget.message.alreadyExists.suffix"),
										WARNING);
								break;
							}
						}
					}
				}

			} catch (DeviceException e1) {
				// A failure to read related devices is only logged, and the page message stays
				// cleared.
				e1.printStackTrace();
			}

		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			moveTargetsToReferences();
		}
	};

	/**
	 * Adds every device selected in the target selector under each selected reference node; for
	 * example, 2 targets and 2 selected references give 4 new target nodes. Nothing is added when
	 * no target is selected, when the limit below would be passed, or when no reference node is
	 * selected; each of these cases shows an information dialog instead.
	 */
	void moveTargetsToReferences() {
		List<ReferenceTargetNode> selections = getSelectedReferenceTargets();
		Collection<Device> targetsToAdd = targetSelector.getSelectedDevices();
		if (targetsToAdd.size() < 1) {
			MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					getResourceString("noTargetsSelected.title"), getResourceString("noTargetsSelected.message"));
			return;
		}

		// The limit counts the enabled targets already in the tree plus the selected targets times
		// every selected tree node, targets included. For example, 7 existing enabled targets with
		// 2 targets and 2 selected nodes give 7 + 4 = 11, which is over 10 and rejected. Disabled
		// targets do not count toward the 10.
		int numNewTargets = getEnabledTargetCount(referenceTargetTree);
		int numTooAdd = (targetsToAdd.size() * selections.size());
		if ((numNewTargets + numTooAdd) > 10) {
			MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					getResourceString("tooManyTargetsSelected.title"), getResourceString(
							"tooManyTargetsSelected.message", new Object[] { 10, numNewTargets }));
			return;
		}

		boolean targetAdded = false;
		if (selections != null) {
			for (ReferenceTargetNode refTar : selections) {
				if (refTar.isReferenceNode()) {
					// A device whose id the reference already holds is not added again, because a
					// reference's children are a set ordered by device id.
					addTargets(refTar, targetsToAdd);
					targetAdded = true;
				}
			}
		}
		if (targetAdded) {
			refreshTargetsTreeViewer();
			referenceTargetsTreeViewer.expandAll();
		} else {
			MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					getResourceString("noReferencesSelected.title"),
					getResourceString("noReferencesSelected.message"));
		}
	}

	/**
	 * Counts all targets, enabled or not, across every reference under the root; returns zero
	 * before any tree exists.
	 */
	private int getTargetCount() {
		int count = 0;
		if (referenceTargetTree != null) {
			for (ReferenceTargetNode child : referenceTargetTree.children) {
				count += child.getChildCount();
			}
		}

		return count;
	}

	/**
	 * Sums the enabled targets under every reference of the page's whole tree; returns zero before
	 * any tree exists.
	 */
	private int getEnabledTargetCount(ReferenceTargetNode node) {
		int count = 0;
		if (referenceTargetTree != null) {
			for (ReferenceTargetNode child : referenceTargetTree.children) {
				count += child.getEnabledChildCount();
			}
		}

		return count;
	}

	/**
	 * Returns the viewer's current selection as a list of nodes; the move-left handler sorts this
	 * list in place.
	 */
	private List<ReferenceTargetNode> getSelectedReferenceTargets() {
		TreeSelection referenceSelection = (TreeSelection) referenceTargetsTreeViewer.getSelection();
		return referenceSelection.toList();
	}

	private JumpDevicesUISelector targetSelector;

	private TreeViewer referenceTargetsTreeViewer;

	/**
	 * Root of the tree shown by the viewer. Its device is null, its children are references in
	 * insertion order, and each reference's children are targets. It stays null until a reference
	 * is added, porting references are loaded, or harvest runs.
	 */
	private ReferenceTargetNode referenceTargetTree;

	/**
	 * True when references come from a project being ported. It allows deleting and relabelling
	 * references, turns on the uniqueness check in pageValid, and blocks the Next button.
	 */
	private boolean isLateralJump = false;

	private int previousPageIndex;

	private Composite setVersionComposite;

	private Composite infoComposite;

	private Text referenceLabelText;

	/**
	 * One node of the reference/target tree, whose role follows from the parent given to the
	 * constructor. Under the root it becomes a reference whose children are kept sorted by device
	 * id; under a reference it becomes a target. Each node gets a GUID identifier at creation,
	 * which lets callers find a reference again with getReferenceNode.
	 */
	public static class ReferenceTargetNode implements Cloneable {
		/**
		 * Orders targets by device id. The reference's TreeSet also uses it to decide equality, so
		 * two targets with the same id count as one.
		 */
		static Comparator<ReferenceTargetNode> TARGET_NODES_COMPARATOR = new Comparator<ReferenceTargetNode>() {
			@Override
			public int compare(ReferenceTargetNode o1, ReferenceTargetNode o2) {
				return o1.device.getDeviceId().compareTo(o2.device.getDeviceId());
			}
		};
		Device device;
		boolean isReference;
		/**
		 * Set only on porting reference nodes: it holds the reference device of the target build,
		 * while device holds that build's target device.
		 */
		Device portingReference;

		Collection<ReferenceTargetNode> children;
		ReferenceTargetNode parent;
		/**
		 * Reference label shown after the device name and compared in refAndVersionsUnique; a null
		 * or empty label shows nothing.
		 */
		String version;
		JumpPlugin customJumpPlugin;
		boolean enabled = true;
		String id;

		/**
		 * Copies the root's references and their targets into a new tree of fresh node objects
		 * with the same ids, so getReferenceNode finds matching nodes in both trees. Only devices,
		 * ids and reference versions are copied; enabled flags, custom plugins, porting references
		 * and target builds keep their defaults in the copy.
		 */
		@Override
		public Object clone() {
			ReferenceTargetNode cloneTree = new ReferenceTargetNode();
			ReferenceTargetNode refNode;
			for (ReferenceTargetNode refNodeToClone : children) {
				refNode = new ReferenceTargetNode(cloneTree, refNodeToClone.getDevice());
				refNode.id = refNodeToClone.id;
				refNode.version = refNodeToClone.version;
				for (ReferenceTargetNode tarNodeToClone : refNodeToClone.children) {

					new ReferenceTargetNode(refNode, tarNodeToClone.device).id = tarNodeToClone.id;
				}
			}

			return cloneTree;
		}

		/**
		 * Root constructor: no device, no parent, and a LinkedList of children, so references keep
		 * the order in which they were added.
		 */
		ReferenceTargetNode() {
			this.children = new LinkedList<ReferenceTargetNode>();
			this.parent = null;
			this.id = JumpUtils.getGUID();
		}

		public File getCustomPluginFile() {
			return this.customJumpPlugin == null ? null : this.customJumpPlugin.getTargetFile();
		}

		/**
		 * A parent without a device is the root, so this node becomes a reference with a sorted
		 * set of children; a reference parent makes it a target. Under any other parent no device
		 * is stored. The node always records its parent, yet a target whose device id is already
		 * under the reference is not added to the set.
		 */
		ReferenceTargetNode(ReferenceTargetNode parentNode, Device device) {
			this();
			if (parentNode.device == null) { // direct child of the root
				this.children = new TreeSet<ReferenceTargetNode>(TARGET_NODES_COMPARATOR);
				this.device = device;
				this.isReference = true;
			} else if (parentNode.isReference) { // first degree children
				this.device = device;
				this.isReference = false;
			}
			parentNode.children.add(this);
			this.parent = parentNode;
		}

		/**
		 * Porting reference: built as a reference under the root with the build's target device,
		 * then given the build's reference device. It also sets the parent's (the root's) version
		 * to an empty string.
		 */
		ReferenceTargetNode(ReferenceTargetNode parentNode, Device ref, Device target) {
			this(parentNode, target);
			parentNode.version = "";
			this.portingReference = ref;
			this.isReference = true;
		}

		/**
		 * Builds a root with one reference per device, added in the selector's display order.
		 */
		ReferenceTargetNode(Collection<Device> devices) {
			this();
			SortedSet<Device> sortedDevices = new TreeSet<Device>(JumpDevicesUISelector.DEVICE_DISPLAY_COMPARATOR);
			sortedDevices.addAll(devices);
			for (Device refDev : sortedDevices) {
				new ReferenceTargetNode(this, refDev);
			}
		}

		/**
		 * True only for a reference that is the last child of the root; this relies on the root's
		 * children being the LinkedList created by the root constructor.
		 */
		public boolean isLastReferenceNode() {
			if (!isReference) {
				return false;
			}
			LinkedList<ReferenceTargetNode> siblings = (LinkedList<ReferenceTargetNode>) this.parent.children;
			if (siblings.getLast() == this) {
				return true;
			}
			return false;
		}

		public void setCustomPlugin(JumpPlugin jumpPlugin) {
			this.customJumpPlugin = jumpPlugin;
		}

		public Device getDevice() {
			return this.device;
		}

		public Object[] getChildren() {
			return this.children.toArray();
		}

		public Iterator<ReferenceTargetNode> getChildIterator() {
			return this.children.iterator();
		}

		public void removeChild(ReferenceTargetNode child) {
			this.children.remove(child);
		}

		boolean isRoot() {
			if (this.parent == null) {
				return true;
			} else {
				return false;
			}
		}

		boolean isPortingReferenceNode() {
			if (this.portingReference != null) {
				return true;
			}
			return false;
		}

		boolean isReferenceNode() {
			return this.isReference;
		}

		public boolean isTargetNode() {
			// The root also has no device and is not a reference, so it counts as neither a
			// reference nor a target.
			if (this.isReference || this.device == null) {
				return false;
			}
			return true;
		}

		/**
		 * Linear search that compares device ids rather than node identity; returns the first
		 * match or null.
		 */
		ReferenceTargetNode findChild(Device device) {
			for (ReferenceTargetNode rtn : this.children) {
				if (device.getDeviceId().equals(rtn.device.getDeviceId())) {
					return rtn;
				}
			}
			return null;
		}

		/**
		 * Wraps the label in a new AppVersion on each call, including when the label is null.
		 */
		public IAppVersion getAppVersion() {
			return new AppVersion(version);
		}

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Example: device Phone with version 2.0 and porting reference Ref gives "Phone (2.0)
		 * [Ref] "; the root yields null.
		 */
		public String toString() {
			if (this.device == null) {
				return null;
			}
			String deviceName = this.device.getFriendlyName();
			deviceName = this.version == null ? deviceName : deviceName + " (" + version + ")";
			return this.isPortingReferenceNode() ? deviceName + " [" + portingReference.getFriendlyName() + "] "
					: deviceName;
		}

		public String getVersion() {
			return version;
		}

		public int getChildCount() {
			return children.size();
		}

		/**
		 * Counts only enabled children; returns zero for a null or empty collection.
		 */
		public int getEnabledChildCount() {
			if (children == null || children.size() == 0) {
				return 0;
			}
			int count = 0;
			for (Iterator<ReferenceTargetNode> it = children.iterator(); it.hasNext();) {
				ReferenceTargetNode node = (ReferenceTargetNode) it.next();
				if (node.isEnabled()) {
					count++;
				}
			}
			return count;
		}

		public String getIdentifier() {
			return id;
		}

		public ReferenceTargetNode getParent() {
			return parent;
		}

		private ITargetBuild build;

		public void setTargetBuild(ITargetBuild build) {
			this.build = build;
		}

		public ITargetBuild getTargetBuild() {
			return this.build;
		}
	}

	/**
	 * Feeds the tree viewer from the node tree. getElements returns the children of the input, so
	 * the root itself is never shown and references appear as top-level items.
	 */
	public static class ReferenceTargetsTreeContentProvider implements ITreeContentProvider {
		private boolean hideDisabled;

		public ReferenceTargetsTreeContentProvider() {
			this(false);
		}

		public ReferenceTargetsTreeContentProvider(boolean hideDisabled) {
			super();
			this.hideDisabled = hideDisabled;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			Object[] children = getRtn(parentElement).getChildren();
			// With hideDisabled set, disabled nodes are left out at every level. This page uses
			// the no-argument constructor, so disabled nodes are shown instead.
			if (hideDisabled && children != null) {
				ArrayList<Object> newChildren = new ArrayList<Object>(children.length);
				for (Object child : children) {
					if (((ReferenceTargetNode) child).isEnabled()) {
						newChildren.add(child);
					}
				}
				children = newChildren.toArray();
			}
			return children;
		}

		@Override
		public Object getParent(Object element) {
			return getRtn(element).parent;
		}

		@Override
		public boolean hasChildren(Object element) {
			Collection children = getRtn(element).children;
			if (children != null && children.size() > 0) {
				return true;
			}
			return false;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Supplies icons, text and colours for nodes; disabled nodes get white text on grey and the
	 * disabled variants of the icons.
	 */
	public static class ReferenceTargetsLabelProvider extends LabelProvider implements IColorProvider {
		/**
		 * Created once, on the default display, and shared by every instance; the white foreground
		 * is a system colour.
		 */
		private static final Color DISABLED_BACKGROUND = new Color(Display.getDefault(), new RGB(190, 190, 190));
		private static final Color DISABLED_FOREGROUND = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		/**
		 * When true, targets are shown without the plugin name in angle brackets.
		 */
		private boolean hidePlugin;

		public ReferenceTargetsLabelProvider() {
			this(false);
		}

		public ReferenceTargetsLabelProvider(boolean hideDisabled) {
			super();
			hidePlugin = hideDisabled;
		}

		@Override
		public Image getImage(Object element) {
			ReferenceTargetNode rtn = getRtn(element);
			Device device = rtn.device;
			if (device == null) {
				return null;
			}
			String fileName;
			if (rtn.isReferenceNode()) {
				fileName = rtn.enabled ? "/icons-cache/other/reference_device.gif"
						: "/icons-cache/other/reference_device_disabled.gif";
			} else {
				fileName = rtn.enabled ? "/icons-cache/other/target_device.gif"
						: "/icons-cache/other/target_device_disabled.gif";
			}

			return JumpCommonUIMainImageUtils.getImage(getClass(), fileName);

		}

		@Override
		public String getText(Object element) {
			ReferenceTargetNode rtn = (ReferenceTargetNode) element;
			if (rtn.isRoot()) {
				return JumpDesktopUIPlugin.getResourceString(this, "addReference.label");
			}
			Device device = rtn.device;
			if (device == null) {
				return null;
			}
			String deviceName = device.getFriendlyName();
			// Example: Phone with version 2.0 and porting reference Ref gives "Phone ( 2.0 ) [Ref]
			// ". An enabled target with no custom plugin then gets " <", the default-plugin
			// resource string and ">" appended, while disabled targets get no plugin suffix.
			deviceName = ValidationUtils.isEmpty(rtn.version) ? deviceName : deviceName + " ( " + rtn.version + " )";
			deviceName = rtn.isPortingReferenceNode() ? deviceName + " [" + rtn.portingReference.getFriendlyName()
					+ "] " : deviceName;
			if (rtn.isTargetNode() && !hidePlugin) {
				if (rtn.enabled) {
					String pluginName = rtn.customJumpPlugin == null ? JumpDesktopUIPlugin.getResourceString(
							ReferenceTargetWizardPage.class, "defaultCustomPlugin") : rtn.customJumpPlugin
							.getFriendlyName();
					return deviceName + " <" + pluginName + ">";
				}
			}

			return deviceName;
		}

		public Color getBackground(Object element) {
			ReferenceTargetNode rtn = (ReferenceTargetNode) element;
			return rtn.enabled ? null : DISABLED_BACKGROUND;
		}

		public Color getForeground(Object element) {
			ReferenceTargetNode rtn = (ReferenceTargetNode) element;
			return rtn.enabled ? null : DISABLED_FOREGROUND;
		}
	}

	private SelectionAdapter MOVE_RIGHT_LISTENER = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			moveTargetsToReferences();
		}
	};

	/**
	 * Puts references before targets and treats two nodes of the same kind as equal, so the stable
	 * Collections.sort keeps the selection's own order within each kind.
	 */
	private Comparator<ReferenceTargetNode> REFERENCE_TARGET_COMPARATOR = new Comparator<ReferenceTargetWizardPage.ReferenceTargetNode>() {
		public int compare(ReferenceTargetNode o1, ReferenceTargetNode o2) {

			if (o1.isReferenceNode() && o2.isTargetNode()) {
				return -1;
			} else if (o1.isTargetNode() && o2.isReferenceNode()) {
				return 1;
			} else {
				return 0;
			}
		}

	};
	/**
	 * Removes the selected tree nodes. Targets are removed without asking. References are removed
	 * only in lateral-jump mode and only after confirmation; once the user ticks the remember box,
	 * the remaining selected references go without further dialogs. Cancelling the dialog keeps
	 * that reference.
	 */
	private SelectionAdapter MOVE_LEFT_LISTENER = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			List<ReferenceTargetNode> selections = getSelectedReferenceTargets();

			// Handle reference nodes before target nodes
			Collections.sort(selections, REFERENCE_TARGET_COMPARATOR);

			// Now remove all
			Boolean doForAllReferences = Boolean.FALSE;

			for (ReferenceTargetNode rtn : selections) {

				if (rtn.isTargetNode()) {
					removeNode(rtn);
					continue;
				}

				if (!rtn.isReferenceNode()) {
					continue;
				}

				if (!isLateralJump) {
					MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
							getResourceString("cannotDeleteReferences.title"),
							getResourceString("cannotDeleteReferences.message") + " "
									+ rtn.getDevice().getFriendlyName());

					continue;
				}

				if (doForAllReferences) {
					removeNode(rtn);
					continue;
				}

				// Confirm dialog if a reference is selected
				DeleteReferenceDialog dialog = new DeleteReferenceDialog(rtn, false);
				int returnCode = dialog.open();
				// OK returns one of the two custom codes set in okPressed; Cancel or closing the
				// shell returns another code, so nothing is removed.
				if (returnCode == DeleteReferenceDialog.OK_REMEMBER || returnCode == DeleteReferenceDialog.OK_FORGET) {
					removeNode(rtn);
				}
				if (returnCode == DeleteReferenceDialog.OK_REMEMBER) {
					doForAllReferences = true;
				}

			}

			// Refreshed once, after the whole selection has been handled.
			refreshTargetsTreeViewer();
		}
	};

	private ReferenceTargetWizardPage(AbstractJumpCommonUIPlugin plugin, String id, IDialogSettings settings,
			int textFieldLimit) {
		super(plugin, id, settings, textFieldLimit);
	}

	/**
	 * A non-null toPortId loads porting references from that project right away. The widgets don't
	 * exist yet, so addPortingReference only builds the tree and addWidgets shows it later.
	 * PORTING_REFERENCES_COMPARATOR is already set by then, because instance field initialisers
	 * run before this constructor body.
	 */
	public ReferenceTargetWizardPage(String id, IDialogSettings settings, int textFieldLimit, String toPortId) {
		this(JumpDesktopUIPlugin.getDefault(), id, settings, textFieldLimit);

		if (toPortId != null) {
			addPortingReference(toPortId);
			isLateralJump = true;
		}

	}

	public void addSecondDescription() {
		setDescription(getDescription() + " " + getResourceString("description2"));
	}

	public void setLateralJump(boolean jumpJump) {
		isLateralJump = jumpJump;
	}

	/**
	 * Appends a reference under the root, creating the root on first use, then resets the viewer
	 * input and selects the new top-level item. It needs the viewer, so it must run after
	 * addWidgets.
	 */
	public ReferenceTargetNode addReferenceDevice(Device referenceDevice, String version) {
		if (referenceTargetTree == null) {
			referenceTargetTree = new ReferenceTargetNode();
		}
		ReferenceTargetNode rtn = new ReferenceTargetNode(referenceTargetTree, referenceDevice);
		referenceTargetsTreeViewer.setInput(referenceTargetTree);
		rtn.version = version;
		selectItem(rtn);

		return rtn;
	}

	/**
	 * Searches top-level items only, so it can select reference nodes but not targets; it does
	 * nothing when no item matches.
	 */
	public void selectItem(ReferenceTargetNode rtn) {
		Tree tree = referenceTargetsTreeViewer.getTree();
		for (TreeItem ti : tree.getItems()) {
			if (ti.getData() == rtn) {
				tree.setSelection(ti);
				return;
			}
		}
	}

	/**
	 * Rebuilds the tree from every target build of the project named by toPortId, one porting
	 * reference per build, and selects the first enabled one with its label loaded into the label
	 * field. A JddUiException is only logged and keeps whatever was built so far; lateral mode is
	 * switched on either way.
	 */
	public void addPortingReference(String toPortId) {
		IJumpProject jumpProject = null;
		ReferenceTargetNode defaultSelectedNode = null;
		try {
			jumpProject = JumpDesktopUIPlugin.getJumpProject(WorkspaceUtils.findProject(toPortId));
			referenceTargetTree = new ReferenceTargetNode();

			// First gather all reference build
			List<ITargetBuild> portingReferenceTargetBuilds = new ArrayList<ITargetBuild>();
			for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
				for (IReferenceVersion refVer : refBuild.getReferenceVersions()) {
					for (ITargetBuild targetBuild : refVer.getTargetBuilds()) {
						portingReferenceTargetBuilds.add(targetBuild);
					}
				}
			}

			// Now sort reference builds
			Collections.sort(portingReferenceTargetBuilds, PORTING_REFERENCES_COMPARATOR);

			// Now populate tree
			for (ITargetBuild targetBuild : portingReferenceTargetBuilds) {
				ReferenceTargetNode rtn = addPortingReferenceNode(referenceTargetTree, targetBuild);

				if (defaultSelectedNode == null && rtn.enabled) {
					defaultSelectedNode = rtn;
				}
			}

		} catch (JddUiException e) {
			e.printStackTrace();
		}

		// When this runs from the constructor the viewer is still null, so it stops here;
		// addReferenceTargetsSection then shows the tree.
		setLateralJump(true);
		if (this.referenceTargetsTreeViewer == null) {
			return;
		}
		this.referenceTargetsTreeViewer.setInput(referenceTargetTree);
		if (defaultSelectedNode != null) {
			selectItem(defaultSelectedNode);
			enableSetVersionComposite(defaultSelectedNode, true);
		}
	}

	/**
	 * Creates the porting reference node for one target build, enabled only when
	 * JumpUtils.isLateralJumpable accepts the build. Its label defaults to the reference version's
	 * version string when the reference version folder has no default-label property, or when
	 * reading that property fails; when the property exists, the label stays null.
	 */
	static ReferenceTargetNode addPortingReferenceNode(ReferenceTargetNode root, ITargetBuild targetBuild) {
		ReferenceTargetNode portingRtn = new ReferenceTargetNode(root,
				targetBuild.getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice(), targetBuild
						.getTargetDevice().getDevice());

		portingRtn.enabled = JumpUtils.isLateralJumpable(targetBuild);
		IResource refVerFolder = WorkspaceUtils.findWorkspaceResource(targetBuild.getReferenceVersion()
				.getRootDirectory());
		try {
			if (refVerFolder.getPersistentProperty(IJumpCommonUIMainConstants.PPK_DEFAULT_REFERENCE_LABEL) == null) {
				portingRtn.version = targetBuild.getReferenceVersion().getAppVersion().getVersionString();
			}
		} catch (CoreException e) {
			portingRtn.version = targetBuild.getReferenceVersion().getAppVersion().getVersionString();
		}

		return portingRtn;
	}

	/**
	 * Lays the page out on a three-column grid: the target selector, the move buttons and the
	 * reference tree, then the related-devices group in the next cell. The tree section uses
	 * referenceTargetTree, which may already hold porting references.
	 */
	@Override
	protected void addWidgets(Composite control) {
		GridLayout gl = (GridLayout) control.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 0;// make this compact

		addTargetSection(control);
		addButtonsSection(control);
		addReferenceTargetsSection(control);

		Group group = addGroup(control, "related-devices");
		GridData gd = (GridData) group.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 125;
		gd.minimumHeight = 100;
		gd.minimumWidth = 250;

		gd.horizontalSpan = 1;

		// Selecting devices in the related-devices table does nothing on this page.
		ISelectionChangedListener listener = new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			}
		};

		relatedDevicesTable = new RelatedDevicesTable(group, listener, false, false);

		control.pack();
	}

	/**
	 * Two arrow buttons stacked in a narrow centred column: ">>" runs moveTargetsToReferences and
	 * "<<" runs the move-left removal.
	 */
	private void addButtonsSection(Composite control) {
		Composite buttonsGroup = new Composite(control, SWT.NONE);
		GridData groupGridLayoutData = new GridData(GridData.CENTER, GridData.CENTER, false, true);
		groupGridLayoutData.minimumWidth = 40;
		buttonsGroup.setLayoutData(groupGridLayoutData);
		GridLayout groupGridLayout = new GridLayout(1, true);

		groupGridLayout.marginRight = 6;
		groupGridLayout.verticalSpacing = 10;
		buttonsGroup.setLayout(groupGridLayout);

		// Left and right arrow buttons
		Button button = addPushButton(buttonsGroup, MOVE_RIGHT_BUTTON_KEY, MOVE_RIGHT_LISTENER);
		button.setText(">>");
		addToolTipText(MOVE_RIGHT_BUTTON_KEY);
		setHorizontalAlignment(button, GridData.CENTER);

		button = addPushButton(buttonsGroup, MOVE_LEFT_BUTTON_KEY, MOVE_LEFT_LISTENER);
		button.setText("<<");
		addToolTipText(MOVE_LEFT_BUTTON_KEY);
		setHorizontalAlignment(button, GridData.CENTER);
		setVerticalSpan(button, 2);

		setVerticalAlignment(buttonsGroup, GridData.CENTER);
		setHorizontalAlignment(buttonsGroup, GridData.CENTER);
	}

	private void addReferenceTargetsSection(Composite control) {
		Group group = addGroup(control, "reference-targets");
		JumpDevicesUISelector.setGroupSize(group);

		// Set info about disabled reference branches
		infoComposite = new Composite(group, SWT.NONE);
		GridLayout infoLayout = new GridLayout(2, false);
		infoComposite.setLayout(infoLayout);
		GridData infoGd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		infoGd.widthHint = 250;
		infoComposite.setLayoutData(infoGd);

		Text text = new Text(infoComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		text.setText(getResourceLabelString("customPluginInfo"));
		GridData textGd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		text.setLayoutData(textGd);

		Label label = new Label(infoComposite, SWT.NONE);
		label.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/contract.png"));
		label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				infoComposite.setVisible(false);
				// Hiding alone would keep its cell, so the composite is moved last and its height
				// hint zeroed to free the space; pack then re-lays out the group.
				infoComposite.moveBelow(null);
				// Take the composite out of the layout area
				(GridData.class.cast(infoComposite.getLayoutData())).heightHint = 0;
				group.pack(true);// This will recalculate composite location
			}
		});

		// Set reference tree
		int style = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;

		Tree tree = new Tree(group, style);
		GridData treeGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeGd.heightHint = 250;
		treeGd.widthHint = 250;
		tree.setLayoutData(treeGd);
		referenceTargetsTreeViewer = new TreeViewer(tree);
		// Hash lookup maps elements to items through equals and hashCode, which nodes leave at
		// identity, so each node object maps to its own item.
		referenceTargetsTreeViewer.setUseHashlookup(true);
		referenceTargetsTreeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

		referenceTargetsTreeViewer.setContentProvider(new ReferenceTargetsTreeContentProvider());
		referenceTargetsTreeViewer.setLabelProvider(new ReferenceTargetsLabelProvider());
		// The input may still be null here for a new project, leaving the tree empty until
		// addReferenceDevice sets the root.
		referenceTargetsTreeViewer.setInput(referenceTargetTree);

		// Set version composite
		setVersionComposite = new Composite(group, SWT.NONE);
		GridData versionGd = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
		setVersionComposite.setLayoutData(versionGd);
		setVersionComposite.setLayout(new GridLayout(7, false));

		referenceLabelText = addTextField(setVersionComposite, REFERENCE_LABEL_KEY,
				getResourceLabelString("setReferenceLabel"), false);
		setWidthHint(referenceLabelText, 50);
		// Writes the field's text to the first selected node as its label and revalidates, since a
		// new label can create or clear a duplicate reference/label pair. The button is visible
		// only while a single enabled reference is selected in lateral mode.
		addPushButton(setVersionComposite, CHANGE_VERSION_BUTTON_KEY, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) referenceTargetsTreeViewer.getSelection();

				ReferenceTargetNode rtn = (ReferenceTargetNode) selection.getFirstElement();
				rtn.version = referenceLabelText.getText();
				refreshTargetsTreeViewer();
				setPageComplete(pageValid());
			}
		});

		// Hidden until the selection listener enables it.
		enableAllInComposite(setVersionComposite, false);

		// Double-clicking an enabled target opens a list of custom plugins from the preferences
		// plus a default entry. Choosing the default entry clears the target's plugin; choosing
		// another builds a JumpPlugin from the file path stored for it. If that fails, an error is
		// shown and the earlier plugin stays.
		referenceTargetsTreeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				Object selectedElement = IStructuredSelection.class.cast(event.getSelection()).getFirstElement();

				try {
					ReferenceTargetNode rtn = (ReferenceTargetNode) selectedElement;
					if (!rtn.isTargetNode() || !rtn.isEnabled()) {
						return;
					}
					Device selectedDevice = rtn.getDevice();

					ListDialog dialog = UIUtils.getListDialogWithContextHelp(getControl().getShell(),
							ReferenceTargetWizardPage.class.getSimpleName() + ".SelectCustomCollectionDialog");
					dialog.setContentProvider(new ArrayContentProvider());
					dialog.setLabelProvider(new LabelProvider());
					Map<String, String> pluginsMap = JumpDesktopUIPlugin.getDefault().getListPreferences(
							"_preference.prefix._plugins.");
					// The default entry maps to null, which below means no custom plugin.
					pluginsMap.put("<" + getResourceString("defaultCustomPlugin") + ">", null);
					Object[] plugins = pluginsMap.keySet().toArray();
					dialog.setInput(plugins);
					dialog.setTitle(getResourceString("customPluginSelection.title") + " : "
							+ selectedDevice.getFriendlyName());
					String messageKey = plugins.length > 0 ? "customPluginSelection.description"
							: "customPluginSelection.alt.description";
					dialog.setMessage(getResourceString(messageKey));
					if (dialog.open() == Window.OK) {
						String result = null;
						if (dialog.getResult() != null && dialog.getResult().length > 0) {
							result = (String) dialog.getResult()[0];
						}
						// Get the selected plugin
						if (result != null) {
							JumpPlugin jumpPlugin;
							String tempFile = pluginsMap.get(result);
							if (tempFile != null) {
								try {
									jumpPlugin = new JumpPlugin(result, new File(tempFile));
									rtn.customJumpPlugin = jumpPlugin;
								} catch (Exception e) {
									MessageUtils.openError(ReferenceTargetWizardPage.class, "jfmFileNotValid");
								}
							} else {
								rtn.customJumpPlugin = null;
							}

							referenceTargetsTreeViewer.refresh();
							// Selects the parent reference, because selectItem only finds
							// top-level items.
							selectItem(rtn.parent);
						}
					}

					return;
				} catch (ClassCastException e) {
				}
			}

		});

		// Drops disabled nodes from the widget's selection. The event still carries the original
		// selection, so in lateral mode a single disabled reference is still examined and brings
		// up the cannot-use dialog. The label field is offered only when exactly one enabled
		// reference is selected.
		referenceTargetsTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Tree tree = referenceTargetsTreeViewer.getTree();
				Collection<TreeItem> currSelection = new ArrayList<TreeItem>();
				for (TreeItem item : tree.getSelection()) {
					if (getRtn(item.getData()).enabled) {
						currSelection.add(item);
					}
				}
				tree.setSelection(currSelection.toArray(new TreeItem[currSelection.size()]));

				if (!isLateralJump) {
					return;
				}
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				boolean enable = false;

				ReferenceTargetNode rtn = null;
				if (selection.size() == 1) {
					try {
						rtn = (ReferenceTargetNode) selection.getFirstElement();
						enable = rtn.isReferenceNode() && rtn.isEnabled();
						if (!rtn.isTargetNode() && !enable) {
							MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
									getResourceString("cannotUseReference.title") + " - "
											+ rtn.getDevice().getFriendlyName(),
									getResourceString("cannotUseReference.message"));
						}
					} catch (Exception e) {
					}
				}

				enableSetVersionComposite(rtn, enable);

			}
		});

	}

	/**
	 * Shows or hides the label controls and loads the node's label into the field, using an empty
	 * string for null; rtn is read only when enabling.
	 */
	private void enableSetVersionComposite(ReferenceTargetNode rtn, boolean enable) {
		enableAllInComposite(setVersionComposite, enable);
		if (enable) {
			String versionText = rtn.version == null ? "" : rtn.version;
			referenceLabelText.setText(versionText);
		} else {
			referenceLabelText.setText("");
		}
	}

	private void enableAllInComposite(Composite composite, boolean enable) {
		composite.setEnabled(enable);
		for (Control child : composite.getChildren()) {
			child.setEnabled(enable);
		}
		// Visibility follows enablement, so a disabled composite is also hidden.
		composite.setVisible(enable);
	}

	private void addTargetSection(Composite control) {
		targetSelector = new JumpDevicesUISelector(control);

		targetSelector.setTitle(getResourceString("targets.label"));

		// Mouse-up refreshes the related devices, and double-click moves the selection to the
		// references.
		targetSelector.addMouseListener(TARGETS_TABLE_MOUSECLICK_LISTENER);

		targetSelector.addManufacturerSelectionListener(TARGETS_MANUFACTURER_LISTENER);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return getWizard().getPreviousPage(this);
	}

	@Override
	public boolean canFinish() {
		return pageValid();
	}

	/**
	 * Never returns null: an empty root is created when no reference exists, and the live root,
	 * not a copy, is returned.
	 */
	@Override
	public Object harvest() {
		if (referenceTargetTree == null) {
			referenceTargetTree = new ReferenceTargetNode();
		}
		return referenceTargetTree;
	}

	/**
	 * Builds a key from each enabled reference's device id followed by its label; for example, id
	 * 7 with label 1.0 gives "71.0", and a null label gives "7null". A second equal key makes the
	 * set's add fail, so the check returns false. Disabled references are ignored, and the tree
	 * must already exist.
	 */
	private boolean refAndVersionsUnique() {
		Set<String> refAndVersion = new HashSet<String>();
		for (Object child : referenceTargetTree.getChildren()) {
			ReferenceTargetNode refNode = (ReferenceTargetNode) child;
			if (refNode.enabled
					&& !refAndVersion.add(new StringBuilder(String.valueOf(refNode.device.getDeviceId()))
							.append(refNode.version).toString())) {
				return false;// Non unique
			}
		}
		return true;
	}

	/**
	 * Outside lateral mode every state is valid. In lateral mode, duplicate enabled
	 * reference/label pairs show an error, and any earlier error is cleared once the pairs are
	 * unique.
	 */
	public boolean pageValid() {
		if (!isLateralJump) {
			return true;
		}

		if (!refAndVersionsUnique()) {
			setErrorMessage(getResourceString("refAndVersions.error.message"));
			return false;
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * There is no next page in lateral mode or inside the add-reference wizard, so those flows
	 * must finish from this page.
	 */
	@Override
	public boolean canFlipToNextPage() {
		if (isLateralJump) {
			return false;
		}
		if (getWizard() instanceof AddNewReferenceWizard) {
			return false;
		}
		return true;
	}

	static void addTarget(ReferenceTargetNode node, Device device) {
		new ReferenceTargetNode(node, device);
	}

	/**
	 * Adds a target that is shown greyed, has no plugin suffix, is dropped from selections and
	 * does not count toward the ten-target limit.
	 */
	public static void addDisabledTarget(ReferenceTargetNode node, Device device) {
		ReferenceTargetNode rtn = new ReferenceTargetNode(node, device);
		rtn.enabled = false;
	}

	/**
	 * Does nothing when node is not a reference, so callers may pass any selected node.
	 */
	public static void addTargets(ReferenceTargetNode node, Collection<Device> devices) {
		if (!node.isReferenceNode()) {
			return; // only references have children
		}
		for (Device device : devices) {
			addTarget(node, device);
		}
	}

	/**
	 * Detaches the node from its parent, and any targets under a removed reference go with it. It
	 * must not be given the root, whose parent is null.
	 */
	void removeNode(ReferenceTargetNode rtn) {
		rtn.parent.children.remove(rtn);
	}

	static ReferenceTargetNode getRtn(Object element) {
		return (ReferenceTargetNode) element;
	}

	static ReferenceDevice getReferenceDevice(Device device) {
		return new ReferenceDevice(device);
	}

	static TargetDevice getTargetDevice(Device device) {
		return new TargetDevice(device);
	}

	public void removeTargetFromList(Device target) {
		targetSelector.removeDeviceFromList(target);
	}

	public int getPreviousPageIndex() {
		return previousPageIndex;
	}

	public void setPreviousPageIndex(int previousPageIndex) {
		this.previousPageIndex = previousPageIndex;
	}

	/**
	 * Greys the top-level items whose node is disabled; target items are not greyed here and rely
	 * on the label provider's colours.
	 */
	public void refreshTargetsTreeViewer() {
		referenceTargetsTreeViewer.refresh();
		for (TreeItem item : referenceTargetsTreeViewer.getTree().getItems()) {
			item.setGrayed(!getRtn(item.getData()).enabled);
		}
		referenceTargetsTreeViewer.expandAll();
	}

	/**
	 * Empties the root without refreshing the viewer, so callers must refresh when the tree is
	 * shown.
	 */
	public void clearReferenceTargets() {
		if (referenceTargetTree != null && referenceTargetTree.children != null) {
			referenceTargetTree.children.clear();
		}
	}

	/**
	 * Confirms removing one reference. It returns OK_REMEMBER or OK_FORGET instead of the usual OK
	 * code, so the caller learns whether the remember box was ticked; both values differ from
	 * Window.OK and Window.CANCEL.
	 */
	private class DeleteReferenceDialog extends Dialog {
		final static int OK_REMEMBER = 2;
		final static int OK_FORGET = 3;

		ReferenceTargetNode referenceNode;
		Button rememberDecisionButton;
		boolean moveAll;

		DeleteReferenceDialog(ReferenceTargetNode rtn, boolean moveAll) {
			super(JumpDesktopUIPlugin.getActiveWorkbenchShell());
			this.referenceNode = rtn;
			this.moveAll = moveAll;
		}

		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			// With moveAll set, the dialog asks to remove targets instead; the move-left handler
			// always passes false.
			String labelKey = moveAll ? "confirmRemoveTargets" : "confirmDelete";
			ReferenceTargetWizardPage.this.addLabel(area, labelKey, SWT.NONE);
			// Image
			Composite deviceDescriptor = new Composite(area, SWT.NONE);
			deviceDescriptor.setLayout(new GridLayout(2, false));
			Label label = new Label(deviceDescriptor, SWT.NONE);
			label.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/reference_device.gif"));
			// Name
			label = new Label(deviceDescriptor, SWT.NONE);
			label.setText(this.referenceNode.device.getFriendlyName());

			this.rememberDecisionButton = addCheckbox(area, "rememberDecision");
			setHeightHint(this.rememberDecisionButton, 25);
			setVerticalAlignment(this.rememberDecisionButton, GridData.END);
			return area;
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(getResourceLabelString("confirmDeleteReference"));
		}

		protected void okPressed() {

			int returnCode = getDoForAllReferences() ? OK_REMEMBER : OK_FORGET;

			setReturnCode(returnCode);
			close();
		}

		Boolean getDoForAllReferences() {
			return rememberDecisionButton.getSelection();
		}
	}

	/**
	 * Returns a new list of the root's references, empty when no tree exists. Adding to or
	 * removing from this list leaves the tree unchanged, but the nodes in it are the live ones.
	 */
	public Collection<ReferenceTargetNode> getReferenceNodes() {
		Collection<ReferenceTargetNode> referenceNodes = new ArrayList<ReferenceTargetNode>();
		if (referenceTargetTree != null && referenceTargetTree.children != null) {
			referenceNodes.addAll(referenceTargetTree.children);
		}

		return referenceNodes;
	}

	/**
	 * Finds a reference by the GUID given at creation, and returns null when none matches. Clones
	 * keep ids, so an identifier taken from one tree finds the matching node in a copy.
	 */
	public ReferenceTargetNode getReferenceNode(String identifier) {
		for (ReferenceTargetNode rtn : getReferenceNodes()) {
			if (rtn.getIdentifier().equals(identifier)) {
				return rtn;
			}
		}
		return null;
	}

	/**
	 * Moves on to the next id only when the previous ids are equal; for example, builds with equal
	 * build and version ids are ordered by their own target build ids.
	 */
	private Comparator<ITargetBuild> PORTING_REFERENCES_COMPARATOR = new Comparator<ITargetBuild>() {
		public int compare(ITargetBuild o1, ITargetBuild o2) {
			String o1Rep = o1.getReferenceVersion().getReferenceBuild().getId();
			String o2Rep = o2.getReferenceVersion().getReferenceBuild().getId();
			if (o1Rep.equals(o2Rep)) {
				o1Rep = o1.getReferenceVersion().getId();
				o2Rep = o2.getReferenceVersion().getId();
				if (o1Rep.equals(o2Rep)) {
					o1Rep = o1.getId();
					o2Rep = o2.getId();
				}
			}
			return o1Rep.compareTo(o2Rep);
		}
	};

	/**
	 * Returns the live root, which is null before any reference exists, whereas harvest creates
	 * one.
	 */
	public ReferenceTargetNode getReferenceTargetTree() {
		return referenceTargetTree;
	}

	@Override
	protected void setContextHelp() {
		ContextHelpManager.setContextHelp(getControl(), this);
	}

}
