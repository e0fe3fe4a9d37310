package NorraVia;

/**
 * Base of the data providers; holds the date-time format their values are written in.
 */
public class ProviderBase {

    private String dateTimeFormat;

    public void setDateTimeFormat(String format) {
        dateTimeFormat = format;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }
}
