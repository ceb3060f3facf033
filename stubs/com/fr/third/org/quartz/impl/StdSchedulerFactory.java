// Thin hand-on to Quartz (org.quartz-scheduler:quartz): settings under the repackaged names
// ("com.fr.third.org.quartz.…", class names too) reach Quartz's StdSchedulerFactory under its own names.
package com.fr.third.org.quartz.impl;

import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;

public class StdSchedulerFactory {

    private static final String PREFIX = "com.fr.third.";

    private final org.quartz.impl.StdSchedulerFactory factory;

    public StdSchedulerFactory(Properties props) throws SchedulerException {
        Properties quartz = new Properties();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            quartz.setProperty(strip(entry.getKey()), strip(entry.getValue()));
        }
        try {
            factory = new org.quartz.impl.StdSchedulerFactory(quartz);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e.getMessage(), e);
        }
    }

    private static String strip(Object value) {
        String text = String.valueOf(value);
        return text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text;
    }

    public Scheduler getScheduler() throws SchedulerException {
        final org.quartz.Scheduler scheduler;
        try {
            scheduler = factory.getScheduler();
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e.getMessage(), e);
        }
        return (Scheduler) Proxy.newProxyInstance(Scheduler.class.getClassLoader(), new Class[]{Scheduler.class}, (proxy, method, args) -> {
            try {
                return scheduler.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(scheduler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof org.quartz.SchedulerException && !(cause instanceof SchedulerException)
                        ? new SchedulerException(cause.getMessage(), cause) : cause;
            }
        });
    }
}
