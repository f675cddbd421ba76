package parsers;

/** Turns a response body into the JSON the converters read. */
public interface ResponseParser {
    void initialize();

    String parse(String body);
}
