package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a statement, joined by AND; each compares a column with a value that is
 * bound as a parameter. Operators: 0 =, 1 &lt;&gt;, 2 &gt;, 3 &gt;=, 4 &lt;, 5 &lt;=, 10 LIKE.
 */
public class Where {

    private final List<Condition> conditions = new ArrayList<Condition>();

    public void addColumn(String columnName, int type, int operator, Object value) {
        conditions.add(new Condition(columnName, type, operator(operator), value));
    }

    private static String operator(int operator) {
        switch (operator) {
            case 0:
                return "=";
            case 1:
                return "<>";
            case 2:
                return ">";
            case 3:
                return ">=";
            case 4:
                return "<";
            case 5:
                return "<=";
            case 10:
                return "LIKE";
            default:
                throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    /**
     * The WHERE clause with a leading space, or an empty string when there is no condition.
     */
    public String toSQL(Dialect dialect) {
        StringBuilder sql = new StringBuilder();
        for (Condition condition : conditions) {
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(dialect.quote(condition.column))
                    .append(' ').append(condition.operator).append(" ?");
        }
        return sql.toString();
    }

    /**
     * Binds the values from parameter index on and returns the next free index.
     */
    public int applyParameters(PreparedStatement statement, int index) throws SQLException {
        for (Condition condition : conditions) {
            DBUtils.setParameter(statement, index++, condition.value, condition.type);
        }
        return index;
    }

    private static class Condition {
        private final String column;
        private final int type;
        private final String operator;
        private final Object value;

        private Condition(String column, int type, String operator, Object value) {
            this.column = column;
            this.type = type;
            this.operator = operator;
            this.value = value;
        }
    }
}
