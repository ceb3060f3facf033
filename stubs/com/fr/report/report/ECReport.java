// Stand-in for the report/form engine (renderer): a sheet made of cells (an element case).
package com.fr.report.report;

public interface ECReport extends Report {
}
