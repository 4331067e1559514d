package util;

/**
 * Checks of what the user types before it is compared or sent.
 */
public class InputValidator {

    /** A corporate code is the token's corporate key: one to three ASCII letters or digits. */
    public static boolean isValid(String corporateCode) {
        return corporateCode != null && corporateCode.matches("[A-Za-z0-9]{1,3}");
    }
}
