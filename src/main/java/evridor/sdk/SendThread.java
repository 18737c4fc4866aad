/*
 * Sends one batched request over HTTP and hands each reply packet back to the owning sender.
 * Callers queue named packets through write, which encodes them into an in-memory buffer and
 * counts one expected reply for each. run then posts the buffer once, reads exactly that many
 * replies and routes any failure to the owner's failPending. An identity packet is written first,
 * at construction, and a ready flag stops further writes or a second post once sending starts.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NetworkTask;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConnection;
import com.jalnetec.util.stream.InputStreamAdapter;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SendThread extends NetworkTask implements StreamSender 
{
    private MuxWriter encoder; 
    private ByteArrayOutputStream buffer;
    /**
     * Number of reply packets to read back: one for each write call, plus one for the identity
     * packet outside legacy mode.
     */
    private int replyCount;
    private boolean needsIdentity = false;
    private AbstractHttpSender owner;
    /**
     * Set once posting begins; after that, write and postReady throw IllegalStateException.
     */
    private boolean ready;
    private long startTime;

    SendThread( AbstractHttpSender owner, int i ) 
    {
        this.owner = owner;

        initBuffers();

        // A failure here is reported to the owner at once, so its pending requests fail before
        // anything is posted.
        try 
        {
            writeIdentity();
        } 
        catch( StreamException e ) 
        {
            reportError(new NBException(98, e));
        }

        ready = false;
        startTime = System.currentTimeMillis();
    }

    /**
     * Setting ready before posting means a write arriving during or after the post is rejected
     * rather than silently missing from the sent bytes.
     */
    private void postReady() 
    {
        if (ready) 
        {
            throw new IllegalStateException("can't post ready txn");
        }

        ready = true;

        NBException lastErr = null;

        try 
        {
            doPost();
        } 
        catch( NBException e) 
        {
            lastErr = e;
        }

        if(lastErr != null) 
        {
            reportError(lastErr);
        }
    }

    private void doPost() throws NBException 
    {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();

        OutputStream os = null;
        NetworkConnection conn = null;
        InputStream responseStream = null;

        try 
        {
            try 
            {
                HttpClient httpClient = owner.getNetwork();

                // The identity reply is counted here, once, rather than in writeIdentity, and the
                // total then goes into replies_count. Example: outside legacy mode with two
                // writes, replyCount goes from 2 to 3 and three packets are read.
                if (needsIdentity)
                {
                    replyCount++;
                    needsIdentity = false;
                }

                owner.getServerConfig().setProperty("replies_count", String.valueOf(replyCount));
                conn = httpClient.openConnection(owner.getTransport());
            } 
            catch( IOException e ) 
            {
                if (LogFlags.DEBUG)
                {
                    e.printStackTrace();
                }

                if(LogFlags.networkEnabled){
                    NavLogger.logNetEventPair(startTime + " " + StringUtils2.nullToLiteral(e.toString()) + " " +
                            StringUtils2.nullToLiteral(e.getMessage()), "post", "HTTPNetwork.java", 615);
                }

                // Each stage maps its IOException to its own error code and attaches the host,
                // port, network type and direction, so handlers can tell opening, sending and
                // receiving failures apart.
                NBException ne = new NBException(2003, e);
                ConnectionConfig connectConfig = new ConnectionConfig(owner.getTransport().getHostName(),
                        String.valueOf(owner.getTransport().getPort()),
                        InternalManager.getInstance().getSession().getNetworkInfo().getNetworkType(),
                        "send");
                ne.setCustomData(connectConfig);
                throw ne;
            }

            try 
            {
                os = conn.openOutputStream();
                os.write(bytes);
            } 
            catch( IOException e ) 
            {
                // sending the request failed
                NBException ne = new NBException(2005, e);
                ConnectionConfig connectConfig = new ConnectionConfig(owner.getTransport().getHostName(),
                        String.valueOf(owner.getTransport().getPort()),
                        conn == null ? null : conn.getNetworkType(),
                        "send");
                ne.setCustomData(connectConfig);
                throw ne;
            }

            try 
            {
                responseStream = conn.openInputStream();
                InputStreamAdapter inputStream = new InputStreamAdapter(responseStream);
                PacketReader packetReader = new PacketReader( owner, inputStream );

                // Reads exactly replyCount packets in order and passes each to owner.onMessage as
                // it arrives; a packet that fails to decode ends the loop with code 2.
                for (int i = 0; i < replyCount; i++) 
                {
                    RequestResult requestResult = null;

                    try 
                    {
                        requestResult = packetReader.readPacket();
                    } 
                    catch( StreamException se ) 
                    { 
                        owner.debug.logDebug("Transaction.do_post(): StreamException caught.");
                        throw new NBException(2, se);
                    }

                    owner.onMessage(requestResult);
                }
            } 
            catch( IOException e ) 
            {
                // receiving the reply failed
                NBException ne = new NBException(2006, e);
                ConnectionConfig connectConfig = new ConnectionConfig(owner.getTransport().getHostName(),
                        String.valueOf(owner.getTransport().getPort()),
                        conn != null ? conn.getNetworkType() : null,
                        "receive");
                ne.setCustomData(connectConfig);
                throw ne;
            }
        } 
        finally 
        {
            // Close failures are swallowed so they cannot replace the exception that ended the
            // post.
            if (responseStream != null) 
            {
                try 
                {
                    responseStream.close();
                } 
                catch (Throwable ignore) 
                { }
            }

            if (os != null) 
            {
                try 
                {
                    os.close();
                } 
                catch (Throwable ignore) 
                { }
            }

            if (conn != null) 
            {
                try 
                {
                    conn.close();
                } 
                catch (Throwable ignore) 
                { }
            }
        }
    }

    /**
     * Logs the failure when network logging is on, then hands the same exception to
     * owner.failPending.
     */
    private void reportError(NBException e) 
    {
        if(LogFlags.networkEnabled)
        {  
            String msgStr = "No Message";
            if(e != null){
                msgStr = StringUtils2.nullToLiteral(e.toString()) + " " +
                    StringUtils2.nullToLiteral(e.getMessage());
            }
            NavLogger.logNetEventPair(msgStr, "post", "HTTPNetwork.java", 615);
        }

        // Locks the owner so failPending does not run alongside other code synchronized on it.
        synchronized( owner ) 
        {
            owner.failPending(e); 
        }
    }
    private void initBuffers() 
    {
        buffer = new ByteArrayOutputStream(); 
        encoder = new MuxWriter(buffer);
    }

    /**
     * Writes straight to the encoder rather than through write, so this packet adds nothing to
     * replyCount itself.
     */
    private void writeIdentity() throws StreamException 
    {
        encoder.writeNamed("iden!", owner.toBytes());
        if (!InternalManager.getInstance().isLegacyMode())
        {
            // the reply will carry an extra identity packet
            needsIdentity = true;
        }
    }

    @Override
    public void cancel() { }

    @Override
    public void close2() { }

    @Override
    public int write(String name, byte[] x) throws StreamException 
    {
        if (ready) 
        {
            throw new IllegalStateException("can't output on ready txn");
        }

        // Each named packet is expected to produce one reply packet, and the read loop in doPost
        // relies on that count.
        int ret = encoder.writeNamed(name,  x);
        replyCount++;
        return ret;
    }

    @Override
    public void run() 
    {
        // Any Throwable, including the IllegalStateException from a repeated post, goes to
        // InternalManager rather than escaping the task.
        try 
        { 
            postReady(); 
        }
        catch( Throwable e ) 
        { 
            InternalManager.getInstance().onError(e); 
        }
        finally 
        {
            // The encoder and buffer are released after one run, so an instance serves a single
            // post.
            if (encoder != null) 
            {
                try 
                {
                    encoder.close();
                } 
                catch (Throwable ignore) 
                { }
            } 
            encoder = null;
            buffer = null;
        }
    }
}
