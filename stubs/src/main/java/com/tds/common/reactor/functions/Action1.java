// Stand-in for the vendor SDK's one-argument action (outside library not served by any registry).
package com.tds.common.reactor.functions;

/** The reactive library's Action1 under the SDK's name, so subscribe() takes it. */
public interface Action1<T> extends rx.functions.Action1<T> {
}
