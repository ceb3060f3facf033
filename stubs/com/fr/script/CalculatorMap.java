// Stand-in for the report/form engine (renderer): the parameter map a calculation reads.
package com.fr.script;

import com.fr.base.Parameter;

import java.util.HashMap;

public class CalculatorMap extends HashMap<String, Object> {

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    /**
     * The parameters' default values by name.
     */
    public static CalculatorMap create(Parameter[] parameters) {
        CalculatorMap map = new CalculatorMap();
        for (Parameter parameter : parameters) {
            map.put(parameter.getName(), parameter.getValue());
        }
        return map;
    }
}
