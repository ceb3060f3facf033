package com.fr.fs.web;

/**
 * Thrown where a schedule task holds no result for the signed-in user.
 */
public class NoScheduleResultPrivilegeException extends NoPrivilegeException {
}
