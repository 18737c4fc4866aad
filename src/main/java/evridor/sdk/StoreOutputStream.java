package evridor.sdk;

import com.jalnetec.jni.NativeQALog;
import com.jalnetec.pal.store.NimStoreException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers written bytes in memory. They go either to the native log via flushToNative, or are
 * appended as records to a PersistentStore through events posted with NavContext.
 */
public class StoreOutputStream extends OutputStream {
    private static final int BUFFER_SIZE = 2048;

    private NativeQALog nativeLog;
    private PersistentStore store;
    private ByteArrayOutputStream buffer;
    /**
     * Counts bytes of existing records at open plus every byte written since, buffered or not.
     * Only clear resets it.
     */
    private int size = 0;
    /**
     * While false, flush does nothing and bytes keep accumulating in the buffer. flushToNative
     * sets it and disableFlush clears it.
     */
    private boolean writeEnabled = false;
    private String name;

    private void resetBuffer(){
        closeBuffer();
        buffer = new ByteArrayOutputStream();
    }

    private void closeBuffer(){
        try{
            if(buffer!=null)
                buffer.close();
        }catch(IOException e){
            //Oh well, recreate it anyway
        }
        buffer = null;
    }

    public StoreOutputStream(String key, NativeQALog nativeLog) throws NimStoreException{
        this.name = key;
        this.nativeLog = nativeLog;
        store = PersistentStore.openStore(key, true);
        
        //Compute initial size
        if(store!=null){
            int count  = store.getRecordCount();
            // Record ids run from 1 to the record count inclusive.
            for(int i=1; i<=count; i++)
                size+=store.getRecord(i).length;
        }
        resetBuffer();
    }
    byte[] readRecord(int i){
        return store.getRecord(i);
    }

    //Clear the store
    void clear(){
    	// Deletes and reopens the store empty, so size is reset to 0 to match.
    	store.closeStore();
    	PersistentStore.deleteStore(name);
    	store = PersistentStore.openStore(name, true);
        resetBuffer();
        size = 0;
    }

    /*
     * Flushes pending data and queues closing the store.
     */
    @Override
    public void close() {
        // flush runs before closeBuffer so pending bytes are captured. Its append event is posted
        // before the close event.
        flush();
        closeBuffer();
        final StoreOutputStream that = this;
        NavContext.postEventSimple(new TimedTask(){
            public void execute(){
                try {
                    that.store.closeStore();
                } catch (NimStoreException ex) {
                    DebugLog2.createCategory(1048576L).logError(ex);
                }
            }
        });
    }

    /*
     * Queues appending the buffered bytes to the store, if writing is enabled.
     */
    @Override
    public void flush() {
        if(writeEnabled){
            // The buffer is copied and replaced before posting. The posted append sees a fixed
            // snapshot while later writes go to the new buffer.
            final byte buf[] = buffer.toByteArray();
            final PersistentStore storeAtFlush = store;
            resetBuffer();
            if(buf.length>0)
                NavContext.postEventSimple(new TimedTask(){
                    public void execute(){
                        try {
                            // Skipped if clear replaced the store after this append was queued.
                            if(storeAtFlush == store)
                                storeAtFlush.appendRecord(buf, 0, buf.length);
                        } catch (NimStoreException ex) {
                            DebugLog2.createCategory(1048576L).logError(ex);
                        }
                    }
                });
        }
    }

    int getSize() {
        return this.size;
    }

    int getRecordCount(){
        return store.getRecordCount();
    }
    
    /* Disables writing records to the store on flush. */
    void disableFlush(){
        writeEnabled = false;
    }
    void flushToNative() throws IOException{
        writeEnabled = true;
        byte bytes[] = buffer.toByteArray();
        resetBuffer();
        if(bytes.length>0)
            nativeLog.writeBuffer(bytes);
    }

    @Override
    public void write(int b) throws IOException {
        byte bytes[] = new byte[1];
        bytes[0] = (byte)b;
        write(bytes);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Counted even while writing is disabled.
        size += len;
        buffer.write(b, off, len);
        // Flushes only once the buffer exceeds 2048 bytes, e.g. at 2049. A single large write can
        // push it well past that.
        if(buffer.size() > BUFFER_SIZE)
            flush();

    }

}
