// Stand-in for the vendor SDK's ISC exception (outside library not served by any registry).
package com.tds.common.isc;

/** An unknown service or method, or a call that failed. */
public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
