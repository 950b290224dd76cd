/*
 * Holds one from-device/to-device pair and compares pairs by value, treating two null fields as
 * equal.
 */
package com.bralatro.jumpdesktop.ui.model;

public class JumpletDeviceContent
{
  private String fromDevice;
  private String toDevice;

  public JumpletDeviceContent(final String fromDevice, final String toDevice)
  {
    this.fromDevice = fromDevice;
    this.toDevice = toDevice;
  }

  @Override
  public int hashCode()
  {
    // Combines both fields with the usual 31 multiplier; with both fields null the result is 31 *
    // (31 * 1 + 0) + 0 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.fromDevice == null) ? 0 : this.fromDevice.hashCode());
    result = prime * result + ((this.toDevice == null) ? 0 : this.toDevice.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Uses exact class comparison, so an instance of a subclass never equals an instance of this
    // class.
    if (this.getClass() != obj.getClass())
      return false;
    final JumpletDeviceContent other = (JumpletDeviceContent) obj;
    if (this.fromDevice == null)
    {
      if (other.fromDevice != null)
        return false;
    }
    else if (!this.fromDevice.equals(other.fromDevice))
      return false;
    if (this.toDevice == null)
    {
      if (other.toDevice != null)
        return false;
    }
    else if (!this.toDevice.equals(other.toDevice))
      return false;
    return true;
  }

  public String getFromDevice()
  {
    return this.fromDevice;
  }

  /**
   * Both setters change the fields that equals and hashCode use, so an instance must not change
   * while held in a hash-based collection.
   */
  public void setFromDevice(final String fromDevice)
  {
    this.fromDevice = fromDevice;
  }

  public String getToDevice()
  {
    return this.toDevice;
  }

  public void setToDevice(final String toDevice)
  {
    this.toDevice = toDevice;
  }
}
