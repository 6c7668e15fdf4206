/*
 * Singleton that holds the SDK's shared state (app id, user config, two activities) and runs two
 * Flutter engines, each with its own method channel. Both engines come from one
 * FlutterEngineGroup, start a named Dart entry point and are cached in FlutterEngineCache under
 * fixed names; a channel is then attached to each. Calls must come in order: setMirotroActivity,
 * then an Init...Engine method, then the matching Init...Channel method. The main channel routes
 * Dart calls by method-name prefix to the user, log or push handlers, and GetBaseUrl picks the
 * server host from the config's env.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirotro.sdk.android.MirotroPush.MirotroPushLogic;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserLogic;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheManager;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MirotroLogic
{
	protected static final String TAG = "[MirotroAndroid]";

	public String MirotroAppId;

	public MirotroUserConfig MirotroConfig;
	public Bundle webViewState;

	public Activity mActivity;

	protected static String MirotroFlutterEngineName = "com.mirotro.sdk.flutter.engine";
	protected static String MirotroFlutterChannelName = "com.mirotro.sdk.channel";

	protected static String XinyousheFlutterEngineName = "com.xinyoushe.sdk.flutter.engine";
	protected static String XinyousheFlutterChannelName = "com.xinyoushe.sdk.channel";

	protected FlutterEngineGroup mEngines; 		// created lazily, shared by all engines

	protected FlutterEngine mFlutterEngine;
	protected MethodChannel mFlutterChannel;

	protected FlutterEngine mXinyousheFlutterEngine;	// separate from #mFlutterEngine.
	protected MethodChannel mXinyousheFlutterChannel;


	// private for Singleton
	private MirotroLogic()
	{
	}

	private static class MirotroLogicInner
	{
		/**
		 * The holder class is loaded on the first getInstance call, and the JVM's class
		 * initialization creates the instance only once, even across threads.
		 */
		private static MirotroLogic Instance = new MirotroLogic();
		private static boolean isInit = false;
	}

	public static MirotroLogic getInstance()
	{
		return MirotroLogicInner.Instance;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	// flutter engine
	private Activity MirotroActivity;

	private FlutterEngineGroup getEngines(Activity activity)
	{
		// Once the group exists, the activity passed on later calls is ignored.
		if(mEngines == null)
		{
			mEngines = new FlutterEngineGroup(activity);
		}

		return mEngines;
	}

	public FlutterEngine createFlutterEngine(Activity activity, String entrypoint, String cachename) {
		// The entry point names a Dart function in the app bundle located by FlutterLoader, and
		// createAndRunEngine starts running it at once.
		FlutterEngine engine = getEngines( activity).createAndRunEngine( activity,
				new DartExecutor.DartEntrypoint(
						FlutterInjector.instance().flutterLoader().findAppBundlePath(),
						entrypoint));
		// Putting an engine under an existing name replaces the earlier engine in the cache.
		FlutterEngineCache.getInstance().put(cachename, engine);
		return engine;
	}

	public static MethodChannel createFlutterChannel(FlutterEngine engine, String channelname, MethodChannel.MethodCallHandler handler) {
		// Dart code must open a MethodChannel with the same name on this engine for its calls to
		// reach the handler.
		MethodChannel channel = new MethodChannel( engine.getDartExecutor().getBinaryMessenger(), channelname);

		channel.setMethodCallHandler(handler);

		return channel;
	}

	public void InitFlutterEngine() {
		InitSDKEngine();
	}

	public void InitSDKEngine() {
		// setMirotroActivity must be called first, because getContext() supplies the activity the
		// engine group is built from.
		mFlutterEngine = createFlutterEngine(getContext(), "runMirotroSDK", MirotroFlutterEngineName);
		// Plugins are registered per engine, so each new engine needs this call.
		GeneratedPluginRegistrant.registerWith(mFlutterEngine);
		FlutterEngineCache.getInstance().put(MirotroFlutterEngineName, mFlutterEngine);
	}

	public void InitXinyousheEngine() {
		mXinyousheFlutterEngine = createFlutterEngine(getContext(), "runXinyoushe", XinyousheFlutterEngineName);
		GeneratedPluginRegistrant.registerWith(mXinyousheFlutterEngine);
		FlutterEngineCache.getInstance().put(XinyousheFlutterEngineName, mXinyousheFlutterEngine);
	}

	public void InitFlutterChannel() {
		InitSDKChannel();
	}

	public void InitSDKChannel() {
		MethodChannel.MethodCallHandler handler = (methodCall, result) -> {
			String method = methodCall.method;
			// The cast runs before routing, so a call whose argument is not a String throws here
			// whatever its prefix. Only the log branch uses content.
			String content = (String)methodCall.arguments;

			// For example, a method named user_x goes to MirotroUserLogic, log_x goes to the
			// logger and push_x goes to MirotroPushLogic.
			if(method.startsWith("user_"))
			{
				MirotroUserLogic.HandleFlutterNotification( methodCall, result);
			}
			else if(method.startsWith("log_"))
			{
				MirotroLog.updateLogger( content);
				// Only this branch answers result itself; the user and push handlers are handed
				// result. Unmatched names are only logged through logE, which also needs showLog.
				result.success("");
			}
			else if(method.startsWith("push_"))
			{
				MirotroPushLogic.HandleFlutterNotification( methodCall, result);
			}
			else
			{
				MirotroLog.logE("InitFlutterChannel: method " + method + " not found!");
			}

		};

		// Reads mFlutterEngine, so InitSDKEngine must have run first.
		mFlutterChannel = createFlutterChannel( mFlutterEngine, MirotroFlutterChannelName, handler);
	}

	public void InitXinyousheChannel() {
		MethodChannel.MethodCallHandler handler = (methodCall, result) -> {
			// Every call is forwarded, whatever its method name.
			XinyousheManager.getInstance().HandleFlutterNotification( methodCall, result);
		};

		mXinyousheFlutterChannel = createFlutterChannel( mXinyousheFlutterEngine, XinyousheFlutterChannelName, handler);
	}

	public FlutterEngine GetFlutterEngine() {
		return mFlutterEngine;
	}
	public MethodChannel GetFlutterChannel() {
		return mFlutterChannel;
	}

	public MethodChannel GetXinyousheChannel() {
		return mXinyousheFlutterChannel;
	}


	/**
	 * The host is picked by MirotroConfig.env. dev, beta, osBeta and os each have their own host. A
	 * null config and every other value, including gold, fall back to the default host.
	 */
	public String GetBaseUrl()
	{
		if(MirotroConfig == null)
		{
			return "https://gold.xyplay.cn";
		}
		else
		{
			switch(MirotroConfig.env)
			{
				case MirotroUserConfig.dev:
					return "https://dev.xyplay.cn";
				case MirotroUserConfig.beta:
					return "https://beta.xyplay.cn";
				case MirotroUserConfig.osBeta:
					return "https://os.beta.xyplay.cn";
				case MirotroUserConfig.os:
					return "https://os.gold.xyplay.cn";
				default:
					return "https://gold.xyplay.cn";
			}
		}
	}

	/**
	 * Returns the activity set by setMirotroActivity, which is separate from the mActivity that
	 * getActivity returns.
	 */
	public Activity getContext()
	{
		return MirotroActivity;
	}

	public void setMirotroActivity(Activity activity)
	{
		// MirotroLog.updateLogger and both Init...Engine methods read this through getContext, so
		// set it before they run.
		MirotroActivity = activity;
	}

	public String getProfileString()
	{
		return MirotroUserLogic.getProfile();
	}
}
