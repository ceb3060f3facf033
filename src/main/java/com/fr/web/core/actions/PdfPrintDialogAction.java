package com.fr.web.core.actions;

import com.fr.base.ConfigManager;

import java.util.Map;

/**
 * The print setting dialog of pdf printing for a report session; the other kinds of printing
 * extend it with their own type.
 */
public class PdfPrintDialogAction extends ExportDialogAction {

    private final String printType;

    public PdfPrintDialogAction() {
        this("pdf");
    }

    protected PdfPrintDialogAction(String printType) {
        super("read_" + printType + "_print_dialog", "printSetting");
        this.printType = printType;
    }

    protected void addValues(Map<String, Object> map) {
        map.put("printType", printType);
        map.put("fitPaper", ConfigManager.getProviderInstance().isFitPaper() ? "checked" : "");
    }
}
