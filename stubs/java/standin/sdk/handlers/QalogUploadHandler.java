// Stand-in for the SDK server's QA log upload (target "qalog-upload", as QaLogUploadRequest sends it): chunk 0 opens a
// new log and gets its log-id, later chunks name that log-id and must come in order (current 1, 2, ... of total).
// The bytes of each log are kept in logs (by log-id); a log is complete when its last chunk has come.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import standin.sdk.SdkServer;

public class QalogUploadHandler implements SdkServer.Handler {
  public final Map<String, ByteArrayOutputStream> logs = new ConcurrentHashMap<>();
  public final Map<String, Boolean> complete = new ConcurrentHashMap<>();
  final Map<String, Integer> next = new ConcurrentHashMap<>();
  final AtomicInteger ids = new AtomicInteger();

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    int current = AttrInts.getInt(q, "current"), total = AttrInts.getInt(q, "total");
    byte[] data = q.getAttr("data");
    String id = current == 0 ? "qalog-" + ids.incrementAndGet() : AttrStrings.getString(q, "log-id");
    if (current == 0) logs.put(id, new ByteArrayOutputStream());
    if (!logs.containsKey(id)) throw new SdkServer.Failure(4000, "unknown log-id " + id);
    if (current != next.getOrDefault(id, 0) || current >= total) throw new SdkServer.Failure(4000, "chunk " + current + " of " + total + " out of order");
    if (data != null) logs.get(id).write(data);
    next.put(id, current + 1);
    if (current == total - 1) complete.put(id, true);
    TpsElement r = new TpsElement("qalog-upload-reply");
    AttrStrings.setString(r, "log-id", id);
    return r;
  }

  public String[] templates() { return new String[] {"qalog-upload-reply log-id"}; }
}
