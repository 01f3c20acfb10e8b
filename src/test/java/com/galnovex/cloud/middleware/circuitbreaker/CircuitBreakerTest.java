/*
 * Checks circuit-breaker proxies built by `CirCuitBreakerProxyFactory` around `DownCalc`, whose
 * `negate` always throws. The three tests cover calling a fallback class by matching signature, a
 * timeout from the setter, and running on the caller's thread or a Hystrix pool thread.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netflix.hystrix.exception.HystrixRuntimeException;
import org.junit.Test;

/**
 * Each test uses its own command key: Hystrix keeps the first properties it sees for a key.
 */
public class CircuitBreakerTest {

    public interface Calc {
        int negate(int x, Runnable note);

        String slow(long ms) throws InterruptedException;

        String where();
    }

    public static class DownCalc implements Calc {
        public int negate(int x, Runnable note) {
            throw new IllegalStateException("down");
        }

        public String slow(long ms) throws InterruptedException {
            Thread.sleep(ms);
            return "done";
        }

        public String where() {
            return Thread.currentThread().getName();
        }
    }

    public static class CalcFallback {
        public int negate(int x, Runnable note) {
            // Null `note` gives `-x`, so a result of -21 proves both the int and the null reached
            // the fallback.
            return note == null ? -x : 0;
        }
    }

    private static Calc proxy(Class<?> fallback, CCSetter setter) {
        ICircuitBreakerProxy<Calc> factory = CirCuitBreakerProxyFactory.createCircuitBreakerProxy();
        // With no fallback class, failures reach the caller as Hystrix exceptions.
        return fallback == null ? factory.createProxy(new DownCalc(), setter) : factory.createProxy(new DownCalc(), fallback, setter);
    }

    @Test
    public void failedCallFallsBackOnPrimitiveNullAndInterfaceParameters() {
        Calc calc = proxy(CalcFallback.class, CCSetter.withGroup("cbFallback").andCommandKey("cbFallback"));
        assertEquals(-21, calc.negate(21, null));
    }

    @Test
    public void timeoutSetInSetterApplies() throws Exception {
        Calc calc = proxy(null, CCSetter.withGroup("cbTimeout").andCommandKey("cbTimeout").andExecutionTimeoutInMilliseconds(100));
        try {
            // A 600 ms sleep against a 100 ms timeout must end as a TIMEOUT failure.
            calc.slow(600);
            fail("a 600 ms call ran past a 100 ms timeout");
        } catch (HystrixRuntimeException e) {
            assertEquals(HystrixRuntimeException.FailureType.TIMEOUT, e.getFailureType());
        }
    }

    @Test
    public void threadIsolationRunsOnHystrixThread() {
        Calc semaphore = proxy(null, CCSetter.withGroup("cbSemaphore").andCommandKey("cbSemaphore"));
        // With no isolation strategy set, the call runs on the calling thread.
        assertEquals(Thread.currentThread().getName(), semaphore.where());
        Calc thread = proxy(null, CCSetter.withGroup("cbThread").andCommandKey("cbThread")
                .andExecutionIsolationStrategy(ExecutionIsolationStrategy.THREAD));
        // THREAD isolation runs on a pool thread whose name starts with "hystrix-" and the command
        // key.
        assertTrue(thread.where(), thread.where().startsWith("hystrix-cbThread-"));
    }
}
