package com.fr.locale;

import com.fr.general.Inter;

/**
 * Hands out the provider of localized texts.
 */
public class InterProviderFactory {

    private static final InterProvider PROVIDER = new InterProvider();

    private InterProviderFactory() {
    }

    public static InterProvider getProvider() {
        return PROVIDER;
    }

    /**
     * Texts by key in the platform's locale, as {@link Inter} gives them.
     */
    public static final class InterProvider {

        private InterProvider() {
        }

        public String getLocText(String key) {
            return Inter.getLocText(key);
        }
    }
}
