package com.alvobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Starts the stub server and gives the app a device, as a phone's user would have. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
    /** Keeps the stub server out of Robolectric's sandboxes, so that every sandbox shares one. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build();
        }
    }

    static final String IMEI = "860000000000001";

    @Before
    public void device() throws Exception {
        // FileProvider keeps its roots across tests, while Robolectric gives each test new storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StubServer.start();
        StubServer.setPaid(IMEI, false);
        StubServer.setNewestVersion(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the launcher and returns the activity it starts. */
    static Intent launch() {
        WatcherActive w = Robolectric.buildActivity(WatcherActive.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(w).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The room list as the launcher opens it, its first page loaded. */
    static BrastActivity roomList() {
        BrastActivity a = Robolectric.buildActivity(BrastActivity.class, launch()).setup().get();
        idleUntil(() -> !a.progressDialog.isShowing());
        return a;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog, as a user would. */
    static void click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RoboMenuItem item(int id) {
        return new RoboMenuItem(id);
    }

    /** A context menu item for the grid row at position. */
    static RoboMenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }
}
