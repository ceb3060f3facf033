// Stand-in for the report/form engine (renderer): the pages of a calculated report.
package com.fr.page;

public interface PageSetProvider {
}
