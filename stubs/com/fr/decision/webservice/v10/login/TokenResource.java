// Stand-in for the sign-in service: where a request carries its sign-in token.
package com.fr.decision.webservice.v10.login;

import javax.servlet.http.HttpServletRequest;

public enum TokenResource {
    /**
     * The token is the id of the HTTP session the platform's login signed in, sent in its cookie.
     */
    COOKIE;

    public String getToken(HttpServletRequest req) {
        return req.isRequestedSessionIdFromCookie() ? req.getRequestedSessionId() : null;
    }
}
