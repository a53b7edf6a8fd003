/*
 * An SmsManager shadow that keeps all of ShadowSmsManager's send recording and only adds a
 * subscription id.
 */
package com.brisarix.bwid;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Host gap: Robolectric's SmsManager has no subscription, so divideMessage refuses with "Sms is
 * not supported". Answering one lets the real splitting run; ShadowSmsManager records the send.
 */
@Implements(SmsManager.class)
public class ShadowSmsManagerWithSubscription extends ShadowSmsManager {

	@Implementation
	protected int getSubscriptionId() {
		// A fixed value: every SmsManager in a sandbox that uses this shadow reports the same
		// subscription.
		return 1;
	}
}
