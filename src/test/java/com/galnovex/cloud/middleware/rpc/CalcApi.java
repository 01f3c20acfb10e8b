/*
 * Remote interface the RPC tests call, with its in-process implementation. It offers an addition,
 * a sum of item quantities, and a division that throws the declared checked CalcException for a
 * zero divisor, so tests can see values and declared exceptions cross the call.
 */
package com.galnovex.cloud.middleware.rpc;

import java.io.Serializable;
import java.util.List;

/**
 * The tests' remote interface, offered by the running test app (app code written in mixed case).
 */
@RemoteCall("DemoApp@demoprovider")
public interface CalcApi {

    int add(int a, int b);

    int count(List<Item> items);

    int divide(int a, int b) throws CalcException;

    /**
     * Serializable so Hessian can carry it; the JSON tests read it back through its public qty
     * field.
     */
    class Item implements Serializable {
        public int qty;
    }

    class CalcException extends Exception {
        public CalcException(String message) {
            super(message);
        }
    }

    class Impl implements CalcApi {
        public int add(int a, int b) {
            return a + b;
        }

        public int count(List<Item> items) {
            int n = 0;
            // Sums qty over all items: two items of 7 give 14.
            for (Item item : items) {
                n += item.qty;
            }
            return n;
        }

        public int divide(int a, int b) throws CalcException {
            if (b == 0) {
                throw new CalcException("division by zero");
            }
            return a / b;
        }
    }
}
