// Stand-in for the report/form engine (renderer): answers a check box combo's request for its choices.
package com.fr.form.ui;

public abstract class ComboCheckBoxDataFilter extends ComboBoxDataFilter {
}
