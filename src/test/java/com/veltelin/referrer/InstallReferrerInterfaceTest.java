/*
 * Checks that a referrer request and its reply get through the object
 * InstallReferrerStub.asInterface returns for a local stub. The stub builds its reply from the
 * requested package name, so the test can see the values made it both ways.
 */
package com.veltelin.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerInterfaceTest {

    /** A service side that answers with the referrer it was asked about. */
    private final InstallReferrerInterface.InstallReferrerStub service = new InstallReferrerInterface.InstallReferrerStub() {
        @Override
        public Bundle getInstallReferrer(Bundle bundle) {
            // A null request yields a null reply, which the test's final assertion expects to see
            // through the proxy.
            if (bundle == null) {
                return null;
            }
            Bundle result = new Bundle();
            result.putString("install_referrer", "utm_source=" + bundle.getString("package_name"));
            result.putLong("install_begin_timestamp_seconds", 42L);
            return result;
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub serves as its own binder, which is what asInterface is given to wrap.
            return this;
        }
    };

    @Test
    public void bundleTravelsBothWaysThroughTheProxy() {
        InstallReferrerInterface remote = InstallReferrerInterface.InstallReferrerStub.asInterface(service);
        // Requires a separate object, so the calls below go through the wrapper rather than
        // straight to the stub.
        assertNotSame(service, remote);

        Bundle request = new Bundle();
        request.putString("package_name", "com.imtiyu.imty");
        Bundle reply = remote.getInstallReferrer(request);

        // A request for "com.imtiyu.imty" comes back as "utm_source=com.imtiyu.imty".
        assertEquals("utm_source=com.imtiyu.imty", reply.getString("install_referrer"));
        assertEquals(42L, reply.getLong("install_begin_timestamp_seconds"));
        assertNull(remote.getInstallReferrer(null));
    }
}
