/*
 * Callbacks the IP router uses to request one host's refresh or report a network change.
 */
package com.valtarix.android.foundation.connection.httpdns;

public interface OBHttpDNSValueExecuter {
    public void syncRouterTable(String host, String tag);

    public void notifyEnvChanged();
}
