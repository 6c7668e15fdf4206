/*
 * Holds one login channel's settings; MirotroLoginFactory copies each field by name into the JSON
 * it passes to the channel.
 */
package com.mirotro.sdk.android.MirotroUserV2.Channel;

/**
 * 登录渠道配置，由 MirotroUserProfile 生成
 */
public class MirotroLoginConfig {
    public String ChannelName = "";
    public String AppKey = "";
    public boolean status = false;
    public String ProtocolUrl = "";
    public String PrivacyUrl = "";
    public String className = "";
    public String Extension1 = "";
}
