// Stand-in for the report/form engine (renderer): a cell recalculated because a cell it depends on changed.
package com.fr.report.core.reserve;

import com.fr.report.cell.CellElement;

public class RelationElem {

    private final CellElement cell;

    public RelationElem(CellElement cell) {
        this.cell = cell;
    }

    public CellElement getCell() {
        return cell;
    }
}
