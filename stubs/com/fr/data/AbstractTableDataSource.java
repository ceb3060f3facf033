// Stand-in for the report/form engine (renderer): base of the templates that are table data sources.
package com.fr.data;

public abstract class AbstractTableDataSource implements TableDataSource, Cloneable {
}
