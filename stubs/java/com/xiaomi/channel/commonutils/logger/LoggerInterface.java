// Stand-in for the MiPush SDK, which no registry serves: the logger the app hands to it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
