package com.fr.base.extension;

/**
 * The kinds of template file, by file name extension.
 */
public enum FileExtension {
    CPT("cpt");

    private final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Whether the file name ends with ".extension", in any case.
     */
    public boolean matchExtension(String fileName) {
        return fileName.toLowerCase().endsWith("." + extension);
    }
}
