/*
 * Sets the SDK's static fields and singleton fields back to their starting values by reflection,
 * so each Robolectric test begins as a new process would. UserCentreFixture calls all() before
 * every test, and tests call it again partway through when they need a second full Init.
 */
package com.mirotro.sdk.android;

import com.mirotro.sdk.android.MirotroPayV2.MirotroPayLogic;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPaySQLTools;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserFloatBall;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserLogic;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserTools;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheManager;
import com.mirotro.sdk.login.facebook.MirotroLoginFacebook;
import com.mirotro.sdk.login.google.MirotroLoginGoogle;

import java.lang.reflect.Field;

/**
 * Test helper: the SDK keeps its state in statics and singletons that outlive one test's
 * application; this puts them back as a new process has them.
 */
public final class SdkReset {
    /**
     * target is null for static fields. Only fields declared on type itself are found, and any
     * reflection failure becomes an AssertionError so the test stops at once.
     */
    public static void set(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void all() {
        // User-logic statics go back to the values used here: internal state 10, login status 0,
        // object fields null, strings empty and flags false.
        Class<?> user = MirotroUserLogic.class;
        set(null, user, "mInternalState", 10);
        set(null, user, "LOGIN_STATUS", 0);
        for (String name : new String[]{"mCurrentUser", "mLoginChannelMap", "mUserProfile", "mMirotroUserActivity",
                "mYoukeResult", "mStatisticsCallback"}) {
            set(null, user, name, null);
        }
        set(null, user, "mChannelUserInfo", "");
        set(null, user, "mCurrentLoginChannel", "");
        set(null, user, "isBindLogic", false);
        set(null, user, "isDoBindLogin", false);
        set(null, MirotroUserTools.class, "mSharedPreferences", null);
        set(null, MirotroLoginGoogle.class, "mInitStatus", -1);
        set(null, MirotroLoginFacebook.class, "mInitStatus", -1);
        set(null, MirotroPayLogic.class, "mInstance", null);
        set(null, MirotroPaySQLTools.class, "mInstance", null);
        // getInstance keeps the same singleton across tests, so its fields are cleared instead of
        // replacing it.
        XinyousheManager xinyoushe = XinyousheManager.getInstance();
        set(xinyoushe, XinyousheManager.class, "isInit", false);
        set(xinyoushe, XinyousheManager.class, "mContext", null);
        xinyoushe.mActivity = null;
        MirotroUserFloatBall ball = MirotroUserFloatBall.getInstance();
        // The float ball is closed while its activity is still set, and the reference is dropped
        // after that.
        ball.close();
        set(ball, MirotroUserFloatBall.class, "mActivity", null);
        MirotroLogic.getInstance().webViewState = null;
        MirotroLogic.getInstance().setMirotroActivity(null);
        MirotroLog.setTextViewAndBuilder(null, null);
    }
}
