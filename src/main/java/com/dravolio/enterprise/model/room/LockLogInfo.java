/*
 * Carries one lock log record parsed from JSON by Gson: source name, lock time, event description
 * and source description, all kept as strings with plain accessors.
 */
package com.dravolio.enterprise.model.room;

import com.google.gson.Gson;

public class LockLogInfo {

    /**
     * The underscored names are the JSON keys as written, because a default Gson instance maps
     * fields by their exact names.
     */
    private String source_name;
    private String lock_time;
    private String eventDesc;
    private String sourceDesc;

    public static LockLogInfo objectFromData(String str) {

        return new Gson().fromJson(str, LockLogInfo.class);
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getLock_time() {
        return lock_time;
    }

    public void setLock_time(String lock_time) {
        this.lock_time = lock_time;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }
}
