// Stand-in for the report/form engine (renderer): the view of a submit job that the submitter calls, see SubmitJobProxyHandler.
package com.fr.data;

import com.fr.script.Calculator;

import java.sql.Connection;

public interface SubmitTask {

    void setConnection(Connection connection);

    void doJob(Calculator calculator) throws Exception;

    String getDBName(Calculator calculator);
}
