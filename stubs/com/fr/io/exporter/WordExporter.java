// Stand-in for the report/form engine (renderer): the Word export writes the HTML tables, which Word opens.
package com.fr.io.exporter;

public class WordExporter extends HTMLExporter {
}
