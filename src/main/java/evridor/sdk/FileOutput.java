package evridor.sdk;

import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.StoreOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * StoreOutput backed by a file stream. The caller must call close to release the file.
 */
public class FileOutput extends StoreOutput{
  private FileOutputStream outputStream;

  /**
   * Opening creates the file or truncates an existing one. Any failure is rethrown as
   * NBFileOperationException carrying the file URI and the cause.
   */
  public FileOutput(File file) throws NBFileOperationException {
    try {
      outputStream = new FileOutputStream(file);
    } catch (Exception e) {
      throw new NBFileOperationException(
          10,
          "Can't open FileOuputStream" + file.toURI(), e);
    }
  }

  /**
   * close the store
   *
   * @throws IOException
   *           failed to close
   */
  @Override
  public void close() throws IOException {
    outputStream.close();
  }

  /**
   * flush
   *
   * @throws IOException
   *           failed to flush
   */
  @Override
  public void flush() throws IOException {
    outputStream.flush();
  }

  /**
   * get current position
   *
   * @return long current position
   * @throws IOException
   *           failed to get position
   */
  @Override
  public long getPosition() throws IOException {
    // The position is read from the stream's channel, so it counts bytes from the start of the
    // file.
    return outputStream.getChannel().position();
  }

  /**
   * set current position
   *
   * @param position
   *          new position
   * @throws IOException
   *           failed to set position
   */
  @Override
  public void setPosition(long position) throws IOException {
    // Moving past the end is allowed. The next write then extends the file, and the bytes in the
    // gap are unspecified.
    outputStream.getChannel().position(position);
  }

  /**
   * Write a byte
   *
   * @param b
   *          byte to write
   * @throws IOException
   *           failed to write
   */
  @Override
  public void write(int b) throws IOException {
    outputStream.write(b);
  }

  /**
   * write bytes
   *
   * @param b
   *          byte array to write
   * @throws IOException
   *           failed to write
   */
  @Override
  public void write(byte[] b) throws IOException {
    outputStream.write(b);
  }

  /**
   * write some bytes
   *
   * @param b
   *          byte array to write
   * @param off
   *          offset in the buffer
   * @param len
   *          number of bytes to write
   * @throws IOException
   *           failed to write
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    outputStream.write(b, off, len);
  }
}
