package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether a request may go on; where it may not, {@link #action} answers it.
 */
public interface PrivilegeVote {

    boolean isPermitted();

    void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
