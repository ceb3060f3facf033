// Stand-in for the report/form engine (renderer): table data that builds its rows from a calculator's parameters.
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public abstract class AbstractParameterTableData {

    public abstract DataModel createDataModel(Calculator calculator) throws Exception;
}
