package com.norrovel.dating.lib.countrycode;

/**
 * Told the country the user picked.
 */
public interface OnPick {
    void onPick(Country country);
}
