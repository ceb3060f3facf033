package com.fr.web.core.process.reportprocess;

/**
 * A stored part of the report process workflow.
 */
public interface ProcessElement {
}
