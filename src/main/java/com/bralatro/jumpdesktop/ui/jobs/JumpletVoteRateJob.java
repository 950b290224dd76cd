package com.bralatro.jumpdesktop.ui.jobs;

import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class JumpletVoteRateJob implements IRunnableWithProgress
{

	private int voteValue;
	private String transformRepositoryId = "";
	private double voteResponse;

	/**
	 * 
	 * @param value This is the voting value
	 * @param jumpletId The repository id of the jumplet that is need to be voted for
	 */
	public JumpletVoteRateJob(int value, final String jumpletId)
	{
		this.voteValue = value;
		this.transformRepositoryId = jumpletId;
	}

	/**
	 * 
	 * @return return the voting respond as double value
	 * @throws Exception
	 */
	public double vote(final IProgressMonitor monitor) throws Exception
	{
		// Sends the vote value for the given repository id and returns the repository's reply.
		return JumpRepositoryUIPlugin.getJumpletsOperations().rankJumplet(transformRepositoryId, voteValue);
	}
	
	public double getVoteResponse(){
		return this.voteResponse;
	}

	public void run(final IProgressMonitor pm) throws InvocationTargetException, InterruptedException
	{
        pm.beginTask(JumpDesktopUIPlugin.getResourceString(
            JumpletVoteRateJob.class, "votingForJumplet.job.name"), 4);

		// Any failure, runtime errors included, is wrapped in InvocationTargetException; an
		// InterruptedException ends the job as if it had succeeded.
		try
		{
		    voteResponse = vote(pm);
		}
		catch (InterruptedException e){
			// Interruption is ignored
		}
		catch (Throwable t)
		{
			throw new InvocationTargetException(t);
		}
		finally
		{
			pm.done();
		}

	}

}
