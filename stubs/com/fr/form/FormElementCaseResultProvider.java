// Stand-in for the report/form engine (renderer): the calculated result of a form's element case.
package com.fr.form;

public interface FormElementCaseResultProvider {
}
