// Stand-in for the vendor network library's ErrorHandler (outside library not served by any registry).
package com.taptap.skynet.error;

/** Told of every error a service call ends with. */
public interface ErrorHandler {
    void error(Throwable throwable);
}
