/*
 * Replaces TrafficStats' per-uid byte counters in tests with values taken from uidBytes, so code
 * that reads per-app traffic sees fixed numbers.
 */
package com.telnorix.androidbandwidthmonitor;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's TrafficStats with per-uid counters, which it answers -1 for.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
	/**
	 * Per uid, received bytes sit at index 0 and sent bytes at index 1. A uid with no entry gives
	 * UNSUPPORTED. The map is static, so entries last across tests.
	 */
	static final Map<Integer, long[]> uidBytes = new HashMap<Integer, long[]>();

	@Implementation
	protected static long getUidRxBytes(int uid) {
		return uidBytes.containsKey(uid) ? uidBytes.get(uid)[0] : TrafficStats.UNSUPPORTED;
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return uidBytes.containsKey(uid) ? uidBytes.get(uid)[1] : TrafficStats.UNSUPPORTED;
	}
}
