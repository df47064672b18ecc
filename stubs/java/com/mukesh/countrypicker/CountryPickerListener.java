/*
 * Stand-in for the listener of the com.mukesh.countrypicker library, which no registry here
 * serves: it receives the picked country.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
