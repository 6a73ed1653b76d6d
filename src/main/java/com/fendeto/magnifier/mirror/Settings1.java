/*
 * Loads the mirror preferences from XML and then fills the "camera_in_use" list at run time. Each
 * camera id gets one entry, labelled front or back by its facing, and the id as a decimal string
 * becomes the stored value.
 */
package com.fendeto.magnifier.mirror;

import android.hardware.Camera;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.magnify.lab.R;

/**
 * The mirror's settings, as Mirror reads them. The camera list offers the device's cameras.
 */
public class Settings1 extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mirror_settings);

		int count = Camera.getNumberOfCameras();
		String[] names = new String[count];
		String[] ids = new String[count];
		// One CameraInfo is reused, and getCameraInfo overwrites it on each pass.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++)
		{
			Camera.getCameraInfo(i, info);
			// Two cameras with the same facing get the same label and differ only by their stored
			// values, such as "0" and "1".
			names[i] = getString(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? R.string.front_camera : R.string.back_camera);
			ids[i] = String.valueOf(i);
		}
		// The cast relies on mirror_settings declaring "camera_in_use" as a ListPreference; with
		// zero cameras the list gets empty arrays.
		ListPreference cameras = (ListPreference) findPreference("camera_in_use");
		cameras.setEntries(names);
		cameras.setEntryValues(ids);
	}
}
