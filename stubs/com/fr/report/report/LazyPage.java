// Stand-in for the report/form engine (renderer): a result sheet calculated page by page; the stand-in makes none.
package com.fr.report.report;

public interface LazyPage extends Report {
}
