// Stand-in for the report/form engine (renderer): reads role strings "name_roleId_roleType" of the report process.
package com.fr.report.utils;

import com.fr.web.core.process.reportprocess.ProcessConstant;

public class ReportDelimiter {

    private ReportDelimiter() {
    }

    public static boolean containsRoleDelimiter(String text) {
        return text.contains(ProcessConstant.ROLE_DELIMITER);
    }

    /**
     * The part before the last delimiter and after the one before it: "sales_3_1" gives "3".
     */
    public static String getRoleId(String text) {
        String head = text.substring(0, text.lastIndexOf(ProcessConstant.ROLE_DELIMITER));
        return head.substring(head.lastIndexOf(ProcessConstant.ROLE_DELIMITER) + 1);
    }

    /**
     * The part after the last delimiter: "sales_3_1" gives "1".
     */
    public static String getRoleType(String text) {
        return text.substring(text.lastIndexOf(ProcessConstant.ROLE_DELIMITER) + 1);
    }
}
