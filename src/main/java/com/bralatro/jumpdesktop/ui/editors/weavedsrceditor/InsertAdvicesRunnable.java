/*
 * Inserts a batch of chosen advices as one progress-monitored operation. run opens a task sized to
 * the number of advices, builds a per-project map of advices, hands the whole map to an
 * InsertPointcutRunnable on the same monitor, and then closes the task.
 */
package com.bralatro.jumpdesktop.ui.editors.weavedsrceditor;

import com.bralatro.jal.inline.advice.Advice;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.InsertPointcutRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class InsertAdvicesRunnable implements IRunnableWithProgress
{
    private List<ChosenAdvice> _chosenAdvices;

    //constructors
    public InsertAdvicesRunnable(List<ChosenAdvice> chosenAdvices)
    {
        _chosenAdvices = chosenAdvices;
    }

    //public methods
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {          
        
        monitor.beginTask(
                JumpDesktopUIPlugin.getResourceString(this.getClass(), "storingModifications"), //$NON-NLS-1$
                _chosenAdvices.size());
        
        InsertPointcutRunnable insertRunnable = new InsertPointcutRunnable(getJumpletAdviceMap(), false);
        
        insertRunnable.run(monitor);
        
        monitor.done();
    }

    //private methods
    private Map<IProject,List<Advice>> getJumpletAdviceMap()
    {
        Map<IProject,List<Advice>> result = new HashMap<IProject,List<Advice>>();
        
        for(ChosenAdvice chosenAdvice : _chosenAdvices)
        {
            IProject jumplet = chosenAdvice.getJumplet();
            
            // Each project's list is created the first time that project appears, and input order
            // is kept within the list. For example, a1(A), b1(B), a2(A) gives {A:[a1,a2], B:[b1]}.
            // A null project also becomes a key, since HashMap accepts null keys.
            List<Advice> advices = result.get(jumplet);
            
            if(advices == null)
            {
                advices = new ArrayList<Advice>();
                result.put(jumplet, advices);
            }
            
            // Each chosen advice must be an Advice instance; any other IAdvice implementation
            // fails this cast with a ClassCastException.
            advices.add((Advice)chosenAdvice.getAdvice());
        }
        
        return result;
    }
}
