package com.fr.stable.xml;

/**
 * The version of the XML a file was written in.
 */
public class XMLVersion {
}
