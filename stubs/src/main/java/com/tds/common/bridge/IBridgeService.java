// Stand-in for the vendor SDK's bridge service marker (outside library not served by any registry).
package com.tds.common.bridge;

/** Marks an interface the engine bridge may call. */
public interface IBridgeService {
}
