package com.mirotro.sdk.android.MirotroPush;

/**
 * 推送配置（暂无配置项）
 */
public class MirotroPushConfig {
}
