/*
 * Checks AccountValidator's password rules by example: which strings isValidPassword accepts, and
 * what passwordStrength returns for repeats, runs and mixes of character kinds.
 */
package com.dorvania.yicamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountValidatorTest {
    @Test
    public void aPasswordNeedsEightToTwentyLettersAndDigitsWithoutSpaces() {
        // abcd1234 has eight characters of letters and digits and passes; abc1234 has seven and
        // the 21-character string one too many, so these cases mark both ends of the 8 to 20
        // range.
        assertTrue(AccountValidator.isValidPassword("abcd1234"));
        assertFalse(AccountValidator.isValidPassword("abc1234"));
        assertFalse(AccountValidator.isValidPassword("abe0c7aaa803642ef48a3"));
        // A string of the right length still fails when it has only letters, only digits, or an
        // inner space.
        assertFalse(AccountValidator.isValidPassword("abcdefgh"));
        assertFalse(AccountValidator.isValidPassword("12345678"));
        assertFalse(AccountValidator.isValidPassword("abcd 1234"));
    }

    @Test
    public void aRepeatOrARunIsWeakElseTheKindsMixedCount() {
        // -1 marks a weak password: eight copies of one character, or an ascending digit run.
        assertEquals(-1, AccountValidator.passwordStrength("aaaaaaaa"));
        assertEquals(-1, AccountValidator.passwordStrength("12345678"));
        // abcd1235 mixes two kinds, lower case and digits, so it scores 2; Abcd123! adds upper
        // case and a symbol, which makes 4.
        assertEquals(2, AccountValidator.passwordStrength("abcd1235"));
        assertEquals(4, AccountValidator.passwordStrength("Abcd123!"));
    }
}
