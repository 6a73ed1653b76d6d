/*
 * Settings screen built from the mag_preference XML resource, whose two entries get click handlers
 * in onCreate: one asks the system to view content of any image type, and the other opens the
 * privacy policy page in whatever app views web links.
 */
package com.fendeto.magnifier.magnifier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.magnify.lab.R;

public class PreferenceActivi extends PreferenceActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.mag_preference);

        // findPreference looks entries up by the keys declared in mag_preference, so a key renamed
        // there must be renamed here, or the lookup returns null and the next line throws.
        Preference openGallery = this.findPreference("key_open_gallery");
        openGallery.setOnPreferenceClickListener(new OpenGalleryListener());

        Preference privacyPolicy = this.findPreference("key_view_privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new PrivacyPolicyListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class OpenGalleryListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                // The intent carries an action and a MIME type but no data; any failure to start
                // it, such as no installed app accepting it, is caught so the click simply does
                // nothing.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("image/*");
                startActivity(intent);
            } catch (Exception e) {
            }

            // Returning true marks the click as handled whether or not a viewer opened.
            return true;
        }
    }

    public class PrivacyPolicyListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy.html")));
            return true;
        }
    }
}
