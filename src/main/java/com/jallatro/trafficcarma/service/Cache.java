/*
 * Keeps one Serializable value from an ICachedService in memory, optionally mirrors it to a file,
 * and fetches it again when asked, when it expires, or on a repeating timer. initialize restores
 * any persisted copy and then either fetches once (negative lifetime) or starts the timer. After
 * that, get returns either the held value or a fresh fetch. Every successful fetch passes through
 * doneGettingData into refresh, which stores the value, queues a file write on one background
 * thread, stamps lastUpdate and notifies the service. Backgrounding and logout stop the timer,
 * foregrounding and login restart it, and a new login wipes the stored copy.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.IAuthServiceObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean
public class Cache<T extends Serializable> implements IAuthServiceObserver, IApplicationObserver {

    private static Logger log = LoggerFactory.getLogger(Cache.class);

    public Cache() {
        // Held until initialize() has finished, so background writes wait for setup
        lock.lock();

        writeExecutor = Executors.newSingleThreadExecutor();
        // Starting at the epoch makes isCacheExpired report true until the first refresh stamps a
        // real time.
        lastUpdate = new Date(0);

        // Each fetch subscription is tracked here so that forceGet can dispose all of them at once
        // with clear().
        onSubscribe = disposable -> compositeDisposable.add(disposable);
        doneGettingData = serializable -> refresh(serializable);
        // Self-rescheduling refresh. Each fetch started by startTimer or by a timer task ends in
        // doFinally with this action, on success or error alike. The action then schedules the
        // next fetch lifetimeInMs later. The chain stops once stopTimer has set timer to null.
        refreshTimer = () -> {
            // Reading the field once means a concurrent stopTimer cannot null it between the null
            // check and the schedule call.
            Timer currentTimer = timer;
            if (currentTimer == null) {
                return;
            }

            currentTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Calls the service directly rather than this.forceGet, so a timed refresh
                    // does not dispose subscriptions already held in compositeDisposable.
                    cachedService
                            .forceGet()
                            .doOnSubscribe(onSubscribe)
                            .doOnSuccess(doneGettingData)
                            .doFinally(refreshTimer)
                            .subscribe();
                }
            }, lifetimeInMs);
        };
    }

    @Bean
    AuthService authService;

    @RootContext
    protected Context context;
    @Bean
    protected AnalyticsWrapper analytics;
    @Bean
    protected ApplicationProperties properties;

    private ReentrantLock lock = new ReentrantLock();
    protected Date lastUpdate;
    protected ICachedService cachedService;
    protected Consumer<? super Disposable> onSubscribe;
    protected Consumer<T> doneGettingData;
    protected Action refreshTimer;
    protected Single<T> single;
    protected PersistenceType persistenceType;
    protected String persistenceName;
    /**
     * Refresh interval and expiry age, in milliseconds. Only -1 turns off expiry in get; any other
     * negative value makes isCacheExpired always true. Any negative value makes initialize fetch
     * once instead of starting the timer.
     */
    protected int lifetimeInMs;
    /**
     * Gates startTimer; when false, startTimer does nothing.
     */
    protected boolean refresh;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected boolean initialized;
    /**
     * Daemon Timer, so it does not keep the process alive; the field is null whenever refreshing
     * is stopped.
     */
    protected Timer timer;
    private TimerTask refreshTask;
    private ITrafficCarmaApplication application;
    private ExecutorService writeExecutor;

    @AfterInject
    protected void afterInject() {
        // The root context must implement ITrafficCarmaApplication, otherwise this cast throws
        // ClassCastException.
        this.application = (ITrafficCarmaApplication)context;
    }

    /**
     * cancel() drops any scheduled refresh task. Clearing the field makes the refreshTimer action
     * of an in-flight fetch return instead of rescheduling.
     */
    private void stopTimer() {
        if (this.timer != null) {
            log.info(String.format("Stopping timer for %s chache", this.persistenceName));
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Replaces any previous timer, then fetches immediately; that fetch's doFinally schedules the
     * next one after lifetimeInMs.
     */
    private void startTimer() {
        if (this.refresh) {
            this.stopTimer();
            log.info(String.format("Starting timer for %s chache", persistenceName));
            this.timer = new Timer(true);
            this.single = this.forceGet().doFinally(this.refreshTimer);

            this.single.subscribe();
        }
    }

    /**
     * Needs to run before get, which relies on cachedService. The restored value is installed
     * before any fetch. Observers are registered last, so lifecycle and login callbacks only
     * arrive on a configured cache.
     */
    void initialize(ICachedService cachedService, String persistenceName, PersistenceType persistenceType, T data, int lifetimeInMs, boolean refresh) {
        this.data = data;
        this.cachedService = cachedService;
        this.persistenceType = persistenceType;
        this.persistenceName = persistenceName;
        this.lifetimeInMs = lifetimeInMs;
        this.refresh = refresh;

        try {
            T cached = null;
            switch (this.persistenceType) {
                case LOCAL_STORAGE:
                    cached = this.readFromLocalStorage();
                    break;
                case CACHE_STORAGE:
                    cached = this.readFromCacheStorage();
                    break;
                case ENCRYPTED_LOCAL_STORAGE:
                    cached = this.decryptFromLocalStorage();
                    break;
                default:
            }

            // A restored value is installed without being written again, and lastUpdate becomes
            // now, so isCacheExpired treats it as fresh for lifetimeInMs.
            if (cached != null) {
                this.refresh(cached, false);
            }

            // A negative lifetime means one immediate fetch, and refresh is then not consulted.
            // The subscription is still tracked through onSubscribe even though its return value
            // is dropped.
            if (lifetimeInMs < 0) {
                this.single = this.forceGet();
                this.single.subscribe();
            } else if (refresh) {
                this.startTimer();
            }

            this.initialized = true;
            authService.addObserver(this);
            application.addObserver(this);
        } finally {
            // Runs even if reading or subscribing throws, so the lock taken in the constructor is
            // released and queued writes can proceed.
            lock.unlock();
        }
    }

    /**
     * Defaults refresh to false.
     */
    void initialize(ICachedService cachedService, String persistenceName, PersistenceType persistenceType, T data, int lifetimeInMs) {
        this.initialize(cachedService, persistenceName, persistenceType, data, lifetimeInMs, false);
    }

    /**
     * Defaults lifetime to -1: fetch once at startup and never expire.
     */
    void initialize(ICachedService cachedService, String persistenceName, PersistenceType persistenceType, T data) {
        this.initialize(cachedService, persistenceName, persistenceType, data, -1);
    }

    /**
     * Defaults the initial value to null.
     */
    void initialize(ICachedService cachedService, String persistenceName, PersistenceType persistenceType) {
        this.initialize(cachedService, persistenceName, persistenceType, null);
    }

    /**
     * Derives a 128-bit key with PBKDF2-HMAC-SHA1 over 1000 iterations. The salt is the password's
     * own UTF-8 bytes, so the same password gives the same key, which lets readLocal decrypt what
     * FileWriter encrypted.
     */
    public static SecretKey generateKey(String password) throws Exception
    {
        byte[] salt = password.getBytes("UTF-8");
        char[] chars = password.toCharArray();
        PBEKeySpec spec = new PBEKeySpec(chars, salt, 1000, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        return factory.generateSecret(spec);
    }

    /**
     * Returns at once. The single-thread executor runs writes one at a time in submission order,
     * so a later write replaces an earlier one.
     */
    private void writeLocal(T data, File file, boolean encrypt) {
        writeExecutor.execute(new FileWriter(data, file, encrypt));
    }

    /**
     * Synchronous. Returns null when the file is missing, or after logging and recording a
     * read-failure event when decrypting, opening or deserializing fails. The cast is unchecked,
     * so an object of another type is not detected here.
     */
    private <T> T readLocal(File file, boolean encrypt) {
        T obj = null;

        log.info(String.format("Reading local %s", file.getPath()));

        ObjectInputStream stream = null;

        try {
            if (!file.exists()) {
                log.warn(String.format("File %s does not exist", persistenceName));
                return null;
            }

            InputStream in;
            if (encrypt) {
                // Uses the same key derivation and cipher name as FileWriter, so reading decrypts
                // what writing produced.
                SecretKey key = generateKey(properties.getProperty("dataWord"));
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);

                in = new CipherInputStream(new FileInputStream(file), cipher);
            } else {
                in = new FileInputStream(file);
            }
            // If the ObjectInputStream constructor fails while reading the stream header, stream
            // stays null and the finally block cannot close it, so the raw input is closed here
            // before rethrowing.
            try {
                stream = new ObjectInputStream(in);
            } catch (Exception ex) {
                in.close();
                throw ex;
            }

            obj = (T)stream.readObject();
            stream.close();
        } catch (Exception ex) {
            log.error(String.format("Failed to read cache data: %s", persistenceName), ex);
            analytics.recordCacheReadFailureEvent(persistenceName);
            obj = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    log.error("Unexpected serialization error", ex);
                }
            }
        }

        return obj;
    }

    /**
     * Copies the whole source into destination with a channel transfer, truncating any existing
     * destination content. Failures are logged, not thrown, so callers cannot tell whether the
     * copy happened.
     */
    protected void copyFile(File source, File destination) {
        FileChannel src = null;
        FileChannel dest = null;
        try {
            if (!destination.exists()) {
                destination.createNewFile();
            }
            src = new FileInputStream(source).getChannel();
            dest = new FileOutputStream(destination).getChannel();
            dest.transferFrom(src, 0, src.size());
        } catch (Exception ex) {
            log.error(String.format("Failed to copy file %s to %s", source.getPath(), destination.getPath()), ex);
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (Exception ex) {
                    log.error("Failed to close file input channel", ex);
                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (Exception ex) {
                    log.error("Failed to close file output channel", ex);
                }
            }
        }
    }

    protected void encryptToLocalStorage(T data) {
        writeLocal(data, new File(context.getFilesDir(), persistenceName), true);
    }

    /**
     * Encrypted data uses the same file name in the files directory as plain local storage; only
     * persistenceType decides whether it is decrypted.
     */
    protected T decryptFromLocalStorage() {
        return readLocal(new File(context.getFilesDir(), persistenceName), true);
    }

    protected void writeToLocalStorage(T data) {
        writeLocal(data, new File(context.getFilesDir(), persistenceName), false);
    }

    protected T readFromLocalStorage() {
        return readLocal(new File(context.getFilesDir(), persistenceName), false);
    }

    protected void writeToCacheStorage(T data) {
        writeLocal(data, new File(context.getCacheDir(), persistenceName), false);
    }

    protected T readFromCacheStorage() {
        return readLocal(new File(context.getCacheDir(), persistenceName), false);
    }

    protected boolean deleteFromLocalStorage() {
        return new File(context.getFilesDir(), persistenceName).delete();
    }

    protected boolean deleteFromCacheStorage() {
        return new File(context.getCacheDir(), persistenceName).delete();
    }

    /**
     * Returns the result of File.delete: false for NONE or when the file is absent.
     * ENCRYPTED_LOCAL_STORAGE removes the same files-directory file as LOCAL_STORAGE.
     */
    protected boolean deleteStorage() {
        switch (this.persistenceType) {
            case LOCAL_STORAGE:
                return this.deleteFromLocalStorage();
            case CACHE_STORAGE:
                return this.deleteFromCacheStorage();
            case ENCRYPTED_LOCAL_STORAGE:
                return this.deleteFromLocalStorage();
            default:
        }

        return false;
    }

    /**
     * The test is strictly greater than. With lifetimeInMs 60000 and lastUpdate at t, a call at
     * t+60000 ms is still fresh and one at t+60001 ms is expired.
     */
    boolean isCacheExpired() {
        Date now = new Date();
        return now.getTime() - this.lastUpdate.getTime() > lifetimeInMs;
    }

    /**
     * Queues an asynchronous write of the current data; NONE keeps the value in memory only.
     */
    void persist() {
        switch (this.persistenceType) {
            case LOCAL_STORAGE:
                this.writeToLocalStorage(data);
                break;
            case CACHE_STORAGE:
                this.writeToCacheStorage(data);
                break;
            case ENCRYPTED_LOCAL_STORAGE:
                this.encryptToLocalStorage(data);
                break;
            default:
        }
    }

    /**
     * The timestamp and onCacheChanged come after data is stored, so the service sees the new
     * value when notified. The queued file write may still be pending at that point.
     */
    private void refresh(T input, boolean persist) {
        this.data = input;

        if (persist) {
            this.persist();
        }

        this.lastUpdate = new Date();
        this.cachedService.onCacheChanged();
    }

    private void refresh(T input) {
        this.refresh(input, true);
    }

    protected T data;

    /**
     * Fetches when forced, when single was never set, when no value is held, or when lifetimeInMs
     * is not -1 and the value has expired. Otherwise it wraps the held value. For example, with
     * lifetime -1 and data loaded, every later call gets Single.just(data). The returned Single is
     * not subscribed here.
     */
    public Single<T> get(boolean force) {
        if (force || this.single == null || this.data == null || this.lifetimeInMs != -1 && this.isCacheExpired()) {
            this.single = this.forceGet();
        } else {
            this.single = Single.just(this.data);
        }

        return single;
    }

    public Single<T> get() {
        return this.get(false);
    }

    /**
     * Returns the held value without fetching; null until a value is restored, passed to
     * initialize or fetched.
     */
    public T getCurrent() {
        return data;
    }

    /**
     * Restarts the refresh chain with an immediate fetch; no effect when refresh is false.
     */
    public void reset() {
        this.stopTimer();
        this.startTimer();
    }

    /**
     * clear() disposes every tracked subscription first, so an earlier fetch still in flight no
     * longer reaches doneGettingData. The new Single runs only when subscribed; doOnSubscribe then
     * tracks it and doOnSuccess stores the result.
     */
    private Single<T> forceGet() {
        if (compositeDisposable.size() > 0) {
            compositeDisposable.clear();
        }

        return (Single<T>)this.cachedService.forceGet()
                .doOnSubscribe(this.onSubscribe)
                .doOnSuccess(this.doneGettingData);
    }

    /**
     * NONE holds the value in memory only. The other three choose the files directory, the files
     * directory with encryption, or the cache directory.
     */
    public enum PersistenceType {
        NONE,
        ENCRYPTED_LOCAL_STORAGE,
        LOCAL_STORAGE,
        CACHE_STORAGE
    }

    @Override
    public void onDestroyed() {

    }

    /**
     * Halts the refresh chain; onForegrounded starts it again with an immediate fetch.
     */
    @Override
    public void onBackgrounded() {
        this.stopTimer();
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onForegrounded() {
        this.startTimer();
    }

    @Override
    public void onAccessTokenChange(AccessToken accessToken) {

    }

    /**
     * Treats every client login as a new login, whatever newLogin says.
     */
    @Override
    public void onLoggedIn(UserClient userClient, boolean newLogin) {
        this.onLoggedIn((UserInformation)null, true);
    }

    /**
     * On a new login the previous user's value is discarded. The service is told first, the stored
     * file is deleted, and the held value is emptied and marked expired; a negative lifetime then
     * refetches at once. The timer restarts whether or not the login is new.
     */
    @Override
    public void onLoggedIn(UserInformation userInformation, boolean newLogin) {
        if (newLogin) {
            this.cachedService.onBeforeClear();
            this.deleteStorage();

            if (this.data != null) {
                try {
                    // getMethod finds only a public no-argument clear(), as on collections. If the
                    // type has none, or the call throws, the value is dropped to null instead.
                    this.data.getClass().getMethod("clear").invoke(this.data);
                } catch (Exception ex) {
                    this.data = null;
                }

                // An epoch timestamp makes get refetch next time unless lifetimeInMs is -1, which
                // is why negative lifetimes refetch right here.
                this.lastUpdate = new Date(0);

                if (this.lifetimeInMs < 0) {
                    this.single = this.forceGet();
                    this.single.subscribe();
                }
            }
        }

        this.startTimer();
    }

    @Override
    public void onLoggedOut() {
        this.stopTimer();
    }

    @Override
    public void onUnauthorized() {

    }

    /**
     * Serializes the captured data reference when the task runs, not when it is queued. It writes
     * to a temp file beside the target and then renames it, so a failure before the rename leaves
     * the earlier file untouched.
     */
    private class FileWriter implements Runnable {
        private T data;
        private File file;
        private boolean encrypt;

        public FileWriter(T data, File file, boolean encrypt) {
            this.data = data;
            this.file = file;
            this.encrypt = encrypt;
        }

        @Override
        public void run() {
            log.info(String.format("Writing local %s", this.file.getPath()));
            // Blocks until initialize has released the constructor's lock. The finally block
            // unlocks it, so a failed write does not stall later ones.
            lock.lock();
            ObjectOutputStream stream = null;

            try {
                // The temp file sits in the same directory, so the rename stays within one
                // filesystem.
                File tempFile = File.createTempFile(this.file.getName(), null, this.file.getParentFile());

                if (this.encrypt) {
                    SecretKey key = generateKey(properties.getProperty("dataWord"));
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.ENCRYPT_MODE, key);

                    CipherOutputStream cipherOut = new CipherOutputStream(new FileOutputStream(tempFile), cipher);

                    stream = new ObjectOutputStream(cipherOut);
                } else {
                    stream = new ObjectOutputStream(new FileOutputStream(tempFile));
                }

                stream.writeObject(this.data);
                stream.flush();
                // Closing before the rename matters for encryption: CipherOutputStream writes its
                // final padded block only on close, not on flush.
                stream.close();

                if (this.file.exists()) {
                    this.file.delete();
                }

                tempFile.renameTo(this.file);
            } catch (Exception ex) {
                log.error(String.format("Failed to write cache data: %s", persistenceName), ex);
                analytics.recordCacheWriteFailureEvent(persistenceName);
            } finally {
                if (stream != null) {
                    try {
                        // On the success path the stream is already closed and this has no effect;
                        // it covers writes that threw.
                        stream.close();
                    } catch (Exception ex) {
                    }
                }

                lock.unlock();
            }
        }
    }
}
