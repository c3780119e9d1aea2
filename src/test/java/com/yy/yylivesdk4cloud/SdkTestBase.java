package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

import stub.engine.ShadowThunderNative;

/**
 * Runs each test on the process-wide ThunderAPI and leaves the SDK de-initialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /* the app id that the Argo stand-in holds configs for */
    static final long APP_ID = 100001L;

    Context context;
    ThunderAPI api;

    @Before
    public void setUpSdk() {
        // Clears the recorded engine calls, so each test counts from 0.
        ShadowThunderNative.reset();
        context = RuntimeEnvironment.getApplication();
        api = ThunderAPI.sharedInstance();
    }

    @After
    public void deInitSdk() {
        // Calls sharedInstance anew, because a test's deInit may have replaced api.
        ThunderAPI current = ThunderAPI.sharedInstance();
        // A second initWithAppId only returns false, so deInit always has a set-up SDK to tear
        // down.
        current.initWithAppId(APP_ID, 0L, context);
        current.deInit();
    }

    void init() {
        // Uses scene 7, unlike the 0 that teardown uses.
        assertTrue(api.initWithAppId(APP_ID, 7L, context));
    }

    static Object[] last(String name) {
        return ShadowThunderNative.last(name);
    }

    static int count(String name) {
        return ShadowThunderNative.count(name);
    }

    /** Asserts that the engine's last call of that name had these arguments. */
    static void assertCall(String name, Object... args) {
        // assertArrayEquals compares nested arrays by content, so new byte[]{1, 2} matches.
        assertArrayEquals(name, args, last(name));
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        // Looks only on the exact class, not its superclasses, so renaming mServiceChannel,
        // mRooms, mArgoService or mProfile breaks these helpers.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The rooms whose broadcasts the SDK follows, with their uids. */
    HashMap<?, ?> channelRooms() throws Exception {
        return (HashMap<?, ?>) field(field(api, "mServiceChannel"), "mRooms");
    }

    /** The Argo profile that configs are asked for. */
    HashMap<?, ?> argoProfile() throws Exception {
        return (HashMap<?, ?>) field(field(api, "mArgoService"), "mProfile");
    }
}
