/*
 * Replays location fixes recorded in a binary file as if they came from a GPS receiver, through
 * one shared manager that owns the listener lists and the current replay thread. Adding a listener
 * starts a thread when none is alive. The thread reads a fix through LocationFileReader, shifts
 * its time stamp to the present, waits a fixed delay and then hands the fix, or its error status,
 * to the observers. Regular listeners receive every fix, while pending listeners receive only the
 * next one and are then dropped. The lists and the thread reference are guarded by the manager's
 * monitor, and the stop paths shown join the thread only after leaving that monitor.
 */
package evridor.sdk;

import com.jalnetec.nb.NBThread;
import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Singleton that manages the listeners of emulated GPS fixes. The emulated GPS
 * thread runs while there is at least one listener and stops after all
 * listeners are removed.
 *
 */
public class EmulatedGpsManager {
    /**
     * Set on the first getInstance call and cleared by reset; later getInstance calls ignore their
     * argument and return this same object.
     */
    private static EmulatedGpsManager instance;
    /**
     * Stays null when the manager was built with a null config, and then both add methods return
     * false until reset lets getInstance build a new manager.
     */
    private LocationConfig2 source = null;
    /**
     * Observers that get every fix and error for as long as they stay registered.
     */
    private final Vector listeners = new Vector();
    /**
     * Observers that get only the next fix or error; the thread empties this list each time it
     * delivers.
     */
    private final Vector pendingListeners = new Vector();
    /**
     * The current replay thread, or null; it is nulled when stopped or when a delivery finds no
     * regular listeners left and the thread detaches itself.
     */
    private EmulatedGpsThread thread = null;
    private final int capacity =1000;
    private EmulatedGpsManager(LocationConfig2 s) {
        if(s != null) {
            setSource(s);
        }
    }

    /**
     * Starts a new thread only if there is none or the old one has ended, so repeated adds share
     * one thread. The reader spans the whole long range, so no fix is skipped by time, and it
     * takes its loop mode from the config; fixes are spaced 1000 ms apart. Both callers check that
     * source is set first.
     */
    private synchronized void startThread() {
        if(thread == null || !thread.isAlive()) {
            LocationFileReader reader = new LocationFileReader(source.getLocationFilename(), Long.MIN_VALUE, Long.MAX_VALUE);
            reader.setLoopMode(source.isLoopMode());
            thread = new EmulatedGpsThread(1000, reader);
            thread.start();
        }
    }

    /**
     * Synchronized on the class so two first calls cannot build two managers.
     */
    public synchronized static EmulatedGpsManager getInstance(LocationConfig2 source) {
        if(instance == null) {
            instance = new EmulatedGpsManager(source);
        }
        return instance;
    }

    private void setSource(LocationConfig2 s) {
        source = LocationConfig2.getInstance(s);
    }

    /**
     * Called by reset after it leaves the monitor, because stopThread joins and the thread's
     * delivery step needs the monitor; always returns true.
     */
    private boolean stopLocationFix() {
        EmulatedGpsThread thread = this.thread;
        if (thread != null) {
            thread.stopThread();
            this.thread = null;
        }
        return true;
    }

    /**
     * Clears both lists under the monitor, then stops and joins the thread outside it, and finally
     * drops the config and the singleton so the next getInstance creates a fresh manager with the
     * config it is given.
     */
    public void reset() {

        synchronized (this) {
            listeners.removeAllElements();
            pendingListeners.removeAllElements();
        }
        stopLocationFix();
        source =null;
        instance =null;
    }

    /**
     * Returns false, with nothing added, when there is no source. No other source check is made;
     * the thread is started with whatever source is set.
     */
    public boolean addPendingListener(LocationObserver listener, long expiration) {
        if (source == null) {
            return false;
        }

        synchronized (this) {
            pendingListeners.addElement(listener);
        }
        startThread();
        return true;
    }

