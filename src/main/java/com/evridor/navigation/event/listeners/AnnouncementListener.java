package com.evridor.navigation.event.listeners;

import com.evridor.navigation.data.AnnouncementInformation;

/** Receives the session's announcements to play. */
public interface AnnouncementListener {
    void announce(AnnouncementInformation announcement);
}
