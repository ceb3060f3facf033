package com.fr.web.core.process.reportprocess.operator.creator;

import com.fr.web.core.process.reportprocess.operator.ProcessOperator;

/**
 * Creates the operators of the process steps; a plug-in registered as "ProcessOperatorCreator"
 * replaces the default one.
 */
public interface ProcessOperatorCreator {

    int currentAPILevel();

    int layerIndex();

    ProcessOperator createOperator();

    /**
     * @param operatorXML the string form of an operator (ProcessOperator.toString())
     */
    ProcessOperator createOperator(String operatorXML);

    ProcessOperator createOperator(String name, String desp);

    ProcessOperator createOperator(String ID, int operatorType);
}
