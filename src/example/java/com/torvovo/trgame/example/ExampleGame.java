/*
 * Runs an end-to-end Robolectric test of the SDK from a game's side. A scripted DartModule answers
 * SDK methods by name from the JSON resources under /example/, and play() walks through init,
 * login, a float-ball check, product listing, one purchase and logout, in that order. Steps that
 * hand work to the module are followed by DartModule.idle() or DartModule.waitFor(...), so their
 * callbacks have run before the next step reads the results. The pay listener shares state with
 * the test through the products and answered fields. launchStarted() brings up whatever activity
 * was last started through the application.
 */
package com.torvovo.trgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayLogic;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2BuyParam;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2BuyResult;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2Listener;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2Product;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUser;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserCallback;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The README's example: Robolectric is the Android host and this class plays the game and the
 * SDK's Dart module (on the Flutter stand-in), with the module's data in example/*.json.
 * Run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's own screen. */
    public static class GameActivity extends Activity {
        /**
         * Gives the host window a content view; the test later searches this activity's decor view
         * for the float ball.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    /**
     * Filled by GetProductListCallback and read by the purchase step, which takes its first
     * element.
     */
    private List<MirotroPayV2Product> products;
    /**
     * Set by both pay callbacks and polled by DartModule.waitFor, so it must be reset between
     * waits.
     */
    private boolean answered;

    /**
     * Reads a classpath resource from /example/ as a UTF-8 string; try-with-resources closes the
     * stream even if reading fails.
     */
    private static String data(String name) throws Exception {
        try (InputStream in = ExampleGame.class.getResourceAsStream("/example/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Wraps data in the backend's success envelope: an object with code 0, msg "ok" and the given
     * data, so ok("") carries an empty string as data. JSONException is checked, so it is rethrown
     * unchecked and callers need not declare it.
     */
    private static String ok(Object data) {
        try {
            return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Dart module and its backend, answering from the example's data. */
    private static DartModule module(String uid, String token) throws Exception {
        JSONObject profile = new JSONObject(data("profile.json"));
        // The product array is later wrapped as {"list": [...]} inside the envelope of the
        // product-list reply.
        JSONArray list = new JSONArray(data("products.json"));
        // Fixed replies keyed by method name. The user-info reply is a bare object, not an
        // envelope; it carries random uuid values together with the given uid and token, so it
        // agrees with the later login-success notification.
        DartModule module = DartModule.sdk()
                .reply("user_nativeCallFlutterMethodInit", ok(profile))
                .reply("user_nativeCallFlutterMethodPrepareLoginView", "success")
                .reply("user_nativeCallFlutterMethodGetUserInfo", new JSONObject().put("uuid", UUID.randomUUID().toString())
                        .put("uuidToken", UUID.randomUUID().toString()).put("uid", uid).put("uidToken", token).toString())
                .reply("pay_nativeCallFlutterMethodGetProductList", ok(new JSONObject().put("list", list)))
                .reply("pay_nativeCallFlutterMethodOrderCancel", ok(""));
        // Order creation needs a reply computed per call. It parses the order arguments and echoes
        // their mirotroProductId and channel. The order id is built from module.calls.size(), so a
        // size of 3 gives "order-3".
        module.replies.put("pay_nativeCallFlutterMethodOrderCreate", arguments -> {
            try {
                JSONObject order = new JSONObject((String) arguments);
                return ok(new JSONObject().put("orderId", "order-" + module.calls.size())
                        .put("productId", order.getString("mirotroProductId")).put("payChannel", order.getString("channel")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return module;
    }

    /** The host's part: start the activity that the SDK asked for. */
    @SuppressWarnings("unchecked")
    private static void launchStarted() throws Exception {
        // Takes the intent of the activity most recently started through the application and
        // builds that class by name with the same intent; setup() then runs it through creation
        // and resume. This must follow a step that started an activity, or there is no intent to
        // read.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        DartModule.idle();
    }

    @Test
    public void play() throws Exception {
        // The same uid and token feed the user-info reply and the login-success notification
        // below.
        String uid = "player-1";
        String token = UUID.randomUUID().toString();
        DartModule module = module(uid, token);
        BillingClient.addStoreProduct("com.example.trgame.gems60", "60 gems", 990000, "USD");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        MirotroUserConfig config = new MirotroUserConfig();
        config.MirotroAppId = "example-app";
        // The user callbacks only print, so this run exercises the flow without checking values.
        MirotroUser.Init(game, config, new MirotroUserCallback() {
            public void InitCallback(int code, String json) { System.out.println("InitCallback " + code + " " + json); }
            public void LoginCallback(int code, String json) { System.out.println("LoginCallback " + code + " " + json); }
            public void LogoutCallback(int code, String json) { System.out.println("LogoutCallback " + code + " " + json); }
            public void GameTimeOut(int code, String json) { System.out.println("GameTimeOut " + code + " " + json); }
            public void GuestLogin() { System.out.println("GuestLogin"); }
        });
        DartModule.idle();

        // Login is followed by launchStarted(), so the requested activity exists before the
        // login-success notification is sent.
        MirotroUser.Login();
        launchStarted();
        module.send("user_notificationNativeLoginSuccess", ok(new JSONObject().put("token", token).put("uid", uid)
                .put("phone", "").put("areaCode", "")));
        // Looks for a view whose content description is "float ball", the description
        // MirotroUserFloatBall gives its image, and reports whether one was found.
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, "float ball", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        System.out.println("Float ball shown: " + !found.isEmpty());

        MirotroPayLogic pay = MirotroPayLogic.getInstance();
        pay.Init(new MirotroPayV2Listener() {
            public void InitCallback(int code, String message) { System.out.println("Pay InitCallback " + code + " " + message); }
            public void GetProductListCallback(int code, String message, List<MirotroPayV2Product> list) {
                System.out.println("Pay GetProductListCallback " + code + " " + message + " " + list);
                products = list;
                answered = true;
            }
            public void BuyProductCallback(MirotroPayV2BuyResult result) {
                System.out.println("Pay BuyProductCallback " + result.code + " " + result.message + " order " + result.orderId + " ext " + result.ext);
                answered = true;
            }
        });
        pay.GetProductList();
        // Holds the test until one of the pay callbacks sets answered.
        DartModule.waitFor(() -> answered);

        // Reset before buying: answered is still true from the product list, so without this reset
        // waitFor would return before BuyProductCallback runs.
        answered = false;
        MirotroPayV2BuyParam param = new MirotroPayV2BuyParam();
        // Buys the first listed product; products.json must yield at least one product, or get(0)
        // throws.
        param.mirotroProduct = products.get(0);
        // The game's own value for this purchase; BuyProductCallback prints result.ext next to the
        // order id.
        param.ext = "server-1";
        pay.Buy(param);
        DartModule.waitFor(() -> answered);

        // Logout runs first, then the module sends the logout notification, in the same way login
        // was confirmed by a notification.
        MirotroUser.Logout();
        DartModule.idle();
        module.send("user_notificationNativeLogout", "");
    }
}
