package com.yy.yylivesdk4cloud;

/**
 * Receives the engine's log lines once ThunderAPI.enableLog hands it over.
 */
public interface IThunderLogCallback {
    /**
     * msg holds the line alone; after fetchedLogConfig the test sees "fetchedLogConfig[]".
     */
    void onThunderLogWithLevel(int level, String tag, String msg);
}
