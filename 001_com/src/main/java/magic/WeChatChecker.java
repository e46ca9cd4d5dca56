/*
 * Logs the fixed event "wechat_activity_created" through StatsReporter on every call, with no
 * parameters.
 */
package magic;

/**
 * Called when an activity of WeChat (com.tencent.mm) is created in the docker: the use is
 * reported.
 */
public final class WeChatChecker {

    public static void check() {
        StatsReporter.report("wechat_activity_created");
    }
}
