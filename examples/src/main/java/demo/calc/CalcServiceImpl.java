/*
 * Serves the three CalcService operations with plain arithmetic, working only on the arguments and
 * keeping no state between calls.
 */
package demo.calc;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The bean that serves CalcService's remote calls.
 */
@Service
public class CalcServiceImpl implements CalcService {

    @Override
    public int add(int a, int b) {
        return a + b;
    }

    @Override
    public int divide(int dividend, int divisor) throws CalcException {
        // A zero divisor is refused with the declared CalcException, which the caller gets back,
        // before int division could throw ArithmeticException.
        if (divisor == 0) {
            throw new CalcException("divisor must not be zero");
        }
        // Int division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
        return dividend / divisor;
    }

    @Override
    public Summary summarize(List<Integer> values) {
        Summary summary = new Summary();
        for (Integer value : values) {
            summary.setCount(summary.getCount() + 1);
            summary.setTotal(summary.getTotal() + value);
        }
        // An empty list gives mean 0 instead of dividing by zero, and the cast makes the division
        // floating point, so [1, 2] gives 1.5, not 1.
        summary.setMean(summary.getCount() == 0 ? 0 : (double) summary.getTotal() / summary.getCount());
        return summary;
    }
}
