package com.yy.mediaframework.utils;

/** Stand-in for the maker's video library: it keeps the logger that its log lines go to. */
public class YMFLog {
    public interface IYMFLogger {
        void log(String line);
    }

    private static IYMFLogger sLogger;

    public static void registerLogger(IYMFLogger logger) {
        sLogger = logger;
    }
}
