package com.dorvania.yicamera.util;

/**
 * The rules an account password follows: 8 to 20 characters, with letters and digits, and no
 * spaces.
 */
public class AccountValidator {
    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 20;

    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH
                || password.contains(" ")) {
            return false;
        }
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /**
     * -1 for a weak password (one that repeats a single character or runs a sequence such as
     * "12345678"), else the number of character kinds it mixes: lower case, upper case, digits,
     * others.
     */
    public static int passwordStrength(String password) {
        boolean repeated = true;
        boolean sequence = true;
        for (int i = 1; i < password.length(); i++) {
            repeated &= password.charAt(i) == password.charAt(0);
            sequence &= password.charAt(i) == password.charAt(i - 1) + 1;
        }
        if (repeated || sequence) {
            return -1;
        }
        int kinds = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^A-Za-z0-9].*"}) {
            if (password.matches(kind)) {
                kinds++;
            }
        }
        return kinds;
    }

    /** An account is an e-mail address (name@domain.tld) or a phone number of 6 to 15 digits. */
    public static boolean isValidAccount(String account) {
        return account != null && (account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || isPhone(account));
    }

    /** A phone number: 6 to 15 digits, after an optional "+". */
    public static boolean isPhone(String account) {
        return account != null && account.matches("\\+?[0-9]{6,15}");
    }
}
