/*
 * Stand-in for the country picker library com.mukesh.countrypicker, which can't be had here;
 * written from its callers only. A dialog titled with newInstance's title that lists the countries
 * of java.util.Locale by name (with dial codes from libphonenumber, regions without one left out),
 * sorted by name, in a ListView built in code. A tap calls the listener with
 * (name, ISO code, "+<dial code>", 0: there are no flag drawables); the caller dismisses it.
 */
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /** The countries, sorted by name: each [name, code, dialCode]. */
    static List<String[]> countries() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<String[]> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            int dial = phoneUtil.getCountryCodeForRegion(code);
            if (dial == 0) continue;
            list.add(new String[]{new Locale("", code).getDisplayCountry(), code, "+" + dial});
        }
        Collator collator = Collator.getInstance();
        list.sort((a, b) -> collator.compare(a[0], b[0]));
        return list;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String[]> countries = countries();
        List<String> labels = new ArrayList<>();
        for (String[] c : countries) labels.add(c[0] + " (" + c[2] + ")");
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String[] c = countries.get(position);
            if (listener != null) listener.onSelectCountry(c[0], c[1], c[2], 0);
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments() != null ? getArguments().getString("title") : null)
                .setView(listView)
                .create();
    }
}
