package evridor.sdk;

/**
 * <code>SpeechSettings</code> class used for customisation of speech recognition behaviour.
 *
 */
public class SpeechSettings
{
   private static final int DEFAULT_NO_SPEECH_TIMEOUT = 0;
   private static final int DEFAULT_END_SPEECH_TIMEOUT = 3000;
   private static final int HIGH_ACCURACY_CHUNK_PERIOD = 32;
   private static final int DEFAULT_CHUNK_PERIOD = 100;
   private static final int DEFAULT_SPEECH_THRESHOLD = 200;
   private static final int HIGH_ACCURACY_SPEECH_THRESHOLD = 320;
   private static final double DEFAULT_SILENCE_THRESHOLD = 0.7;
   private static final int DEFAULT_MAX_ATTEMPTS = 20;
   private static final int DEFAULT_MAX_RETRIES = 3;
   private static final long DEFAULT_MAX_DURATION = 10 * 1000; /* 10 seconds */

   private int noSpeechTimeout = DEFAULT_NO_SPEECH_TIMEOUT;
   private int endSpeechTimeout = DEFAULT_END_SPEECH_TIMEOUT;
   private int chunkPeriod = DEFAULT_CHUNK_PERIOD;
   private double silenceThreshold = DEFAULT_SILENCE_THRESHOLD;
   private long maxDuration = DEFAULT_MAX_DURATION;
   private int speechThreshold = DEFAULT_SPEECH_THRESHOLD;
   private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
   private int maxRetries = DEFAULT_MAX_RETRIES;
   private boolean highAccuracyMode = false;
   /**
    * This initializer runs after noSpeechTimeout is set, so it evaluates to false for the default
    * of 0.
    */
   private boolean noSpeechTimeoutEnabled = noSpeechTimeout != DEFAULT_NO_SPEECH_TIMEOUT;

   /**
    * Sets high accuracy mode, which also switches chunk period and speech threshold.
    *
    * @param aHighAccuracy - <code>true</code> or <code>false</code>.
    */
   public void setHighAccuracyMode( boolean aHighAccuracy )
   {
      highAccuracyMode = aHighAccuracy;

      // Chunk period and speech threshold switch together. In high accuracy mode they are 32 and
      // 320, otherwise 100 and 200. A later call overwrites any threshold set through
      // setSpeechThreshold.
      chunkPeriod = highAccuracyMode ? HIGH_ACCURACY_CHUNK_PERIOD : DEFAULT_CHUNK_PERIOD;
      speechThreshold = highAccuracyMode ? HIGH_ACCURACY_SPEECH_THRESHOLD : DEFAULT_SPEECH_THRESHOLD;
   }

   /**
    * Sets no speech timeout.
    * @param aNoSpeechTimeout - no speech timeout, if this value set to zero the timeout
    *                         is disabled.
    */
   public void setNoSpeechTimeout( int aNoSpeechTimeout )
   {
      if ( aNoSpeechTimeout < 0 )
      {
         throw new IllegalArgumentException("noSpeechTimeout can't be negative");
      }

      // Zero disables the timeout and any positive value enables it. For example, 5000 enables it
      // and 0 disables it.
      noSpeechTimeoutEnabled = aNoSpeechTimeout != DEFAULT_NO_SPEECH_TIMEOUT;
      noSpeechTimeout = aNoSpeechTimeout;
   }

    /**
    * Sets end speech timeout.
    * @param aEndSpeechTimeout - end speech timeout
    *
    */
   public void setEndSpeechTimeout( int aEndSpeechTimeout )
   {
      if ( aEndSpeechTimeout < 0 )
      {
         throw new IllegalArgumentException("endSpeechTimeout can't be negative");
      }

      endSpeechTimeout = aEndSpeechTimeout;
   }

   /**
    * Validates chunk period; the value itself is not stored.
    *
    * @param aChunkPeriod - chunk period in milliseconds
    */
   public void setChunkPeriod( int aChunkPeriod )
   {
      // The chunk period changes only through setHighAccuracyMode.
      if ( aChunkPeriod < 0 )
      {
         throw new IllegalArgumentException("chunkPeriod can't be negative");
      }
   }

  /**
    * Sets speech threshold.
    * @param aThreshold - speech threshold
    */
   public void setSpeechThreshold( int aThreshold )
   {
      // Any value is accepted here, including negative ones.
      speechThreshold = aThreshold;
   }

    /**
    * Sets maximum attempts to override default.
    * @param aMaxAttempts - maximum attempts
    */
   public void setMaxAttempts( int aMaxAttempts )
   {
      maxAttempts = aMaxAttempts;
   }

   /**
    * Sets maximum retry attempts to override default.
    * @param aMaxRetries - maximum retry attempts
    */
   public void setMaxRetries( int aMaxRetries )
   {
      maxRetries = aMaxRetries;
   }

      /**
    * Sets this property to change default max duration in milliseconds.
    * @param aMaxDuration - max duration
    */
   public void setMaxDuration( long aMaxDuration )
   {
      // The value is in milliseconds and is not range-checked.
      maxDuration = aMaxDuration;
   }

   /**
    * Sets silence threshold.
    * @param aSylenceThreshold - silence threshold
    */
   public void setSilenceThreshold( double aSylenceThreshold )
   {
      silenceThreshold = aSylenceThreshold;
   }

   /**
    *  Gets value of property speech threshold.
    *
    * @return speech threshold
    */
   public int getSpeechThreshold()
   {
      return speechThreshold;
   }

   /**
    *  Gets value of property max attempts.
    *
    * @return max attempts
    */
   public int getMaxAttempts()
   {
      return maxAttempts;
   }

   /**
    *  Gets value of property max retry attempts.
    *
    * @return max retry attempts
    */
   public int getMaxRetries()
   {
      return maxRetries;
   }

   /**
    *  Gets value of property silence threshold.
    *
    * @return silence threshold
    */
   public double getSilenceThreshold()
   {
      return silenceThreshold;
   }

   /**
    * Gets value of property high accuracy mode.
    *
    * @return true - high accuracy mode, false otherwise
    */
   public boolean isHighAccuracyMode()
   {
      return highAccuracyMode;
   }

  /**
    * Gets value that indicates whether the no speech timeout is enabled.
    *
    * @return true - no speech timeout is enabled, false otherwise
    */
   public boolean isNoSpeechTimeoutEnabled()
   {
      return noSpeechTimeoutEnabled;
   }

   /**
    *  Gets value of property max duration in milliseconds.
    *
    * @return value of property max duration in milliseconds
    */
   public long getMaxDuration()
   {
      return maxDuration;
   }

   /**
    *  Returns the no speech timeout.
    *
    * @return the no speech timeout
    */
   public int getNoSpeechTimeout()
   {
      return noSpeechTimeout;
   }

   /**
    *  Returns the end speech timeout.
    *
    * @return the end speech timeout
    */
   public int getEndSpeechTimeout()
   {
      return endSpeechTimeout;
   }

   /**
    *  Returns the chunk period.
    *
    * @return the chunk period
    */
   public int getChunkPeriod()
   {
      return chunkPeriod;
   }

   public int getDefaultValue( )
   {
      // Always returns 0.
      return 0;
   }
}
