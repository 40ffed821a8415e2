/*
 * Host set-up, standing in for the phone: the Robolectric runner that the start and every test
 * use. It loads org.apache.http wholly from httpclient/httpcore (android-all holds a few of its
 * classes, which break https), and keeps the stand-ins' classes outside the sandbox so that the
 * server that a test starts is the one the app reaches.
 */
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("stubs.ContactServer")
                .build();
    }
}
