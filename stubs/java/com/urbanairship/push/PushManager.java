// Stand-in for Urban Airship 9.x's PushManager (not served): a channel id made on this device and kept in its
// preferences, the user-notifications switch and the device tags.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private final SharedPreferences prefs;

    public PushManager(Context context) {
        prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        if (prefs.getString("channel_id", null) == null)
            prefs.edit().putString("channel_id", UUID.randomUUID().toString()).apply();
    }

    public String getChannelId() { return prefs.getString("channel_id", null); }

    public void setUserNotificationsEnabled(boolean enabled) { prefs.edit().putBoolean("user_notifications", enabled).apply(); }

    private Set<String> getTags() { return new HashSet<>(prefs.getStringSet("tags", new HashSet<>())); }

    public TagEditor editTags() { return new TagEditor(); }

    public class TagEditor {
        private final Set<String> tags = getTags();

        public TagEditor addTag(String tag) { tags.add(tag); return this; }

        public TagEditor removeTag(String tag) { tags.remove(tag); return this; }

        public void apply() { prefs.edit().putStringSet("tags", tags).apply(); }
    }
}
