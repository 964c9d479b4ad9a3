package com.valtarix.android.foundation.connection;

import android.net.TrafficStats;

/**
 * Each getter returns 0 where TrafficStats reports -1 (unsupported), so an unsupported counter
 * cannot be told apart from zero traffic.
 */
public class OBTrafficStats {
    public OBTrafficStats() {
    }

    /**
     * The total number of received bytes
     */
    public long getTotalRxBytes() {
        long rxBytes = TrafficStats.getTotalRxBytes();
        return rxBytes == -1 ? 0 : rxBytes;
    }

    /**
     * The total number of sended bytes
     */
    public long getTotalTxBytes() {
        long txBytes = TrafficStats.getTotalTxBytes();
        return txBytes == -1 ? 0 : txBytes;
    }

    /**
     * The number of received bytes over mobile interface
     */
    public long getMobileRxBytes() {
        long rxBytes = TrafficStats.getMobileRxBytes();
        return rxBytes == -1 ? 0 : rxBytes;
    }

    /**
     * The number of sended bytes over mobile interface
     */
    public long getMobileTxBytes() {
        long txBytes = TrafficStats.getMobileTxBytes();
        return txBytes == -1 ? 0 : txBytes;
    }

    /**
     * The received bytes
     */
    public long getQQStockRxBytes() {
        // Counts only traffic of this app's own UID.
        long qqRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        return qqRxBytes == -1 ? 0 : qqRxBytes;
    }

    /**
     * The sended bytes
     */
    public long getQQStockTxBytes() {
        long qqTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        return qqTxBytes == -1 ? 0 : qqTxBytes;
    }
}
