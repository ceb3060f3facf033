// Stand-in for the report/form engine (renderer): one sheet of a template or of its result, a list of cells.
package com.fr.report.report;

import com.fr.report.cell.CellElement;

import java.util.List;

public interface Report {

    List<CellElement> getCells();
}
