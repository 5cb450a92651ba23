package com.minolor.datacontrolwidget.cfgactivity;

// A device connected to the hotspot, as listed in the ARP table
public class NetworkDevice
{
	/**
	 * Both fields are null until their setters are called, and nothing here checks the format of
	 * either.
	 */
	private String ipAddress;
	private String macAddress;

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}
}
