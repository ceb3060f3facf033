// Stand-in for the report/form engine (renderer): calls a submit job as a SubmitTask; a task method the job lacks does nothing and gives null.
package com.fr.data;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SubmitJobProxyHandler implements InvocationHandler {

    private final SubmitJob job;

    private SubmitJobProxyHandler(SubmitJob job) {
        this.job = job;
    }

    public static SubmitTask proxy(SubmitJob job) {
        if (job == null) {
            return null;
        }
        return (SubmitTask) Proxy.newProxyInstance(SubmitTask.class.getClassLoader(),
                new Class[]{SubmitTask.class}, new SubmitJobProxyHandler(job));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Method target;
        try {
            target = job.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            return target.invoke(job, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
