package com.jallatro.trafficcarma.data.iface;

/**
 * Life cycle of the whole app as driven by the Application.
 */
public interface IApplicationObserver {
    void onBackgrounded();

    void onForegrounded();

    void onPaused();

    void onDestroyed();

    class SimpleApplicationObserver implements IApplicationObserver {
        @Override
        public void onBackgrounded() {
        }

        @Override
        public void onForegrounded() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onDestroyed() {
        }
    }
}
