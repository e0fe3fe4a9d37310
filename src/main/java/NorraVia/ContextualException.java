package NorraVia;

/**
 * An exception that carries a subcode and a detail; -1 means unset.
 */
public class ContextualException extends DriverException {

    private int subcode = -1;
    private int detail = -1;

    public ContextualException(String code, String message) {
        super(code, message);
    }

    public int getSubcode() {
        return subcode;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    public int getDetail() {
        return detail;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }
}
