package demo.calc;

/**
 * Declared by CalcService.divide; a caller gets it back as it was thrown.
 */
public class CalcException extends Exception {

    private static final long serialVersionUID = 1L;

    public CalcException(String message) {
        super(message);
    }
}
