/*
 * Routes each call on a JDK proxy through a Hystrix command that invokes the same method on the
 * wrapped target. With a fallback class, Hystrix failures are answered by a new instance of that
 * class running its same-signature method; without one, they surface from execute().
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import com.netflix.hystrix.HystrixCommand;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvocationHandlerImpl<T> implements InvocationHandler {
    private T target;
    /**
     * Null selects the command without a fallback; otherwise the class needs a no-argument
     * constructor and methods matching the proxied interface's signatures.
     */
    private Class<?> fallback;
    private CCSetter setter;

    public InvocationHandlerImpl(T target, CCSetter setter) {
        super();
        this.target = target;
        this.setter = setter;
    }

    public InvocationHandlerImpl(T target, Class<?> fallback, CCSetter setter) {
        super();
        this.target = target;
        this.fallback = fallback;
        this.setter = setter;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (fallback == null) {
            // A new command is built per call because a Hystrix command instance can be executed
            // only once.
            HystrixCommand<?> command = new HystrixCommand<Object>(SetterUtils.makeSetter(setter)) {
                @Override
                protected Object run() throws Exception {
                    // Exceptions thrown by the target arrive wrapped in InvocationTargetException,
                    // which Hystrix counts as a failure of run().
                    return method.invoke(target, args);
                }
            };
            // execute() blocks until run() or the fallback finishes, so callers see an ordinary
            // synchronous call.
            return command.execute();
        } else {
            HystrixCommand<?> command = new HystrixCommand<Object>(SetterUtils.makeSetter(setter)) {
                @Override
                protected Object run() throws Exception {
                    return method.invoke(target, args);
                }

                @Override
                protected Object getFallback() {
                    // The fallback is looked up by the method name plus the declared parameter types
                    // of the interface method, so primitive, null and interface-typed arguments
                    // find it too.
                    String methodName = method.getName();
                    Class<?>[] parametersType = method.getParameterTypes();
                    try {
                        Method fallbackMethod = fallback.getDeclaredMethod(methodName, parametersType);
                        Object fallbbackObj = fallback.newInstance();
                        return fallbackMethod.invoke(fallbbackObj, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Lookup, instantiation and invocation failures all end here, including
                        // exceptions thrown by the fallback method itself.
                        throw new InvalidFallbackException("Fallback class has not the same methond with target class");
                    }

                }
            };
            return command.execute();
        }

    }

}
