package com.dravitro.workout.app.abs.model;

/**
 * One row of the language list: the name shown, the language code and, for the two Chinese
 * variants, the country.
 */
public class LanguageItem {
    private final String displayName;
    private final String locale;
    private final String country;

    public LanguageItem(String displayName, String locale) {
        this(displayName, locale, "");
    }

    public LanguageItem(String displayName, String locale, String country) {
        this.displayName = displayName;
        this.locale = locale;
        this.country = country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocale() {
        return locale;
    }

    public String getCountry() {
        return country;
    }
}
