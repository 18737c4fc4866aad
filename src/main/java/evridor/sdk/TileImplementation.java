package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

/**
 * Describes tile content by its content id, checksum and version.
 */
public class TileImplementation implements VersionedDataSource {

	protected final String contentId;
	protected final String checksum;
	protected final String version;

	protected static String LOG_PREFIX = "[Tile Implement] ";

	/**
	 * Create a tile dynamic object.
	 * @param contentId
	 * @param version
	 * @param checksum
	 */
	public TileImplementation(String contentId, String version, String checksum) {
		// Content id and checksum are required. The version may be null.
		if ((contentId == null) || (checksum == null))
			throw new IllegalArgumentException();

		this.contentId = contentId;
		this.checksum = checksum;
		this.version = version;
	}

	protected static void logException(Exception ex) {
		DebugLog.exception(ex);
	}

	protected static void logDebug(Object obj) {
		DebugLog.debug(LOG_PREFIX + obj);
	}

	protected static void logWarning(Object obj) {
		DebugLog.warning(LOG_PREFIX + obj);
	}

	protected static void logError(Object obj) {
		DebugLog.error(LOG_PREFIX + obj);
	}

	@Override
	public String getSourceName() {
		return this.contentId;
	}

	@Override
	public String getSourceUrl() {
		return this.checksum;
	}
	
	@Override
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * A tile described here has no data to open, so this always throws IllegalStateException and
	 * never IOException.
	 */
	@Override
	public InputStream openStream() throws IOException {
		throw new IllegalStateException();
	}

	/**
	 * Example: contentId "a", checksum "b" and no version give
	 * "evridor.sdk.TileImplementation[contentId=a, checksum=b, version=null]".
	 */
	@Override
	public String toString() {
		return getClass().getName() + "[contentId=" + this.contentId + ", checksum=" + this.checksum + ", version="
				+ this.version + "]";
	}

}
