/*
 * Runs one network link for a session. The constructor queues an identification message in a
 * shared byte buffer and starts an output thread. That thread opens the socket with retries,
 * starts an input thread, then sends the buffer to the socket whenever write or flush wakes it.
 * The input thread reads packets and hands each to the session until the link closes. State moves
 * through 0 (closed), 1 (opening) and 2 (open); every failure path ends in closeWith, which tears
 * down only while the state is above 0 and reports the cause to the session.
 */
package evridor.sdk;

import com.jalnetec.nb.ErrorListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NetworkHandler;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConnection;
import com.jalnetec.pal.network.NetworkProvider;
import com.jalnetec.util.stream.StreamEOFException;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;
import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.InputStreamAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Connection
  implements StreamSender
{
  static class OutputThread
    extends ProtectedThread
  {
    Connection connection;
    
    OutputThread(Connection connection)
    {
      super("Output Thread");
      this.connection = connection;
    }
    
    /**
     * Runs while this thread is still the connection's output thread. Under the buffer lock it
     * waits only when nothing is queued, takes everything queued and resets the buffer. It then
     * writes outside the lock, so write callers wait only for the copy and not for the socket.
     * Skipping the wait on the first pass sends the identification queued by the constructor at
     * once. A wake-up after the connection has closed ends the loop.
     */
    private void writeOutput(OutputStream os)
    {
      // The first pass sends whatever is already buffered without waiting.
      boolean firstPass = true;
      try
      {
        while (Thread.currentThread() == this.connection.outputThread)
        {
          byte[] buffer;
          synchronized (this.connection.outputBuffer)
          {
            if (firstPass) {
              firstPass = false;
            } else if (this.connection.outputBuffer.size() == 0) {
              try
              {
                // Woken by flush, which both write and closeWith call; an interrupt is swallowed
                // and the conditions below are checked again.
                this.connection.outputBuffer.wait();
              }
              catch (InterruptedException e) {}
            }
            if (!this.connection.isOpen()) {
              return;
            }
            buffer = this.connection.outputBuffer.toByteArray();
            
            this.connection.outputBuffer.reset();
          }
          if (buffer.length > 0)
          {
            os.write(buffer);
            os.flush();
          }
        }
      }
      catch (IOException e)
      {
        // A failed socket write closes the connection with no cause when retryOnFailure is set,
        // otherwise with an NBException carrying code 51.
        if (this.connection.retryOnFailure) {
          this.connection.close();
        } else {
          this.connection.closeWith(new NBException(51));
        }
      }
    }
    
    /**
     * Makes up to retry_times attempts, sleeping getRetryInterval(i) after each failed one except
     * the last, whose IOException is rethrown; with 3 attempts it sleeps only after attempts 0 and
     * 1. Each attempt first checks that this is still the current output thread, so a connection
     * closed meanwhile stops retrying through InterruptedException.
     */
    private NetworkConnection openSocket(int retry_times)
      throws IOException, SecurityException, InterruptedException
    {
      HttpClient client = this.connection.session.getNetwork();
      for (int i = 0; i < retry_times; i++)
      {
        int back_off = this.connection.session.getRetryInterval(i);
        try
        {
          if (Thread.currentThread() != this.connection.outputThread) {
            throw new InterruptedException();
          }
          if (LogFlags.networkEnabled) {
            NavLogger.logNetEventPair("open", "opensock", "Connection.java", 369);
          }
          this.connection.session.ensureOpen();
          NetworkConnection networkconn = client.openConnection(this.connection.session.getTransport());
          if (LogFlags.networkEnabled) {
            NavLogger.logNetEventPair("open successful", "opensock", "Connection.java", 375);
          }
          return networkconn;
        }
        catch (IOException ioexception)
        {
          NavLogger.logNetEventPair("open failed", "opensock", "Connection.java", 382);
          if (i < retry_times - 1) {
            Thread.sleep(back_off);
          } else {
            throw ioexception;
          }
        }
      }
      // Reached only if retry_times is below 1, which connect prevents by clamping.
      throw new RuntimeException();
    }
    
    /**
     * A null stream means openOutputStream has already closed the connection with the error;
     * otherwise the stream is closed after the loop, ignoring close failures.
     */
    private void runSendLoop()
    {
      OutputStream os = openOutputStream();
      if (os != null) {
        try
        {
          writeOutput(os);
        }
        finally
        {
          if (os != null) {
            try
            {
              os.close();
            }
            catch (IOException ioe) {}
          }
        }
      }
    }
    
    /**
     * retry_times comes from the transport property: a missing or non-numeric value keeps 3, "0"
     * or a negative becomes 1, and "5" stays 5. Opening failures close the connection with a cause
     * and return false. An interrupt returns false with no cause.
     */
    private boolean connect()
    {
      String hostName = this.connection.session.getTransport().getHostName();
      int retry_times = 3;
      try
      {
        int tmp = Integer.parseInt(this.connection.session.getTransport().getProperty("retry_times"));
        if (tmp >= 1) {
          retry_times = tmp;
        } else {
          retry_times = 1;
        }
      }
      catch (NumberFormatException nfe) {}
      try
      {
        if (LogFlags.DEBUG) {
          DebugLog2.logMessage("Open connection to: " + hostName, 1152921504606846976L, (byte)8);
        }
        int readWriteTimeout = this.connection.session.getReadTimeout() + this.connection.session.getWriteTimeout();
        
        // The idle timeout covers reading, writing and connecting.
        int totalTimeout = readWriteTimeout + this.connection.getConnectTimeout();
        // With, for example, read and write timeouts of 30000 each plus the 20000 connect timeout,
        // idle_timeout becomes "80000".
        this.connection.session.getServerConfig().setProperty("idle_timeout", String.valueOf(totalTimeout));
        
        this.connection.socket = openSocket(retry_times);
      }
      catch (IOException ioex)
      {
        DebugLog2.logMessage(
          ioex + "Connector.open(" + hostName + ", Connector.READ_WRITE, false)\n", 
          1152921504606846976L, (byte)1);
        
        NBException nbe = new NBException(2004, ioex);
        NetworkProvider nwp = InternalManager.getInstance().getSession().getNetworkInfo();
        // Sums the back-off for every attempt index; the sum goes into the error's custom data
        // along with the host, port, network type and attempt count.
        int totalDelay = 0;
        for (int i = 0; i < retry_times; i++) {
          totalDelay += this.connection.session.getRetryInterval(i);
        }
        nbe.setCustomData(new ConnectionConfig(this.connection.session.getTransport().getHostName(), 
          String.valueOf(this.connection.session.getTransport().getPort()), 
          nwp.getNetworkType(), "connect", null, 
          String.valueOf(totalDelay), 
          String.valueOf(retry_times)));
        this.connection.closeWith(nbe);
        return false;
      }
      catch (SecurityException sre)
      {
        DebugLog2.logMessage(
          sre + "Connector.open(" + hostName + ", Connector.READ_WRITE, false)\n", 
          1152921504606846976L, (byte)1);
        
        this.connection.closeWith(new NBException(24, sre));
        return false;
      }
      catch (InterruptedException e)
      {
        return false;
      }
      // Holds the session lock, which closeWith also takes. State 0 with a socket means close ran
      // while the socket was still opening and could not release it. Setting the state back to 1
      // lets close get past its early return and close the socket. Any state other than 1 here
      // throws; otherwise the link becomes open (2).
      synchronized (this.connection.session)
      {
        if ((this.connection.state == 0) && (this.connection.socket != null))
        {
          this.connection.state = 1;
          this.connection.close();
          return false;
        }
        if (this.connection.state != 1) {
          throw new IllegalStateException("opened non-opening conn");
        }
        this.connection.state = 2;
      }
      return true;
    }
    
    /**
     * Closes the connection with an error and returns null if the socket gives no output stream.
     */
    private OutputStream openOutputStream()
    {
      try
      {
        return this.connection.socket.openOutputStream();
      }
      catch (IOException ioex)
      {
        DebugLog2.logMessage("sock.openOutputStream()\n", 1152921504606846976L, (byte)1);
        NBException nbe = new NBException(2004, ioex);
        String localAddr = this.connection.getLocalAddress();
        nbe.setCustomData(new ConnectionConfig(this.connection.session
          .getTransport().getHostName(), 
          String.valueOf(this.connection.session.getTransport().getPort()), 
          localAddr, "connect"));
        this.connection.closeWith(nbe);
      }
      return null;
    }
    
    @Override
    public void runProtected()
    {
      if (LogFlags.DEBUG) {
        this.connection.debug.info("network output thread starting");
      }
      try
      {
        if (connect())
        {
          new Connection.InputThread(this.connection).start();
          runSendLoop();
        }
      }
      catch (Exception e)
      {
        if (LogFlags.networkEnabled) {
          NavLogger.logNetEventPair("Exception caught : " + e.getMessage(), "OutputThread.runprotected()", 
            "Connection.java", 214);
        }
      }
      finally
      {
        this.connection.reportDeadConnection(null, "send");
      }
      if (LogFlags.DEBUG) {
        this.connection.debug.info("network output thread stopped");
      }
    }
    
    @Override
    public ErrorListener getErrorListener()
    {
      return this.connection.listener;
    }
    
    @Override
    public void onFinished()
    {
      this.connection = null;
    }
  }
  
  /**
   * Started by the output thread after connect; reads packets and delivers each to the session's
   * onMessage on this thread.
   */
  static class InputThread
    extends ProtectedThread
  {
    Connection connection;
    
    InputThread(Connection connection)
    {
      super("Input Thread");
      this.connection = connection;
    }
    
    /**
     * Builds a PacketReader over the socket's input stream and reads until the connection is no
     * longer open or closeReader has cleared the reader. An end of stream is rethrown so that
     * runProtected reports it. A stream I/O error while open closes the connection here, with no
     * cause or with code 51 depending on retryOnFailure, and is not rethrown. The reader is closed
     * in every case.
     */
    private void runReceiveLoop()
      throws Exception
    {
      try
      {
        InputStream in = this.connection.socket.openInputStream();
        ByteStream reader = new InputStreamAdapter(in);
        this.connection.reader = new PacketReader(this.connection.session, reader);
      }
      catch (IOException ioe)
      {
        DebugLog2.logMessage(ioe + "sock.openOutputStream()\n", 1152921504606846976L, (byte)1);
        this.connection.close();
        return;
      }
      try
      {
        try
        {
          while ((this.connection.isOpen()) && (this.connection.reader != null))
          {
            RequestResult result = this.connection.reader.readPacket();
            
            this.connection.session.onMessage(result);
          }
        }
        catch (StreamEOFException ex)
        {
          if (this.connection.isOpen()) {
            DebugLog2.logMessage(
              "InputThread.runloop(): StreamEOFException caught while connection is still openned.", 
              1152921504606846976L, (byte)2);
          }
          throw ex;
        }
        catch (StreamIOException ex)
        {
          if (this.connection.isOpen())
          {
            DebugLog2.logMessage("InputThread.runloop(): StreamIOException caught.", 
              1152921504606846976L, (byte)2);
            if (this.connection.retryOnFailure) {
              this.connection.close();
            } else {
              this.connection.closeWith(new NBException(51));
            }
          }
        }
      }
      catch (Exception ex)
      {
        if (LogFlags.DEBUG) {
          DebugLog2.logMessage(ex.getMessage(), 1152921504606846976L, (byte)2);
        }
        throw ex;
      }
      finally
      {
        this.connection.closeReader();
      }
    }
    
    @Override
    public void runProtected()
    {
      if (LogFlags.DEBUG) {
        this.connection.debug.info("network input thread starting");
      }
      // Kept so reportDeadConnection can attach it; if the receive loop already closed the
      // connection, the report is dropped.
      Exception exceptionCaughtInRun = null;
      try
      {
        runReceiveLoop();
      }
      catch (Exception e)
      {
        exceptionCaughtInRun = e;
        if (LogFlags.networkEnabled) {
          NavLogger.logNetEventPair("Exception caught : " + e.getMessage(), "InputThread.runprotected()", 
            "Connection.java", 358);
        }
      }
      finally
      {
        this.connection.reportDeadConnection(exceptionCaughtInRun, "receive");
      }
      if (LogFlags.DEBUG) {
        this.connection.debug.info("network input thread stopped");
      }
    }
    
    @Override
    public ErrorListener getErrorListener()
    {
      return this.connection.listener;
    }
    
    @Override
    public void onFinished()
    {
      this.connection = null;
    }
  }
  
  /**
   * isOpen counts both 1 and 2 as open, so write is accepted while the socket is still connecting
   * and the bytes wait in outputBuffer.
   */
  private int state = 0;
  private NetworkConnection socket;
  private NetworkHandler session;
  private boolean retryOnFailure;
  private PacketReader reader;
  /**
   * The output loop runs only while this field names the running thread; closeWith clears it when
   * no socket exists yet.
   */
  private OutputThread outputThread;
  private MuxWriter encoder;
  /**
   * Queue shared by write and the output thread, also their lock and wait/notify monitor.
   */
  private ByteArrayOutputStream outputBuffer;
  private ErrorListener listener = null;
  /**
   * Encoder table size at the last identification; write compares against it.
   */
  private int sentTemplates;
  private DebugLogger debug = DebugLog2.createCategory(1125899906842624L);
  
  /**
   * The buffers must exist before the identification is encoded into them. If encoding fails, the
   * state is set to 1 only so that closeWith does not return early and can report the failure; no
   * thread is started. On success, retryOnFailure starts as true.
   */
  Connection(NetworkHandler nextsession)
  {
    if (LogFlags.DEBUG) {
      this.debug.info("opening new network connection");
    }
    this.session = nextsession;
    initBuffers();
    try
    {
      sendIdentification();
    }
    catch (StreamException streamex)
    {
      this.state = 1;
      closeWith(new NBException(98, streamex));
      return;
    }
    this.retryOnFailure = true;
    this.state = 1;
    open();
  }
  
  /**
   * Always builds an error with code 2003 holding the host, port, local address and which side
   * ended. closeWith drops it once the state is 0, so it takes effect only if the connection was
   * still open.
   */
  private void reportDeadConnection(Exception e, String description)
  {
    NBException nbe = new NBException(2003, "connection dead but not closed", e);
    String localAddr = getLocalAddress();
    nbe.setCustomData(new ConnectionConfig(this.session.getTransport().getHostName(), 
      String.valueOf(this.session.getTransport().getPort()), localAddr, description));
    
    closeWith(nbe);
  }
  
  private void open()
  {
    if (this.state != 1) {
      throw new IllegalStateException("open not started");
    }
    this.session.ensureOpen();
    
    this.outputThread = new OutputThread(this);
    this.outputThread.start();
  }
  
  /**
   * Reads the field once, so a clear on another thread between the check and the close cannot
   * cause a NullPointerException.
   */
  private void closeReader()
  {
    PacketReader reader = this.reader;
    if (reader != null)
    {
      reader.close();
      this.reader = null;
    }
  }
  
  /**
   * The field is cleared even if close throws, so isConnected turns false either way.
   */
  private void closeSocket()
  {
    if (this.socket != null)
    {
      try
      {
        if (LogFlags.DEBUG) {
          DebugLog2.logMessage("Connection.closeSocket()", 1152921504606846976L, (byte)8);
        }
        this.socket.close();
        if (LogFlags.networkEnabled) {
          NavLogger.logNetEventPair("close", "closeSocket", "Connection.java", 122);
        }
      }
      catch (IOException ioex)
      {
        DebugLog2.logMessage("IOException thrown in Connection.closeSocket()", 
          1152921504606846976L, (byte)2);
      }
      this.socket = null;
    }
  }
  
  private void initBuffers()
  {
    this.outputBuffer = new ByteArrayOutputStream();
    this.encoder = new MuxWriter(this.outputBuffer);
  }
  
  /**
   * Queues the session bytes under the name "iden!", records the template count, then wakes the
   * output thread.
   */
  private void sendIdentification()
    throws StreamException
  {
    int sent = this.encoder.writeNamed("iden!", this.session.toBytes());
    this.sentTemplates = this.session.getEncoder().getTable().size();
    flush();
    if (LogFlags.networkEnabled) {
      NavLogger.logNetEventCounts("iden", 0, sent, 0);
    }
  }
  
  /**
   * Throws IllegalStateException when closed. Holding the buffer lock keeps any re-identification
   * directly ahead of this data.
   */
  @Override
  public int write(String requestId, byte[] data)
    throws StreamException
  {
    if (!isOpen()) {
      throw new IllegalStateException("output on non-open connection");
    }
    synchronized (this.outputBuffer)
    {
      // Element shapes first packed after the identity went out reach the server in a new identity.
      if (this.session.getEncoder().getTable().size() != this.sentTemplates) {
        sendIdentification();
      }
      int sent = this.encoder.writeNamed(requestId, data);
      flush();
      return sent;
    }
  }
  
  public void setRetryOnFailure(boolean onFailure)
  {
    this.retryOnFailure = onFailure;
  }
  
  @Override
  public void cancel() {}
  
  protected void close()
  {
    closeWith(null);
  }
  
  public void setListener(ErrorListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * A single notify suffices because, in this class, only the output loop waits on the buffer.
   */
  protected void flush()
  {
    synchronized (this.outputBuffer)
    {
      this.outputBuffer.notify();
    }
  }
  
  public boolean isConnected()
  {
    return this.socket != null;
  }
  
  protected boolean isOpen()
  {
    return this.state > 0;
  }
  
  /**
   * Under the session lock, returns at once if already closed. Closes the reader, then the socket
   * if there is one; with no socket it clears and interrupts the output thread to stop a pending
   * connect. The finally block always sets the state to 0, wakes the output loop so it exits, and
   * passes the cause (null for close) to onConnectionEnd. Exceptions are only logged.
   */
  protected void closeWith(NBException cause)
  {
    synchronized (this.session)
    {
      try
      {
        if (this.state <= 0) {
          return;
        }
        if (LogFlags.DEBUG) {
          DebugLog2.logMessage("Connection is open and about to be closed.  Connection.close(" + (cause != null ? cause.getMessage() : "null") + ")", 
            1152921504606846976L, (byte)8);
        }
        try
        {
          closeReader();
          if (this.socket != null) {
            closeSocket();
          } else {
            Thread outThread = this.outputThread;
            this.outputThread = null;
            if (outThread != null) {
              outThread.interrupt();
            }
          }
        }
        finally
        {
          this.state = 0;
          
          flush();
          
          this.session.onConnectionEnd(cause);
        }
      }
      catch (Exception e)
      {
        if (LogFlags.networkEnabled) {
          NavLogger.logNetEventPair("Exception caught : " + e.getMessage(), "close(NimException)", 
            "Connection.java", 125);
        }
      }
    }
  }
  
  /**
   * Reads the field once, so a close on another thread cannot null it between the check and the
   * call.
   */
  public String getLocalAddress()
  {
    NetworkConnection socket = this.socket;
    if (socket == null) {
      return null;
    }
    return socket.getLocalAddress();
  }
  
  @Override
  public void close2() {}
  
  public int getConnectTimeout()
  {
    return 20000;
  }
}
