// Stand-in for the report/form engine (renderer): an element case of a form, calculated into pages.
package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.page.PageSetProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.WidgetSessionIDInfor;

import java.util.Map;

public interface FormElementCaseProvider {

    void setName(String name);

    void setTabledataSource(TableDataSource source);

    Object resolveExpandAttr(WidgetSessionIDInfor session, String attr);

    Object resolveVariable(WidgetSessionIDInfor session, Object range, CalculatorProvider calculator);

    /**
     * The names of the blocks this case must be calculated with.
     */
    String[] dependenceBlocks();

    /**
     * Calculates this case with the given blocks and keeps its result in the session.
     */
    void executeGivenElements(String[] blocks, WidgetSessionIDInfor session, Map parameters) throws Exception;

    PageSetProvider generateCachedPageset(FormElementCaseResultProvider result);

    /**
     * Calculates this case, keeps its result in the session and returns its pages.
     */
    PageSetProvider generateNewPageSet(Map parameters, WidgetSessionIDInfor session);
}
