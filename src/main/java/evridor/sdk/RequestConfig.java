package evridor.sdk;

import com.jalnetec.nb.data.DataFile;

/**
 * Provides configuration parameters for the SDK during creation.
 * Some configuration options are optional and will be provided defaults if not set.
 */
public class RequestConfig {

	private final SpeechSettings preferences;
	private DataFile configData;
	private int bufferSize;
	private int segmentSize;
	
	// defaults
	private static final int DEFAULT_BUFFER_SIZE = 32000;
	private static final int DEFAULT_SEGMENT_SIZE = 260;

	/**
	 * Creates a RequestConfig with default values.
	 * A default SpeechSettings is used in this case.
	 */
	public RequestConfig() {
		this(new SpeechSettings());
	}
	
	/**
	 * Creates a RequestConfig using the supplied SpeechSettings
	 * @param sdPreferences the preferences to be used with requests
	 */
	public RequestConfig(SpeechSettings sdPreferences) {
		// Rejecting null here keeps getPreferences non-null for the life of the object.
		if (sdPreferences == null) {
			throw new IllegalArgumentException("sdPreferences can't be null");
		}
		preferences = sdPreferences;
		bufferSize = DEFAULT_BUFFER_SIZE;
		segmentSize = DEFAULT_SEGMENT_SIZE;
	}

	/**
	 * Sets the configuration data to be used with requests.
	 * 
	 * @param configData the configuration data, must not be null
	 */
	public void setConfigData(DataFile configData) {
		// configData starts null. Because null is rejected, it cannot be cleared once it is set.
		if (configData == null) {
			throw new IllegalArgumentException("configData can't be null");
		}
		
		this.configData = configData;
	}

	/**
	 * Sets the buffer size to be used with requests.
	 * If not set, a default of 32000 will be used.
	 * @param bufferSize
	 */
	public void setBufferSize(int bufferSize) {
		// No range check. Zero or negative values are stored as given.
		this.bufferSize = bufferSize;
	}

	/**
	 * Sets the size of the segments to be sent in a request.
	 * If not set, a default of 260 will be used.
	 * @param segmentSize
	 */
	public void setSegmentSize(int segmentSize) {
		// No range check. Zero or negative values are stored as given.
		this.segmentSize = segmentSize;
	}

	/** Currently does nothing. */
	public void reset() {
	}
	
	public DataFile getConfigData() {
		return this.configData;
	}

	public SpeechSettings getPreferences() {
		return this.preferences;
	}
	
	public int getBufferSize() {
		return this.bufferSize;
	}
	
	public int getSegmentSize() {
		return this.segmentSize;
	}
}
