/*
 * Holds the single channel implementation that ITXUnionSDK forwards to. It is created lazily: the
 * constructor loads the third-party channel class by name via reflection and falls back to
 * ITXDefaultChannel when that class cannot be found or instantiated. setChannel can later replace
 * the resolved channel.
 */
package com.prisara.union.common;

/**
 * 渠道管理类
 */
public class ITXChannelManager {
    private static ITXChannelManager instance;
    private ITXApi mChannel;

    private ITXChannelManager() {
        // 获取渠道
        mChannel = getChannel();
        ITXLog.e("当前渠道：" + mChannel.channelInfo);
    }

    public static ITXChannelManager getInstance() {
        // Unsynchronised lazy creation: the first caller triggers the reflective channel lookup.
        if (instance == null) {
            instance = new ITXChannelManager();
        }
        return instance;
    }

    public ITXApi Channel() {
        return mChannel;
    }

    public void setChannel(ITXApi channel) {
        mChannel = channel;
    }

    /**
     * 获取渠道，找不到渠道实现类时使用默认渠道
     */
    private ITXApi getChannel() {
        String className = "com.prisara.union.channel.ITX3rdChannel";
        ITXApi channel = findChannelByName(className);
        // A null result from any of the caught reflection failures selects ITXDefaultChannel.
        if (channel != null)
            return channel;
        return new ITXDefaultChannel();
    }

    /**
     * 查找渠道实现类
     *
     * @param className 渠道实现类名称
     * @return ITXApi
     */
    private ITXApi findChannelByName(String className) {
        try {
            Class<?> channelClass = Class.forName(className);
            // Requires the class to have an accessible no-argument constructor; otherwise the
            // exception is printed and null is returned.
            return (ITXApi) channelClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
