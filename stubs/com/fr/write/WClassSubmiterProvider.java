// Stand-in for the report/form engine (renderer): a submitter that hands a report's data to a submit job.
package com.fr.write;

public interface WClassSubmiterProvider {
}
