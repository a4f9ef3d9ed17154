/*
 * Tests the settings view opened from the main screen's toolbar menu. When preferences say a
 * sensor is available, the fingerprint switch starts off, toggling it stores the enabled state,
 * and the change-PIN and change-password rows start their screens. Without a sensor the row is
 * hidden and the switch is disabled.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import com.ixtemex.acms.Activity.ChangePasswordActivity;
import com.ixtemex.acms.Activity.ChangePinActivity;
import com.ixtemex.acms.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    private MainActivity openSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main.findViewById(R.id.toolbar_menu));
        return main;
    }

    @Test
    public void withASensorTheSwitchStoresItsStateAndTheRowsOpenTheirScreens() {
        prefs().setIsFingerprintAvailable(true);
        MainActivity main = openSettings();
        Switch fingerprint = main.findViewById(R.id.fingerprint_enable_switch);
        // Enabled is off by default, so the first click turns it on.
        assertFalse(fingerprint.isChecked());
        click(fingerprint);
        assertTrue(prefs().getIsFingerprintEnabled());

        click(main.findViewById(R.id.change_pin_btn));
        assertEquals(ChangePinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.change_pwd_btn));
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutASensorTheRowIsHidden() {
        MainActivity main = openSettings();
        assertEquals(View.GONE, main.findViewById(R.id.fingerprint_ln).getVisibility());
        assertFalse(((Switch) main.findViewById(R.id.fingerprint_enable_switch)).isEnabled());
    }
}
