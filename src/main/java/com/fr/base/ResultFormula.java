package com.fr.base;

/**
 * A cell formula together with the value it computed.
 */
public class ResultFormula {

    private final String content;
    private final Object result;

    public ResultFormula(String content, Object result) {
        this.content = content;
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public String toString() {
        return content;
    }
}
