package com.fr.base.io;

import com.fr.stable.xml.XMLVersion;

/**
 * A template book: it knows the XML version it was read in.
 */
public interface BaseBook {

    XMLVersion getXmlVersion();
}
