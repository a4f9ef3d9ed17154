/*
 * Settings screen: a switch stores the fingerprint-enabled flag in SharedPreferenceManager, and
 * two rows open the change-PIN and change-password activities. The preference manager is created
 * first in init, because both the switch listener and setCacheData read or write through it. The
 * switch's starting state comes from the stored availability and enabled flags.
 */
package com.ixtemex.acms.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.ixtemex.acms.Activity.ChangePasswordActivity;
import com.ixtemex.acms.Activity.ChangePinActivity;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.R;

public class SettingsFragment extends Fragment {
    Switch fingerprint_enable_switch;
    LinearLayout change_pin_btn;
    LinearLayout change_pwd_btn;
    LinearLayout fingerprint_ln;

    SharedPreferenceManager sharedPreferenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());

        fingerprint_enable_switch = (Switch) view.findViewById(R.id.fingerprint_enable_switch);
        change_pin_btn = (LinearLayout) view.findViewById(R.id.change_pin_btn);
        fingerprint_ln = (LinearLayout) view.findViewById(R.id.fingerprint_ln);
        change_pwd_btn = (LinearLayout) view.findViewById(R.id.change_pwd_btn);

        // The listener is attached before setCacheData sets the switch. setChecked calls it only
        // when the state actually changes, and then it writes back the same value that was just
        // read.
        fingerprint_enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceManager.setIsFingerprintEnabled(isChecked);
            }
        });
        setCacheData();

        change_pin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePinActivity .class);
                startActivity(intent);
            }
        });

        change_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity .class);
                startActivity(intent);
            }
        });
    }

    private void setCacheData() {
        boolean isFingerprintAvailable = sharedPreferenceManager.getIsFingerprintAvailable();

        // When fingerprint is recorded as unavailable, the switch is forced off and disabled, and
        // its row is hidden; the stored enabled flag is left unchanged.
        if(isFingerprintAvailable){
            // Otherwise the switch mirrors the stored enabled flag.
            if (sharedPreferenceManager.getIsFingerprintEnabled()) {
                fingerprint_enable_switch.setChecked(true);
            } else {
                fingerprint_enable_switch.setChecked(false);
            }
        }else{
            fingerprint_enable_switch.setChecked(false);
            fingerprint_enable_switch.setEnabled(false);
            fingerprint_ln.setVisibility(View.GONE);
        }
    }

}
