package com.obvoto.careasy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.db.SQLHelper;
import com.obvoto.careasy.server.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the backend replacement runs in-process on the free loopback port that the
 * build reserves (careasy.test.port), and the app is pointed at it through the careasy.server setting,
 * which the build sets before the application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    static {
        try {
            server = BackendServer.start(Integer.getInteger("careasy.test.port", 0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() throws ReflectiveOperationException {
        server.store.reset();
        // the app's local store is one shared helper that would keep an earlier test's database open
        SQLHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        // ButterKnife turns clicks back on by a runnable it posts after each click; a test that ends
        // before the main looper runs it would leave the next tests' clicks ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Lets the requests still running end before the test's main looper is cleared: an answer posted
     * later would reach the next test while its application is being made.
     */
    @After
    public void letRequestsEnd() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the condition holds (background requests finish meanwhile). The
     * condition is read under the store's lock, so a request that the backend is answering is seen whole.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            synchronized (server.store) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Starts the activity that the given one started last, with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " but got " + intent,
                intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through the login screen and returns it once the main screen was opened. */
    protected static LoginActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.userpasswsw)).setText(password);
        // the started-activity list is shared: drop what earlier screens started
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.login).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the threads a service class started (its anonymous inner classes) end within two seconds. */
    protected static boolean threadsEnd(Class<?> service) throws InterruptedException {
        boolean ended = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(service.getName() + "$")) {
                t.join(2000);
                ended &= !t.isAlive();
            }
        }
        return ended;
    }
}
