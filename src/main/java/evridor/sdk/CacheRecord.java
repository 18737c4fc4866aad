/*
 * Holds metadata for a cached record: its key, MIME type, record id, database name, checksum, size
 * and time. The fields are protected and have no setters, so subclasses fill them in, and the
 * protected constructor leaves every value at its default.
 */
package evridor.sdk;

public abstract class CacheRecord {
   protected long time;
   protected String mimeType;
   protected String key;
   protected long recordId;
   protected String databaseName;
   protected String checksum;
   protected int size;


   protected CacheRecord() {}

   public String getMimeType() {
      return this.mimeType;
   }

   public long getRecordId() {
      return this.recordId;
   }

   public String getChecksum() {
      return this.checksum;
   }

   public String getDatabaseName() {
      return this.databaseName;
   }

   public int getSize() {
      return this.size;
   }

   public long getTime() {
      return this.time;
   }

   public String getKey() {
      return this.key;
   }
}
