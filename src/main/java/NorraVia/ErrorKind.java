package NorraVia;

/**
 * The kind that classifies an ErrorInfoException.
 */
public abstract class ErrorKind {

    /**
     * Retryable: the subcode and detail steer the retry; -1 means unset.
     */
    public static class Contextual extends ErrorKind {
        public int subcode = -1;
        public int detail = -1;
        public ErrorContext context;
    }

    public static class Constraint extends ErrorKind {
    }

    public static class Data extends ErrorKind {
    }

    public static class Transaction extends ErrorKind {
    }

    public static class Unsupported extends ErrorKind {
    }

    public static class Authorization extends ErrorKind {
    }
}
