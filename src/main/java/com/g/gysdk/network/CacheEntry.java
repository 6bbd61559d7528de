/*
 * Holds one cached item (its content string, a type code, the time it was saved and a duration),
 * with an expiry check and a step that fills a placeholder in the content from the SDK
 * configuration.
 */
package com.g.gysdk.network;

import android.text.TextUtils;
import android.text.format.DateUtils;

public class CacheEntry {
    private long duration;
    private long savedTime;
    private int type;
    private String content;

    public long getDuration() {
        return this.duration;
    }

    public long getSavedTime() {
        return this.savedTime;
    }

    public int getType() {
        return this.type;
    }

    public String getContent() {
        return this.content;
    }

    // entries expire seven days after they were saved
    public boolean isExpired() {
        return System.currentTimeMillis() > savedTime + DateUtils.WEEK_IN_MILLIS;
    }

    /**
     * Returns false for null or empty content, and also when the content holds {GYUID} but
     * SdkConfig.gyUid is empty. Otherwise every {GYUID} is replaced in the stored content itself,
     * so the change is permanent, and true is returned.
     */
    public boolean resolveTemplate() {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (content.contains("{GYUID}")) {
            if (TextUtils.isEmpty(SdkConfig.gyUid)) {
                return false;
            }
            content = content.replace("{GYUID}", SdkConfig.gyUid);
        }
        return true;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
