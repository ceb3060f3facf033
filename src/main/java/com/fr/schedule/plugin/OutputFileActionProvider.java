package com.fr.schedule.plugin;

/**
 * A plug-in's kind of scheduled output action, registered under "OutputFileActionProvider".
 */
public interface OutputFileActionProvider {

    /**
     * The action's class, an OutputFileAction.
     */
    Class classForOutputFileAction();
}
