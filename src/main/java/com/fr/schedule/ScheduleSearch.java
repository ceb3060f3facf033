package com.fr.schedule;

/**
 * The scheduler's template search, registered as "TemplateWorkBookSearch".
 */
public class ScheduleSearch {

    private static final ScheduleSearch INSTANCE = new ScheduleSearch();

    private ScheduleSearch() {
    }

    public static ScheduleSearch getInstance() {
        return INSTANCE;
    }
}
