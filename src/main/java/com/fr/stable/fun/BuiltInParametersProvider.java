package com.fr.stable.fun;

import javax.servlet.http.HttpSession;

/**
 * Puts parameters of its own into a logged-in user's session, and takes them out again.
 */
public interface BuiltInParametersProvider {

    void addBuiltInParameters(HttpSession session, String password);

    void removeBuiltInParameters(HttpSession session);
}
