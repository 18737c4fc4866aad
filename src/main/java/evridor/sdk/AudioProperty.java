/*
 * Mutable holder for one audio clip's metadata and content. The name is fixed at construction.
 * Timing, text, phonetic notation and format, language, transliteration and the raw audio bytes
 * are set afterwards through setters and start as null, or false for the phonetic flag.
 * getAudioTextOrDefault lets an override text take precedence over the plain audio text while
 * keeping both values.
 */
package evridor.sdk;

public class AudioProperty
{
  private String audioName;
  private String audioTime;
  private String phoneticNotation;
  private String audioText;
  private String language;
  private String phoneticsFormat;
  private boolean isPhonetic = false;

  private String transliteratedText;
  /**
   * The setter stores this array reference and the getter returns that same reference, so later
   * changes to the array are seen by every holder of it.
   */
  private byte[] audioData;
  private String audioTextOverride;

  public AudioProperty(String audioName)
  {
    this.audioName = audioName;
  }

  public void setAudioData(byte[] audioData)
  {
    this.audioData = audioData;
  }

  public String getAudioTime()
  {
    return this.audioTime;
  }

  public boolean isPhonetic()
  {
    return this.isPhonetic;
  }

  public byte[] getAudioData()
  {
    return this.audioData;
  }

  public String getPhoneticsFormat()
  {
    return this.phoneticsFormat;
  }

  /**
   * Returns the override whenever it is non-null. For example, with audioText "hello" and no
   * override the result is "hello"; after setAudioTextOverride("hi") the result is "hi".
   */
  public String getAudioTextOrDefault()
  {
    return this.audioTextOverride == null ? getAudioText() : this.audioTextOverride;
  }

  public void setPhonetic(boolean isPhonetic)
  {
    this.isPhonetic = isPhonetic;
  }

  public void setAudioTime(String audioTime)
  {
    this.audioTime = audioTime;
  }

  public void setPhoneticNotation(String phoneticNotation)
  {
    this.phoneticNotation = phoneticNotation;
  }

  public void setPhoneticsFormat(String phoneticsFormat)
  {
    this.phoneticsFormat = phoneticsFormat;
  }

  public void setAudioText(String audioText)
  {
    this.audioText = audioText;
  }

  public void setAudioTextOverride(String audioTextOverride)
  {
    this.audioTextOverride = audioTextOverride;
  }

  public void setTransliteratedText(String transliteratedText)
  {
    this.transliteratedText = transliteratedText;
  }

  public String getAudioText()
  {
    return this.audioText;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public String getName()
  {
    return this.audioName;
  }

  public String getPhoneticNotation()
  {
    return this.phoneticNotation;
  }

  public String getTransliteratedText()
  {
    return this.transliteratedText;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  /**
   * Lists the name, timing, text, phonetic and language fields but leaves out the audio bytes and
   * the override text.
   */
  public String toString()
  {
    return "AudioProperty [audioName=" + this.audioName + ", audioTime=" + this.audioTime + ", phoneticNotation=" + this.phoneticNotation + ", audioText=" + this.audioText + ", language=" + this.language + ", phoneticsFormat=" + this.phoneticsFormat + ", isPhonetic=" + this.isPhonetic + ", transliteratedText=" + this.transliteratedText + "]";
  }
}
