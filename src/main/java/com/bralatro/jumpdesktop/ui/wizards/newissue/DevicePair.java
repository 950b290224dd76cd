/*
 * Holds a target device and a reference device, each with its manufacturer; the fields are set
 * once in the constructor and are only read afterwards.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue;

import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceManufacturer;

import java.util.Objects;

public class DevicePair
{
	private DeviceManufacturer targetManu;
	private Device target;
	private DeviceManufacturer referenceManu;
	private Device reference;
	
	/**
	 * Arguments come in target-then-reference order, each manufacturer before its device, matching
	 * the field pairs.
	 */
	public DevicePair (DeviceManufacturer tm,
					   Device t,
					   DeviceManufacturer rm,
					   Device r)
	{
		this.targetManu = tm;
		this.target = t;
		this.referenceManu = rm;
		this.reference = r;
	}
	
	public Device getReference ()
	{
		return reference;
	}
	
	public Device getTarget ()
	{
		return target;
	}
	
	public DeviceManufacturer getReferenceManufacturer()
	{
		return referenceManu;
	}
	
	public DeviceManufacturer getTargetManufacturer ()
	{
		return targetManu;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DevicePair))
		{
			return false;
		}
		
		DevicePair p = (DevicePair)o;
		// Equality looks only at the two devices and ignores the manufacturers; Objects.equals
		// lets a null device match another null device.
		if (Objects.equals(this.target, p.target) && Objects.equals(this.reference, p.reference))
		{
			return true;
		}
		
		return false;
	}
}
