/*
 * Checks email, phone and username strings against fixed regexes; each method returns false for
 * null instead of throwing.
 */
package com.lorsara.sdk.base.util;

import java.util.regex.Pattern;

/**
 * Format checks for the account forms. Length rules are left to the forms themselves.
 */
public class RegularUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // A mainland mobile number: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    // Letters, digits and underscores; the empty string passes, as the field is hidden in some modes.
    private static final Pattern USERNAME = Pattern.compile("^\\w*$");

    public static boolean EmailMatch(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean PhoneMatch(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean UsernameMatch(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }
}
