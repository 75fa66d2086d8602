// Stand-in for the fingerprint helper library's listener (a device, not served here), under the
// names that Activity_Login implements: the sensor's callbacks.
package com.pro100svitlo.fingerprintAuthHelper;

public interface c_2 {

    void a(boolean b, long t);

    void a(boolean withFingerprint, int errCode, CharSequence errString);
}
