// Stand-in for the SDK server's fileset download (target "fileset-download", as FilesetDownloadRequest sends it): each
// fileset-request names a folder under root (system property sdk.filesets, default stubs/resources/standin/filesets); the
// reply holds one fileset per folder found (ts: newest file time in ms) with one file{name, data} per file in it.
package standin.sdk.handlers;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import standin.sdk.SdkServer;

public class FilesetDownloadHandler implements SdkServer.Handler {
  final File root;

  public FilesetDownloadHandler() { this(new File(System.getProperty("sdk.filesets", "stubs/resources/standin/filesets"))); }

  public FilesetDownloadHandler(File root) { this.root = root; }

  public TpsElement reply(TpsNode q, SdkServer.Session s) throws Exception {
    TpsElement r = new TpsElement("fileset-download-reply");
    for (Enumeration e = q.findChild("fileset-request"); e.hasMoreElements(); ) {
      String name = AttrStrings.getString((TpsNode) e.nextElement(), "name");
      File[] files = new File(root, name).listFiles(File::isFile);
      if (name.contains("..") || files == null) continue;
      Arrays.sort(files);
      TpsElement set = new TpsElement("fileset", r);
      AttrStrings.setString(set, "name", name);
      long ts = 0;
      for (File f : files) {
        TpsElement file = new TpsElement("file", set);
        AttrStrings.setString(file, "name", f.getName());
        file.putBinary("data", Files.readAllBytes(f.toPath()));
        ts = Math.max(ts, f.lastModified());
      }
      TypedAttrReader.setLong(set, "ts", ts);
    }
    return r;
  }

  public String[] templates() { return new String[] {"fileset-download-reply", "fileset name ts", "file name data"}; }
}
