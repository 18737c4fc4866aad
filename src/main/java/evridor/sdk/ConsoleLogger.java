/*
 * Status listener that writes status messages and errors, with their stack traces, to the Android
 * log at priority 4 (Log.INFO) under the tag "JCC". When Log.println reports that only part of the
 * text went out, the rest is written in a further call.
 */
package evridor.sdk;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConsoleLogger
  implements StatusListener
{
  private static final String TAG = "JCC";

  private void print(String message)
  {
    if (message == null) {
      return;
    }
    int written;
    // Keeps printing the remainder while println reports a partial write
    for (int offset = 0; ; offset = written)
    {
      message = message.substring(offset);
      // For example, if println returns 4000 for a 5000-character message, the next pass prints
      // the last 1000 characters. A result of zero or less, or one at least as long as the text,
      // ends the loop.
      written = Log.println(4, "JCC", message);
      if ((written <= 0) || (written >= message.length())) {
        break;
      }
    }
  }

  public void onError(String message, Throwable throwable)
  {
    print(new StringBuffer(message).append('\n').append(getStackTraceString(throwable)).toString());
  }

  public void onError(Throwable throwable)
  {
    print(new StringBuffer().append('\n').append(getStackTraceString(throwable)).toString());
  }

  public void onStatus(String message)
  {
    print(message);
  }

  private String getStackTraceString(Throwable throwable)
  {
    // A null throwable adds nothing after the message and its newline.
    if (throwable == null) {
      return "";
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    return stringWriter.toString();
  }

  public void destroy() {}
}
