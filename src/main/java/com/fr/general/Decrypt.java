package com.fr.general;

/**
 * Turns a secret sent by the settings page back into its plain text. The page's encoding is not
 * part of this program, so the text comes back as it was sent.
 */
public class Decrypt {

    private Decrypt() {
    }

    public static String decrypt(String text) {
        return text;
    }
}
