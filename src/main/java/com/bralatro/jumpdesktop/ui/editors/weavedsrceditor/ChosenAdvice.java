/*
 * Mutable holder that pairs one advice with the jumplet project it belongs to and a method type.
 * The editor reads the project from each holder to find jumplets missing from the target
 * configuration, and InsertAdvicesRunnable groups the advices by that same project before
 * inserting them.
 */
package com.bralatro.jumpdesktop.ui.editors.weavedsrceditor;

import com.bralatro.jal.inline.advice.IAdvice;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;

import org.eclipse.core.resources.IProject;

public class ChosenAdvice
{
    private IAdvice _advice;
    private IProject _jumplet;
    private JALMethodTypeEnum _methodType;

    public ChosenAdvice(IAdvice advice, IProject jumplet, JALMethodTypeEnum methodType)
    {
        _advice = advice;
        _jumplet = jumplet;
        _methodType = methodType;
    }

    public IAdvice getAdvice()
    {
        return _advice;
    }

    public void setAdvice(IAdvice advice)
    {
        _advice = advice;
    }

    public IProject getJumplet()
    {
        return _jumplet;
    }

    public void setJumplet(IProject jumplet)
    {
        _jumplet = jumplet;
    }

    public JALMethodTypeEnum getMethodType()
    {
        return _methodType;
    }

    public void setMethodType(JALMethodTypeEnum methodType)
    {
        _methodType = methodType;
    }
}
