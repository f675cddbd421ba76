package parsers;

/**
 * Passes JSON bodies through; an empty body becomes an envelope without data, so the
 * subscribers report the server's status instead of a parse error.
 */
public class DefaultResponseParser implements ResponseParser {
    private String emptyBody;

    @Override
    public void initialize() {
        emptyBody = "{\"code\":-1,\"msg\":\"\",\"data\":null}";
    }

    @Override
    public String parse(String body) {
        return body == null || body.trim().isEmpty() ? emptyBody : body;
    }
}