    /**
     * Unlike addPendingListener, this also requires a file name that is not blank after trimming.
     * A listener added twice is stored twice and gets each fix twice.
     */
    public boolean addListener(LocationObserver listener) {
        if (source != null && source.getLocationFilename() != null && source.getLocationFilename().trim().length() != 0) {
            synchronized (this) {
                listeners.addElement(listener);
            }

            startThread();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes one occurrence from each list. When both lists are then empty, the thread reference
     * is taken and cleared under the monitor, but the stop and join happen after the monitor is
     * released, because the thread's delivery step locks the manager and a join inside the lock
     * could wait forever.
     */
    public void removeListener(LocationObserver listener) {
        boolean stopGps = false;
        EmulatedGpsThread stopping = null;
        synchronized (this) {
            listeners.removeElement(listener);
            pendingListeners.removeElement(listener);

            if (pendingListeners.isEmpty() && listeners.isEmpty()) {
                stopGps = true;
                stopping = thread;
                thread = null;
            }
        }

        if (stopGps && stopping != null) {
            stopping.stopThread();
        }
    }
    /**
     *
     * Thread that replays the fixes of a location file at a fixed interval and
     * delivers them to the listeners of the enclosing manager.
     *
     */
    private class EmulatedGpsThread extends NBThread {

        public static final long VERSION = 2L;
        //

        // Inner Classes
        //
        /**
         *
         * StopFlag is used to signal the thread to stop.
         *
         */
        class StopFlag {
            /**
             * If <var>stopRequested</var> is ever set to true, we will end this pulse
             * as soon as possible and terminate the thread.
             */
            private boolean stopRequested;

            /**
             * Constructor.
             */
            public StopFlag(boolean isStopRequested) {
                setStopRequested(isStopRequested);
            }

            public synchronized boolean isStopRequested() {
                return stopRequested;
            }

            public synchronized void setStopRequested(boolean b) {
                this.stopRequested = b;
            }

        } // End of StopFlag class.
        //
        // Instance Variables
        //
        /** True if this thread is running. */
        private boolean running = false;
        /**
         * Used only by this thread's run loop, which also closes its stream on a stop request.
         */
        private LocationFileReader locationSource;
        private PositionFix lastLocation;
        /**
         * Abstraction for stop request flag.
         */
        private StopFlag stopFlag;
        /**
         * Delay between two fixes in milliseconds.
         */
        private long delayMs;

        //
        // Constructors.
        //
        /**
         * Constructor to create this thread.
         *
         */
        EmulatedGpsThread(long delayMs, LocationFileReader source) {
            super("EMULATED GPS THREAD");
            this.locationSource = source;
            this.stopFlag = new StopFlag(false);
            this.delayMs = delayMs;

        }

        /**
         * Distributes an error to the world.
         */
        private void notifyErrorListeners(PositionFix pos) {

            // Copies both lists under the manager's monitor and calls the observers after
            // releasing it, so an observer that adds or removes listeners during its callback
            // changes the lists, not the loop in progress.
            Vector locationListeners, pendingLocationObservers;

            synchronized (EmulatedGpsManager.this) {

                locationListeners = new Vector();
                for (int i = 0; i < listeners.size(); ++i) {
                    locationListeners.addElement(listeners.elementAt(i));
                }

                pendingLocationObservers = new Vector();
                for (int i = 0; i < pendingListeners.size(); ++i) {

                    pendingLocationObservers.addElement(pendingListeners.elementAt(i));
                }

                pendingListeners.removeAllElements();
                // The thread == this check keeps an older thread that was already replaced from
                // clearing its successor. Example: with one pending observer and no regular ones,
                // that observer gets this status, the flag is set, and run ends after its next
                // wait without delivering the following fix.
                if (listeners.isEmpty() && EmulatedGpsManager.this.thread == this) {
                    EmulatedGpsManager.this.thread = null;
                    stopFlag.setStopRequested(true);
                }
            }


            // Now broadcast to all location listeners.
            for (int i = 0; i < locationListeners.size(); ++i) {
                LocationObserver locationListener =
                        (LocationObserver) locationListeners.elementAt(i);

                if (locationListener != null) {
                    // Only the status code is passed; the rest of the record is not sent.
                    locationListener.onLocationError(pos.getStatus());
                }
            }

            for (int i = 0; i < pendingLocationObservers.size(); ++i) {
                LocationObserver locationListener =
                        (LocationObserver) pendingLocationObservers.elementAt(i);

                if (locationListener != null) {
                    locationListener.onLocationError(pos.getStatus());
                }
            }
        }

        /**
         * Distributes a fix to the world.
         * @param fix
         */
        private void notifyLocationListeners(PositionFix fix) {
            // Same snapshot, clear and self-stop steps as notifyErrorListeners, but calls
            // onLocationChanged with the time-shifted fix.
            Vector locationListeners, pendingLocationObservers;

            synchronized (EmulatedGpsManager.this) {

                locationListeners = new Vector();
                for (int i = 0; i < listeners.size(); ++i) {
                    locationListeners.addElement(listeners.elementAt(i));
                }

                pendingLocationObservers = new Vector();
                for (int i = 0; i < pendingListeners.size(); ++i) {

                    pendingLocationObservers.addElement(pendingListeners.elementAt(i));
                }

                pendingListeners.removeAllElements();
                if (listeners.isEmpty() && EmulatedGpsManager.this.thread == this) {
                    EmulatedGpsManager.this.thread = null;
                    stopFlag.setStopRequested(true);
                }
            }


            // Now broadcast to all location listeners.
            for (int i = 0; i < locationListeners.size(); ++i) {
                LocationObserver locationListener =
                        (LocationObserver) locationListeners.elementAt(i);

                if (locationListener != null) {
                    locationListener.onLocationChanged(fix);
                }
            }

            for (int i = 0; i < pendingLocationObservers.size(); ++i) {
                LocationObserver locationListener =
                        (LocationObserver) pendingLocationObservers.elementAt(i);

                if (locationListener != null) {
                    locationListener.onLocationChanged(fix);
                }
            }
        }

        
        // **********************************************************
        // Public Methods
        // **********************************************************
        //
        /**
         * Returns true if this object is running.
         */
        public synchronized boolean isRunning() {
            return running;
        }

        /**
         * Current time in seconds since the GPS epoch (1980-01-06).
         */
        final long currentGpsTime() {
            // Subtracting the fixed offset turns Unix seconds into the GPS seconds that fix times
            // are compared with; the division truncates to whole seconds.
            return System.currentTimeMillis() / 1000 - 315964800;
        }

        /**
         * Replays the fixes of the location file, shifted to the current time,
         * until the file ends or a stop is requested.
         */
        @Override
        public void run() {
            try {
                DebugLog3.logObjectBit52Level8("Emulated GPS thread [" + locationSource.getName() + "] starting.");

                // lastValidFixGpsTime holds the file time of the previous fix and realMinusGps the
                // offset added to file times; -1 means no offset has been set yet.
                long lastValidFixGpsTime;
                long realMinusGps;

                synchronized (EmulatedGpsThread.this) {
                    //
                    // No longer starting -- Synchronize with constructor.
                    running = true;
                    lastValidFixGpsTime = -1;
                    realMinusGps = -1;
                }

                //
                // Go into run pulse.
                while (true) {

                    PositionFix pos = locationSource.readNextFix();
                    // A null fix means the file ended without looping or the stream is closed, and
                    // the thread then ends.
                    if (pos == null) {
                        break;
                    } else {
                        // A file time earlier than the previous one, as after the reader loops
                        // back to the start of the file, forces the offset to be recomputed so
                        // replayed times keep moving forward.
                        if (pos.getGpsTime() < lastValidFixGpsTime) {
                            realMinusGps = -1;
                        }
                        long gpsNow = currentGpsTime();
                        long realGpsDelta = gpsNow - pos.getGpsTime();
                        if (realMinusGps == -1) {
                            // The offset puts the first fix two seconds after now, and later fixes
                            // keep the file's spacing. Example: now 1,300,000,000 and file time
                            // 1,000 give an offset of 1,299,999,002, so that fix is stamped
                            // 1,300,000,002 and a fix at 1,001 is stamped 1,300,000,003.
                            realMinusGps = realGpsDelta + 2; // Two seconds
                        } else {
                            // the gps time trend
                            long gpsdeltaInsec = pos.getGpsTime() - lastValidFixGpsTime;
                        }
                        lastValidFixGpsTime = pos.getGpsTime();
                        pos.setGpsTime(pos.getGpsTime() + realMinusGps);
                    }

                    // The wait comes before delivery, so each fix, including the first, reaches
                    // observers one delay after it is read.
                    if (delayMs > 0) {
                        synchronized (stopFlag) {
                            try {
                                if (delayMs > 0) {
                                    // Waiting on the flag's monitor lets the notifyAll in
                                    // stopThread end the wait at once instead of after the full
                                    // delay; an interrupt only ends the wait early.
                                    stopFlag.wait(delayMs);
                                }
                            } catch (InterruptedException ie) {
                                DebugLog3.logObjectBit52Level4("Emulated GPS Thread Interrupted.");
                            }
                            // Act on the result.
                            if (stopFlag.isStopRequested()) {
                                // On a stop request the fix already read is dropped and the stream
                                // closed.
                                DebugLog3.logObjectBit52Level8("Emulated GPS thread stopping as requested.");
                                locationSource.closeDataStream();
                                break;
                            }
                        }
                    }

                    // Status 0 is treated as a good fix; any other status is sent as an error.
                    if (pos.getStatus() == 0) {
                        DebugLog3.logObjectBit52Level8("get a fix fix lat: " + pos.getLatitude() + ", lon: " + pos.getLongitude() + ", speed=" + pos.getHorizontalVelocity() + ", heading=" + pos.getHeading());
                        this.notifyLocationListeners(pos);
                    } else {
                        int errCode = pos.getStatus();
                        this.notifyErrorListeners(pos);
                    }
                }
                DebugLog3.logObjectBit52Level8("Emulated GPS thread [" + locationSource.getName() + "] exiting.");
            } catch (Throwable t) {
                // Any throwable, including one thrown by an observer, ends the thread; the finally
                // block still marks it not running.
                t.printStackTrace();
                // Report.
                DebugLog3.logObjectBit52Level1("Exception in Emulated GPS Thread." + t);
            } finally {
                //
                // Terminate this thread.
                running = false;
                DebugLog3.logObjectBit52Level8("Emulated GPS terminated.");

            }
        }

        /**
         * Stop the Emulated GPS thread.
         *
         */
        public void stopThread() {
            // Sets the flag and wakes a waiting run loop, then joins unless called from the replay
            // thread itself, as happens when an observer removes the last listener inside a
            // callback; a thread joining itself would never return.
            DebugLog3.logObjectBit52Level8("Requesting GPS thread stop.");
            synchronized (this.stopFlag) {
                this.stopFlag.setStopRequested(true);
                this.stopFlag.notifyAll();
            }

            // Wait for it to rejoin us and die on the vine.
            if (Thread.currentThread() != this) {
                try {
                    join();
                } catch (InterruptedException e) {
                    DebugLog3.logObjectBit52Level1("InterruptedException while joining emulated GPS thread (" + e.toString() + ").");
                }
            }
        }
    }

    /**
     * Reads binary location fixes, stored little-endian, from a file.
     *
     */
    private class LocationFileReader {        
        public static final double LAT_LON_SCALE = 5.36441803e-06;
        /**
         * 1024 raw units make a full circle, so a raw heading of 256 gives 90.
         */
        public static final double HEADING_SCALE = 360.0 / 1024.0;
        /**
         * Each raw speed step is a quarter unit, so a raw 40 gives 10.0.
         */
        public static final double SPEED_SCALE = 0.25;
        /**
         * Thirty entries indexed by the accuracy byte; an index outside 0 to 29, including a
         * negative byte, falls back to 12288, the last entry.
         */
        public final double ACCURACY_TABLE[] = new double[]{0.5, 0.75, 1, 1.5,
                    2, 3, 4, 6,
                    8, 12, 16, 24,
                    32, 48, 64, 96,
                    128, 192, 256, 384,
                    512, 768, 1024, 1536,
                    2048, 3072, 4096, 6144,
                    8192, 12288};
        private com.jalnetec.pal.store.FileStore fileStore;
        private DataInputStream stream;
        private String resourceName;
        private long startTime;
        private long endTime;
        private boolean readOk;
        private boolean loopMode=true;

        /**
         * The stream is opened at once; if opening fails it stays null and readNextFix returns
         * null straight away, so the replay thread ends after its first read.
         */
        public LocationFileReader(String resourceName, long startTime, long endTime) {
            this.fileStore = NavContext.getInstance().getSession().getFileStore();
            this.resourceName = resourceName;
            this.startTime = startTime;
            this.endTime = endTime;
            stream = openDataStream();
        }
        private InputStream openStream(com.jalnetec.pal.store.FileStore deviceStore, String fileName) {
            // Paths not under the listed prefixes are taken as asset names, e.g. track.bin becomes
            // assets:/track.bin.
            if (!(fileName.startsWith("/sdcard") || fileName.startsWith("/mnt/sdcard") || fileName.startsWith("assets"))) {
                fileName = "assets:/" + fileName;
            }
            setStoreRoot(deviceStore, fileName);
            return deviceStore.openStream(fileName);
        }
         private void setStoreRoot(com.jalnetec.pal.store.FileStore store, String name) {
            if (store != null && name != null && !name.equals("")) {
                // Passes the text up to and including the first colon as the store's custom root,
                // e.g. assets: for assets:/track.bin; a path without a colon, such as
                // /sdcard/track.bin, leaves the root unchanged.
                int len = name.indexOf(":");
                if (len > 0) {
                    store.setCustomUri(name.substring(0, len + 1));
                }
            }
        }
        //Convert endian
        private final int reverseInt(int a) {
            // Swaps the four bytes, e.g. 0x11223344 becomes 0x44332211; the unsigned shift and the
            // masks keep sign bits from spreading into other bytes.
            return ((a >>> 24) | (a << 24) | ((a << 8) & 0x00FF0000) | ((a >> 8) & 0x0000FF00));
        }

        //Convert endian
        private short reverseShort(short a) {
            // Swaps the two bytes, e.g. 0x1234 becomes 0x3412; the masks drop the sign extension
            // the shifts bring in.
            return (short) (((a << 8) & 0x0000FF00) | ((a >> 8) & 0x000000FF));
        }

        /**
         * Prints and swallows any failure, returning null instead of throwing.
         */
        public DataInputStream openDataStream() {
            try {
                return new DataInputStream(openStream(this.fileStore, resourceName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** Closes the stream, if open, and forgets it; readNextFix then returns null. */
        public void closeDataStream() {
            if (this.stream != null) {
                try {
                    this.stream.close();
                } catch (IOException ioee) {
                    ioee.printStackTrace();
                }
                this.stream = null;
            }
        }

        public PositionFix readNextFix() {
            if (this.stream == null) {
                return null;
            }

            // Each pass reads one fixed 32-byte record: four ints, three shorts, two bytes, a
            // short, four bytes and a short, with multi-byte fields swapped from little-endian
            // order.
            do {
                try {
                    long gps_time = reverseInt(this.stream.readInt()) ;
                    int status = reverseInt(this.stream.readInt()) ;
                    int sbl_latitude = reverseInt(this.stream.readInt()) ;
                    int sbl_longitude = reverseInt(this.stream.readInt()) ;

                    short altitude = reverseShort(this.stream.readShort()) ;
                    short heading = reverseShort(this.stream.readShort()) ;
                    short speed = reverseShort(this.stream.readShort());

                    //This one holder the position_uncertainty_semi_major and position_uncertatinty_semi_minor
                    byte position_uncertainty_sm = this.stream.readByte();
                    byte position_uncertainty_sma = this.stream.readByte();

                    short valid = reverseShort(this.stream.readShort());

                    byte accuracy = this.stream.readByte();
                    byte odometer = this.stream.readByte();
                    byte mask = this.stream.readByte();
                    byte position_source = this.stream.readByte();

                    short orientation = reverseShort(this.stream.readShort());

                    // Records outside the time window are skipped and the next one is read; the
                    // manager's full long range keeps them all.
                    if ((gps_time < startTime) || (gps_time > endTime)) {
                        continue;
                    }

                    // Records that this pass over the file produced a fix, which allows a loop
                    // back at end of file.
                    this.readOk = true;

                    PositionFix pos = new PositionFix();
                    pos.setGpsTime(gps_time);
                    pos.setStatus(status);
                    pos.setLatitude(((double)sbl_latitude) * LAT_LON_SCALE);
                    pos.setLongitude(((double)sbl_longitude) * LAT_LON_SCALE);
                    // Altitude, valid and speed keep the sign of their shorts; orientation, the
                    // uncertainty bytes, odometer, mask and position source are read only to
                    // advance the stream.
                    pos.setAltitude(altitude);
                    pos.setHeading(heading * HEADING_SCALE);
                    pos.setValid(valid);

                    // Example: an accuracy byte of 4 gives 2, and 12 gives 32.
                    float accuuracyValue = 12288; //Corrupted Value Default Max Value
                    if(accuracy >= 0 && accuracy < this.ACCURACY_TABLE.length)
                    {
                        accuuracyValue = (float)this.ACCURACY_TABLE[accuracy];
                    }

                    pos.setAccuracy((int)accuuracyValue);
                    pos.setHorizontalVelocity(((double)((int)speed)) * SPEED_SCALE);
                    pos.setLocationType(1);

                    return pos;
                } catch (IOException ioe) {
                    // End of file or another read error: with loop mode on and at least one fix
                    // read since the last open, the file is reopened and reading resumes after a
                    // five second pause. Otherwise, as for an empty file or one with no record
                    // inside the window, the stream is closed and null returned, which keeps such
                    // a file from looping forever.
                    if(this.readOk && this.loopMode)
                    {
                        try {
                            this.stream.close();
                        } catch (IOException ioee) {
                            ioee.printStackTrace();
                        }
                        this.stream = this.openDataStream();
                        this.readOk = false;
                        try
                        {
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException event)
                        {
                            event.printStackTrace();
                        }
                    }
                    else
                    {
                        closeDataStream();
                        return null;
                    }
                }
            } while (true);
        }

        public void setLoopMode(boolean mode) {
            this.loopMode = mode;
        }

        /**
         * Used only in log lines; gives the file name and its time window.
         */
        public String getName() {
            return resourceName + " " + startTime + "->" + endTime;
        }
    }
}
