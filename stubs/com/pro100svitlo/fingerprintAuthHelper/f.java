// Stand-in for the fingerprint helper library (a device, not served here), with the members that
// Activity_Login calls. It reports no sensor and never calls the listener.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.os.Bundle;

public class f {

    /** Reports whether the device has a fingerprint sensor: none here. */
    public boolean c() {
        return false;
    }

    /** Reports whether a fingerprint is enrolled: none here. */
    public boolean a() {
        return false;
    }

    /** Starts listening to the sensor. */
    public void i() {
    }

    /** Stops listening to the sensor. */
    public void j() {
    }

    /** Restarts listening after an error. */
    public void h() {
    }

    /** Releases the sensor. */
    public void f() {
    }

    public void a(Bundle bundle) {
    }

    public void b(Bundle bundle) {
    }

    /** Builds the helper for a context and the listener it would call. */
    public static class a_2 {

        public a_2(Context context, c_2 listener) {
        }

        public a_2 a(long timeout) {
            return this;
        }

        public a_2 a(String logTag) {
            return this;
        }

        public a_2 a(boolean logging) {
            return this;
        }

        public f a() {
            return new f();
        }
    }
}
