package com.fr.general;

/**
 * The kind of work a record tells of: a form run or an export to one format.
 */
public enum DeclareRecordType {
    EXECUTE_TYPE_FORM,
    EXPORT_TYPE_PDF,
    EXPORT_TYPE_EXCEL_ORIGINAL,
    EXPORT_TYPE_SVG,
    EXPORT_TYPE_CSV,
    EXPORT_TYPE_TEXT,
    EXPORT_TYPE_WORD,
    EXPORT_TYPE_HTML
}
