/*
 * Turns chosen reference and target devices into push-feed subscriptions stored in the plugin's
 * preference store. Pairs come from a two-level node tree given to a constructor, or from
 * addReferenceTargetNodes. Each pair adds itself to the shared set when it is built. run then
 * writes one key=value text entry per pair, under a key made of a timestamp taken once and a
 * running index.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;

public class SubscribeToPushFeedOperation implements IRunnableWithProgress
{
    /**
     * The pair class keeps Object equality, so two pairs of the same devices are both kept, and
     * the iteration order, and with it the index each pair gets, is not fixed.
     */
    Set<ReferenceTargetPair> _referenceTargets = new HashSet<ReferenceTargetPair>();
    String _applicationName;
    
    public SubscribeToPushFeedOperation(String applicationName)
    {
        _applicationName = applicationName;
    }

    public SubscribeToPushFeedOperation(String applicationName, ReferenceTargetNode referenceTargetTree)
    {
        this(applicationName);
        // Children of the root are references and their children are targets; only enabled targets
        // make pairs, and each node is cast to ReferenceTargetNode.
        for (Object refNode : referenceTargetTree.getChildren())
        {
            ReferenceTargetNode ref = (ReferenceTargetNode) refNode;
            for (Object targNode : ref.getChildren())
            {
                ReferenceTargetNode targ = (ReferenceTargetNode) targNode;
                if (targ.isEnabled())
                {
                    _referenceTargets.add(new ReferenceTargetPair(ref, targ));
                }
            }
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor monitor)
    {
        IPreferenceStore prefStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
        // Taken once so that all entries of one run share a key prefix, e.g.
        // "._pushSubscriptions.<millis>.0", then ".1" and so on.
        Long time = System.currentTimeMillis();
        int index = 0;
        for (ReferenceTargetPair pair : _referenceTargets)
        {
            StringBuilder sb = new StringBuilder();
            // Keys are written in the order 0, 1, 3, 2, 4, and both 3 and 4 hold the target's
            // friendly name; each line is key=value ended by a newline.
            sb.append(IJumpCommonUIMainConstants.PUSH_SUBSCRIPTION_COLUMN_KEYS[0]).append("=")
                .append(_applicationName).append('\n');
            sb.append(IJumpCommonUIMainConstants.PUSH_SUBSCRIPTION_COLUMN_KEYS[1]).append("=")
                .append(pair._reference.getDeviceId()).append('\n');
            sb.append(IJumpCommonUIMainConstants.PUSH_SUBSCRIPTION_COLUMN_KEYS[3]).append("=")
                .append(pair._target.getFriendlyName()).append('\n');
            sb.append(IJumpCommonUIMainConstants.PUSH_SUBSCRIPTION_COLUMN_KEYS[2]).append("=")
                .append(pair._target.getDeviceId()).append('\n');
            sb.append(IJumpCommonUIMainConstants.PUSH_SUBSCRIPTION_COLUMN_KEYS[4]).append("=")
                .append(pair._target.getFriendlyName()).append('\n');
            prefStore.setValue("._pushSubscriptions." + time + "." + (index++), sb.toString());
            // The monitor may be null; no task is begun, so only worked units are reported.
            if (monitor != null)
            {
                monitor.worked(1);
            }
        }
    }

    public void addReferenceTargetNodes(ReferenceTargetNode reference, ReferenceTargetNode target)
    {
        // The result isn't kept because the pair's constructor adds itself to the set.
        new ReferenceTargetPair(reference, target);
    }

    /**
     * Non-static so its constructor can reach the enclosing set; it holds the devices taken from
     * the nodes, not the nodes themselves.
     */
    private class ReferenceTargetPair
    {
        final Device _reference;
        final Device _target;
        ReferenceTargetPair(ReferenceTargetNode reference, ReferenceTargetNode target)
        {
            _reference = reference.getDevice();
            _target = target.getDevice();
            _referenceTargets.add(this);
        }
    }
}
