// Stand-in for the report/form engine (renderer): evaluates the plain formulas of stand-in templates.
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Calculator {

    private final List<ParameterMapNameSpace> nameSpaces = new ArrayList<ParameterMapNameSpace>();
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * The name space searched first from now on.
     */
    public void pushNameSpace(ParameterMapNameSpace nameSpace) {
        nameSpaces.add(0, nameSpace);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object evalValue(String text) throws UtilEvalError {
        return eval(text);
    }

    /**
     * A text beginning with "=" is a formula: NOW(), $name, a quoted text or a number; any other
     * value is its own result, and so is a formula of another form.
     */
    public Object eval(Object value) {
        if (!(value instanceof String) || !((String) value).startsWith("=")) {
            return value;
        }
        String formula = ((String) value).substring(1).trim();
        if ("NOW()".equalsIgnoreCase(formula)) {
            return new Date();
        }
        if (formula.startsWith("$")) {
            for (ParameterMapNameSpace nameSpace : nameSpaces) {
                Object variable = nameSpace.getVariable(formula.substring(1));
                if (variable != null) {
                    return variable;
                }
            }
            return null;
        }
        if (formula.length() > 1 && formula.startsWith("\"") && formula.endsWith("\"")) {
            return formula.substring(1, formula.length() - 1);
        }
        try {
            return new BigDecimal(formula);
        } catch (NumberFormatException e) {
            return formula;
        }
    }
}
