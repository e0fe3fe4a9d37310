package NorraVia;

/**
 * The subcode and detail of a contextual error; -1 means unset.
 */
public class ErrorContext {

    private final int subcode;
    private final int detail;

    public ErrorContext(int subcode, int detail) {
        this.subcode = subcode;
        this.detail = detail;
    }

    public int getSubcode() {
        return subcode;
    }

    public int getDetail() {
        return detail;
    }

    /**
     * Copies the values that are set onto the exception.
     */
    public void applyTo(ContextualException e) {
        if (subcode != -1)
            e.setSubcode(subcode);
        if (detail != -1)
            e.setDetail(detail);
    }
}
