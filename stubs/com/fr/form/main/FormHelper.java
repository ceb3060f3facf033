// Stand-in for the report/form engine (renderer): joins a form's parameters with a session's.
package com.fr.form.main;

import com.fr.base.Parameter;

import java.util.Map;

public class FormHelper {

    private FormHelper() {
    }

    /**
     * Puts the form's parameter defaults into the map where it has no value of that name.
     */
    public static void apply4Parameters(Map<String, Object> parameters, Form form) {
        if (form == null) {
            return;
        }
        for (Parameter parameter : form.getParameters()) {
            parameters.putIfAbsent(parameter.getName(), parameter.getValue());
        }
    }
}
