/*
 * Holds summarize's count, total and mean as a mutable bean whose fields start at zero, which
 * summarize uses as its starting sums.
 */
package demo.calc;

import java.io.Serializable;

/**
 * CalcService.summarize's answer (Serializable, as Hessian needs).
 */
public class Summary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    /**
     * Long, so adding many int values can pass the int range without wrapping.
     */
    private long total;
    private double mean;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public double getMean() {
        return mean;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }
}
