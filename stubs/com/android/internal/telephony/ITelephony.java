// Stand-in for the phone's hidden telephony interface, which no served package holds, with
// only the two members that PhoneCallReceiver calls. The phone hands in its own service.
package com.android.internal.telephony;

/**
 * Unlike the AIDL-generated interface on the phone, this one extends no IInterface and its methods
 * declare no RemoteException.
 */
public interface ITelephony {

	void silenceRinger();

	boolean endCall();
}
