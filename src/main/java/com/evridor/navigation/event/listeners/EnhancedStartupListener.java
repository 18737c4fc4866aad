package com.evridor.navigation.event.listeners;

/** Told when the session enters and leaves its enhanced startup. */
public interface EnhancedStartupListener {
    void enterStartup();

    void exitStartup();
}
