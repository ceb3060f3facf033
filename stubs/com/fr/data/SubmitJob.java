// Stand-in for the report/form engine (renderer): a job that runs when a report is submitted.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

public interface SubmitJob extends XMLable {

    void doJob(Calculator calculator) throws Exception;
}
