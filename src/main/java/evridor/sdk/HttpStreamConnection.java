/*
 * Implements NetworkConnection by opening a URLConnection to the request's host name string and
 * returning a buffered stream that counts the bytes read. The counting stream shares contentLength
 * and bytesRead with the outer object: openInputStream resets both, each successful read adds to
 * bytesRead, and end of stream throws IOException when fewer bytes arrived than the reported
 * length. Output is collected in an in-memory ByteArrayOutputStream. close closes whichever
 * streams were opened. The network type string is captured once from NetworkMonitor at
 * construction.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpStreamConnection
  implements NetworkConnection
{
  private static final int BUFFER_SIZE = 8192;
  private OutputStream output;
  private InputStream input;
  private NetworkConfig request;
  private Context context;
  private int contentLength;
  /**
   * Incremented by CountingInputStream and reset to 0 by each openInputStream.
   */
  private int bytesRead;
  private String agent;

  public HttpStreamConnection(NetworkConfig request, Context context)
    throws IOException, SecurityException
  {
    this.context = context;
    this.request = request;

    NetworkMonitor curMonitor = NetworkMonitor.getInstance(this.context);

    this.agent = curMonitor.getNetworkType();
  }

  public InputStream openInputStream() throws IOException
  {
    URL url = new URL(this.request.getHostName());
    URLConnection connection = url.openConnection();

    // Taken before the body stream is wrapped, so the expected size is known before the first byte
    // is counted.
    this.contentLength = connection.getContentLength();
    this.bytesRead = 0;

    BufferedInputStream bufferedInput = new BufferedInputStream(new CountingInputStream(connection.getInputStream()), BUFFER_SIZE);
    this.input = bufferedInput;

    // Only a reported length of 0 triggers the status check; for an HTTP connection any status
    // other than 200 then becomes an IOException carrying the response message and code.
    if (this.contentLength == 0) {
      if ((connection instanceof HttpURLConnection)) {
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        if (httpConnection.getResponseCode() != 200) {
          String responseMessage = httpConnection.getResponseMessage();
          throw new IOException(responseMessage + " " + httpConnection.getResponseCode());
        }
      }

    }

    return bufferedInput;
  }

  public OutputStream openOutputStream()
    throws IOException
  {
    // Each call replaces the previous buffer, and close closes only the latest one.
    this.output = new ByteArrayOutputStream();
    return this.output;
  }

  public void close()
    throws IOException
  {
    // Either stream is null if its open method was never called.
    if (this.input != null)
      this.input.close();
    if (this.output != null)
      this.output.close();
  }

  public String getNetworkType()
  {
    return this.agent;
  }

  public String getUrl()
  {
    return this.request.getHostName();
  }

  public String getLocalAddress()
  {
    // URLConnection does not expose its socket
    return null;
  }

  /**
   * Passes each call to source and adds the bytes returned by read to the outer bytesRead; bytes
   * passed over by skip are not counted, so skipping then reading to the end can make
   * verifyComplete throw.
   */
  protected class CountingInputStream extends InputStream
  {
    private InputStream source;

    public CountingInputStream(InputStream source)
    {
      this.source = source;
    }

    private void verifyComplete()
      throws IOException
    {
      // Example: contentLength 500 and end of stream after 480 bytes gives an IOException; an
      // unknown length of -1 never throws, since bytesRead is never below 0.
      if (HttpStreamConnection.this.bytesRead < HttpStreamConnection.this.contentLength)
        throw new IOException();
    }

    public int available() throws IOException
    {
      return this.source.available();
    }

    public void close() throws IOException
    {
      this.source.close();
    }

    public void mark(int readLimit)
    {
      this.source.mark(readLimit);
    }

    public boolean markSupported()
    {
      return this.source.markSupported();
    }

    public int read() throws IOException
    {
      int num = this.source.read();
      if (num == -1)
        verifyComplete();
      else {
        HttpStreamConnection.this.bytesRead += 1;
      }
      return num;
    }

    public int read(byte[] buffer) throws IOException
    {
      int num = this.source.read(buffer);
      if (num == -1)
        verifyComplete();
      else {
        HttpStreamConnection.this.bytesRead += num;
      }
      return num;
    }

    public int read(byte[] buffer, int offset, int count) throws IOException
    {
      int num = this.source.read(buffer, offset, count);
      if (num == -1)
        verifyComplete();
      else {
        HttpStreamConnection.this.bytesRead += num;
      }
      return num;
    }

    public synchronized void reset() throws IOException
    {
      this.source.reset();
    }

    public long skip(long count)
      throws IOException
    {
      return this.source.skip(count);
    }
  }
}
