/*
 * A RobolectricTestRunner whose sandbox takes ITelephony from the test classpath instead of
 * android-all, so MissedCallReplyTest can implement the interface and install it.
 */
package com.brisarix.bwid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host gap: android-all's own ITelephony lacks silenceRinger and endCall. The sandbox takes the
 * phone's interface from stubs/ instead, as the phone's framework would hand it in.
 */
public class PhoneHostRunner extends RobolectricTestRunner {

	public PhoneHostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquireClass keeps the sandbox class loader from loading or instrumenting this
		// class itself, so the app and the test share the version they were both compiled against.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}
}
