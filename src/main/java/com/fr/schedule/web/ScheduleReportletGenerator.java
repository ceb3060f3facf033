package com.fr.schedule.web;

/**
 * The scheduler's reportlet generator, registered in the "ReportletGenerator" collection.
 */
public class ScheduleReportletGenerator {

    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    private ScheduleReportletGenerator() {
    }

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }
}
