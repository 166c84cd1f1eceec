package com.umeng.analytics;

/**
 * Stand-in for the analytics SDK's page tracker, which no package registry serves.
 * It keeps the chosen collection mode and records nothing.
 */
public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
