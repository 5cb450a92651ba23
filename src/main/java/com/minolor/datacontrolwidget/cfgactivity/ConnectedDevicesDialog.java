package com.minolor.datacontrolwidget.cfgactivity;

import android.app.Activity;
import android.app.AlertDialog;

import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;

// Dialog listing the hotspot's clients, MAC and IP per row, or "none paired"
public class ConnectedDevicesDialog
{
	private final AlertDialog dialog;

	/**
	 * The device list is read once, here; show() displays that same list and does not read it
	 * again.
	 */
	public ConnectedDevicesDialog(Activity act)
	{
		dialog = new AlertDialog.Builder(act)
				.setTitle(R.string.connected_devices)
				.setAdapter(NetUtils.getDevicesAdapter(act), null)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public void show()
	{
		dialog.show();
	}
}
