package com.fr.base;

import java.util.Map;

/**
 * The names a formula can use, looked up in a map of parameter values; later changes to the map
 * are seen.
 */
public class ParameterMapNameSpace {

    private final Map<?, ?> parameters;

    private ParameterMapNameSpace(Map<?, ?> parameters) {
        this.parameters = parameters;
    }

    public static ParameterMapNameSpace create(Map<?, ?> parameters) {
        return new ParameterMapNameSpace(parameters);
    }

    /**
     * The value of the parameter of that name; null if the map has none.
     */
    public Object getVariable(String name) {
        return parameters.get(name);
    }
}
