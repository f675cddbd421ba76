// Stand-in for the e-book engine (not served): an error of the reader API.
package org.geometerplus.android.fbreader.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
