// Stand-in for the report/form engine (renderer): the server printers the web print may use.
package com.fr.report.web;

public class Printer {

    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        this.printers = printers;
    }
}
