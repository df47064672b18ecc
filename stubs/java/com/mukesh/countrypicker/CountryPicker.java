/*
 * Stand-in for the CountryPicker dialog of the com.mukesh.countrypicker library, which no
 * registry here serves. It lists the countries that libphonenumber knows, with their dial codes,
 * and hands the pick to the listener: name, ISO code, dial code without "+", and one placeholder
 * flag image for every country.
 */
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvavan.mobile.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> codes = new ArrayList<>(util.getSupportedRegions());
        codes.sort(Comparator.comparing(code -> new Locale("", code).getDisplayCountry()));
        String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new Locale("", codes.get(i)).getDisplayCountry() + " (+" + util.getCountryCodeForRegion(codes.get(i)) + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("dialogTitle"))
                .setItems(labels, (dialog, which) -> {
                    String code = codes.get(which);
                    if (listener != null) {
                        listener.onSelectCountry(new Locale("", code).getDisplayCountry(), code,
                                String.valueOf(util.getCountryCodeForRegion(code)), R.drawable.ic_flag);
                    }
                })
                .create();
    }
}
