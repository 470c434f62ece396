/*
 * Stand-in for the country picker library com.mukesh.countrypicker, which can't be had here;
 * written from its callers only. Told which country was tapped in CountryPicker.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
