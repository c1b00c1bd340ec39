/*
 * Settings screen hosted in DashboardActivity. It mirrors three preferences: a vibration flag, a
 * sound or mute mode, and the font size, stored under "fonr_size". onCreateView first copies the
 * stored values into the controls and only then attaches the listeners, so the initial setChecked
 * calls write nothing through them; only later user changes are saved. The fragment also registers
 * itself in a static field and with the dashboard as its current fragment.
 */
package com.selveno.call_a_com.Dashboard.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.view.CheckboxCustom;

public class SettingsFragment extends Fragment {

    View view;

    CheckboxCustom chkVibrate, chkMute;

    RadioButton chkSmall, chkMedium, chkLarge;
    RadioGroup myRadioGroup;
    /**
     * Set in onCreateView, so getInstant returns null until the first view is created and
     * afterwards returns the latest instance.
     */
    static SettingsFragment settingsFragment;
    public static final int SMALL = 12;
    public static final int MEDIUM = 18;
    public static final int LARGE = 22;

    public static SettingsFragment getInstant() {
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsFragment = this;
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        chkSmall = (RadioButton) view.findViewById(R.id.chkSmall);
        chkMedium = (RadioButton) view.findViewById(R.id.chkMedium);
        chkLarge = (RadioButton) view.findViewById(R.id.chkLarge);

        myRadioGroup = (RadioGroup) view.findViewById(R.id.myRadioGroup);

        chkVibrate = (CheckboxCustom) view.findViewById(R.id.chkVibrate);
        chkMute = (CheckboxCustom) view.findViewById(R.id.chkMute);


        if (SharedPreferenceUtil.getBoolean("notification_vibration", false)) {
            chkVibrate.setChecked(true);
        } else {
            chkVibrate.setChecked(false);
        }

        // Mute is shown as on for any stored value other than "sound", including the empty
        // default.
        if (SharedPreferenceUtil.getString("notification_sound", "").equalsIgnoreCase("sound")) {
            chkMute.setChecked(false);
        } else {
            chkMute.setChecked(true);
        }

        Log.e("SettingsFragment", "FontSize:" + SharedPreferenceUtil.getString("fonr_size", ""));
        String strFontSize = SharedPreferenceUtil.getString("fonr_size", "").trim();

        // The match ignores case and writes the canonical spelling back; for example, "medium" is
        // stored again as "Medium". An empty or unknown value selects Small and saves "Small".
        if (strFontSize.equalsIgnoreCase("Small")) {
            chkSmall.setChecked(true);
            chkSmall.setSelected(true);
            SharedPreferenceUtil.putValue("fonr_size", "Small");
        } else if (strFontSize.equalsIgnoreCase("Medium")) {
            chkMedium.setChecked(true);
            chkMedium.setSelected(true);
            SharedPreferenceUtil.putValue("fonr_size", "Medium");
        } else if (strFontSize.equalsIgnoreCase("Large")) {
            chkLarge.setChecked(true);
            chkLarge.setSelected(true);
            SharedPreferenceUtil.putValue("fonr_size", "Large");
        } else {
            chkSmall.setChecked(true);
            SharedPreferenceUtil.putValue("fonr_size", "Small");
        }


        chkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.e("SettingFragment", "Value :" + isChecked);
                } else {
                    Log.e("SettingFragment", "Value :" + isChecked);
                }

                // buttonView.isChecked() equals isChecked here, so the stored flag follows the
                // checkbox exactly.
                if (buttonView.isChecked()) {
                    SharedPreferenceUtil.putValue("notification_vibration", true);
                } else {
                    SharedPreferenceUtil.putValue("notification_vibration", false);
                }
            }
        });

        chkMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value is inverted: checked means "mute" and unchecked means "sound".
                if (buttonView.isChecked()) {
                    SharedPreferenceUtil.putValue("notification_sound", "mute");
                } else {
                    SharedPreferenceUtil.putValue("notification_sound", "sound");
                }
            }
        });

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button's visible text is stored, so the startup match above restores the
                // choice only if the labels read Small, Medium or Large in some letter case.
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton.isChecked()) {
                    Log.e("SettingsFragment", "RadioButton Value :" + radioButton.getText());
                    SharedPreferenceUtil.putValue("fonr_size", radioButton.getText() + "");
                    Log.e("SettingsFragment", "FontSize:" + SharedPreferenceUtil.getString("fonr_size", ""));
                }
            }
        });

        return view;
    }


}
