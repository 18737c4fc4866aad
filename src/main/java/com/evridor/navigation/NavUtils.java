/*
 * Holds static navigation helpers, and its main job is turning announcement audio clips into SSML
 * speech synthesis records. Other helpers list voice styles found in the NavKit assets, read voice
 * clips and asset files as bytes, load voice resources, classify maneuver codes and keep a
 * locale-to-chart-code table. For SSML, a SpeechSynthesisBuilder wraps each clip in an
 * AudioClipItem; pass 1 has each item build its own fragment in a private buffer, and pass 2 moves
 * the fragments into the builder's shared ssmlBuffer. A record is closed with a speak element
 * whenever the locale must change. Items read and write the builder's currentLocale, ssmlBuffer
 * and results directly, so both passes must run in order on one builder.
 */
package com.evridor.navigation;

import android.content.Context;
import android.content.res.AssetManager;

import com.evridor.common.DevToolsOptions;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Location;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.android.NavResource;
import com.evridor.common.util.Logt;
import com.evridor.navigation.data.AnnouncementInformation;
import com.evridor.navigation.data.AnnouncementInformation.AudioClip;
import com.evridor.navigation.data.AnnouncementInformation.SpeechSynthesis;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.ab.fileset.Fileset;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import evridor.sdk.AacAudioCombiner;
import evridor.sdk.StringUtils2;
import evridor.sdk.ResourceLoader;
import evridor.sdk.DebugLog2;
import evridor.sdk.AssetResourceLoader;

public class NavUtils
{
    private static final String TAG = "NavUtils: ";

    /**
     * Strips the leading locale prefix and the trailing "_audio.zip": "NK_en-US_f_audio.zip" has
     * 20 characters, so start index 9 skips "NK_en-US_" and the result is "f"; names of 18
     * characters or fewer start at index 8 instead.
     */
    private static String extractAudioName(String audioZipName)
    {
        int startIndex = audioZipName.length() > 18 ? 9 : 8;
        return audioZipName.substring(startIndex, audioZipName.indexOf("_audio.zip"));
    }

    /**
     * Returns a map from each matching audio name to the "stylename" property of its voice
     * properties. The map is empty when no asset name starts with the "NK_<language>-<country>"
     * prefix.
     */
    public static Map<String, String> getAvailableAudioStyle(LTKContext ltkContext)
    {
        Map<String, String> availableAudioStyles = new HashMap<String, String>();
        String countryCode = ltkContext.getCountryCode();
        String prefix = "NK_" + ltkContext.getLanguage() + "-" + countryCode;
        NBIContextImpl nbiCtx = (NBIContextImpl) ltkContext.getInternalObject();
        AssetManager assetManager = nbiCtx.getAndroidContext().getAssets();
        List<String> audioZips = new ArrayList<String>();
        try
        {
            // An IOException while listing is logged and the method goes on with the names
            // gathered so far, possibly none.
            String[] navKitContent = assetManager.list("NavKit");
            for (String item : navKitContent)
            {
                if (item.startsWith(prefix) && item.endsWith("_audio.zip"))
                {
                    audioZips.add(extractAudioName(item));
                }
            }
        }
        catch (IOException e)
        {
            Logt.e(TAG, "Error when getAvailableAudioStyle:" + e.toString());
        }

        for (String audioZip : audioZips)
        {
            // A ConfigException for one audio name is logged and only that entry is left out; the
            // remaining names are still processed.
            Fileset voiceProps = ResourceLoader.loadVoiceProperties(ltkContext, audioZip);
            try
            {
                availableAudioStyles.put(audioZip, voiceProps.getString("stylename"));
            }
            catch (ConfigException e)
            {
                Logt.e(TAG, "Error when getAvailableAudioStyle:" + e.toString());
            }
        }
        return availableAudioStyles;
    }

    /**
     * Static and shared by every caller; speechSyntheses callers can pass it as chartCodeMap so
     * emitPhoneme can add a chart code to NT-SAMPA alphabets. Both es-ES and es-MX map to the same
     * code.
     */
    private static HashMap<Locale, String> localeToChartCodeMap = new HashMap<Locale, String>();

    static
    {
        localeToChartCodeMap.put(new Locale("ca", "ES"), "CAT");
        localeToChartCodeMap.put(new Locale("cs", "CZ"), "CZE");
        localeToChartCodeMap.put(new Locale("cy", "UK"), "WEL");
        localeToChartCodeMap.put(new Locale("da", "DK"), "DAN");
        localeToChartCodeMap.put(new Locale("de", "BE"), "BGR");
        localeToChartCodeMap.put(new Locale("de", "CH"), "SGR");
        localeToChartCodeMap.put(new Locale("de", "DE"), "GER");
        localeToChartCodeMap.put(new Locale("de", "LI"), "LIE");
        localeToChartCodeMap.put(new Locale("de", "LU"), "LGR");
        localeToChartCodeMap.put(new Locale("en", "IE"), "IRE");
        localeToChartCodeMap.put(new Locale("en", "UK"), "UKE");
        localeToChartCodeMap.put(new Locale("en", "US"), "ENG");
        localeToChartCodeMap.put(new Locale("en", "AU"), "AUE");
        localeToChartCodeMap.put(new Locale("en", "ZA"), "SAE");
        localeToChartCodeMap.put(new Locale("es", "ES"), "SPA");
        localeToChartCodeMap.put(new Locale("es", "US"), "ASP");
        localeToChartCodeMap.put(new Locale("es", "MX"), "SPA");
        localeToChartCodeMap.put(new Locale("eu", "ES"), "BAQ");
        localeToChartCodeMap.put(new Locale("fi", "FI"), "FIN");
        localeToChartCodeMap.put(new Locale("fr", "BE"), "BFR");
        localeToChartCodeMap.put(new Locale("fr", "CH"), "SFR");
        localeToChartCodeMap.put(new Locale("fr", "FR"), "FRE");
        localeToChartCodeMap.put(new Locale("fr", "LU"), "LFR");
        localeToChartCodeMap.put(new Locale("fr", "CA"), "CFR");
        localeToChartCodeMap.put(new Locale("gl", "ES"), "GAL");
        localeToChartCodeMap.put(new Locale("hu", "HU"), "HUN");
        localeToChartCodeMap.put(new Locale("it", "CH"), "SIT");
        localeToChartCodeMap.put(new Locale("it", "IT"), "ITA");
        localeToChartCodeMap.put(new Locale("nl", "BE"), "FLM");
        localeToChartCodeMap.put(new Locale("nl", "NL"), "DUT");
        localeToChartCodeMap.put(new Locale("no", "NO"), "NOR");
        localeToChartCodeMap.put(new Locale("pt", "PT"), "POR");
        localeToChartCodeMap.put(new Locale("pt", "BR"), "BRA");
        localeToChartCodeMap.put(new Locale("sv", "FI"), "FSW");
        localeToChartCodeMap.put(new Locale("sv", "SE"), "SWE");
    }

    /**
     * Returns the live static map itself, so changes made through the result affect every later
     * lookup.
     */
    public static HashMap<Locale, String> getLocaleToChartCodeMap()
    {
        return localeToChartCodeMap;
    }

    /**
     * Replaces the whole table for all later callers; the static initializer's entries are not
     * merged in.
     */
    public static void setLocaleToChartCodeMap(HashMap<Locale, String> _localeToChartCodeMap)
    {
        localeToChartCodeMap = _localeToChartCodeMap;
    }

    /**
     * Prefix test only; a null code throws NullPointerException, as with the other maneuver
     * checks.
     */
    public static boolean isDestinationManuever(String maneuverCode)
    {
        return maneuverCode.startsWith("DT.");
    }

    /**
     * Any code for which isOriginManuever is true also passes this test, since "OR." starts with
     * "OR.".
     */
    public static boolean isOffRouteStartupManeuver(String maneuverCode)
    {
        return maneuverCode.startsWith("OR.");
    }

    /**
     * Exact match, so "OR." counts but a longer code such as "OR.X" does not.
     */
    public static boolean isOriginManuever(String maneuverCode)
    {
        return maneuverCode.equals("OR.");
    }

    /**
     * A null location yields false instead of throwing.
     */
    public static boolean isPreciseLocation(Location loc)
    {
        return loc != null && loc.getLocationType() == 1;
    }

    /**
     * Reads the whole asset into memory; any IOException while opening or reading returns an empty
     * array instead of the bytes read so far.
     */
    public static byte[] getNavAssetsFileAsByteArray(Context context, String fileName)
    {
        // 32 * 64 gives a 2048-byte read chunk.
        byte[] buffer = new byte[32 * 64];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        int by = 0;
        InputStream stream = null;
        try
        {
            stream =
                new BufferedInputStream(((context.getResources()).getAssets()).open(fileName));
            while ((by = stream.read(buffer)) != -1)
            {
                byteStream.write(buffer, 0, by);
            }
        }
        catch (IOException e)
        {
            Logt.e(TAG, "Error when getNavAssetsFileAsByteArray:" + e.toString());
            // The finally block still runs after this return, so the stream is closed on the error
            // path too.
            return new byte[0];
        }
        finally
        {
            // Errors while closing are ignored, so a file read in full is still returned.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    // do nothing.
                }
            }
        }

        return byteStream.toByteArray();
    }

    /**
     * Passes a null audio name, leaving NavResource.getAudioBaseName to choose the base.
     */
    public static byte[] getNavigationVoice(LTKContext ltkContext, String clipName)
    {
        return getNavigationVoice(ltkContext, null, clipName);
    }

    public static byte[] getNavigationVoice(LTKContext ltkContext, String audioName, String clipName)
    {
        NBIContextImpl impl = (NBIContextImpl) ltkContext.getInternalObject();
        // Clip names containing "-tone" come from the shared NK_common.zip through
        // AssetResourceLoader, not from the voice's own folder.
        if (clipName.contains("-tone"))
        {

            AssetResourceLoader loader =
                new AssetResourceLoader(impl.getAndroidContext(), "NavKit/" + "NK_common.zip");
            return loader.loadVoiceBytes(clipName + ".aac", NBIContextImpl.ResSource.navres);
        }

        // Other clips are read as plain assets, e.g. clip "x" becomes "<base>/audio/x.aac".
        String key = NavResource.getAudioBaseName(ltkContext, audioName);
        return getNavAssetsFileAsByteArray(impl.getAndroidContext(), key + "/audio/" + clipName + ".aac");
    }

    /**
     * Loads synchronously on the calling thread with the given style; the loader flag is the
     * inverse of prepareOnline.
     */
    public static void initiateConfig(LTKContext ltkContext, String audioStyle, boolean prepareOnline)
    {
        NBIContextImpl impl = (NBIContextImpl) ltkContext.getInternalObject();
        ResourceLoader.loadVoiceResources(ltkContext, impl.getLocale(), audioStyle,
            NBIContextImpl.ResSource.navres, !prepareOnline);
    }

    /**
     * Unlike the three-argument form, this one returns at once: loading runs later on the
     * context's task executor with a null style.
     */
    public static void initiateConfig(LTKContext ltkContext, boolean prepareOnline)
    {
        NBIContextImpl impl = (NBIContextImpl) ltkContext.getInternalObject();

        impl.getTaskExecutor().execute(new Runnable()
        {
            public void run()
            {
                ResourceLoader.loadVoiceResources(ltkContext, impl.getLocale(), null,
                    NBIContextImpl.ResSource.navres, !prepareOnline);
            }
        });
    }

    /**
     * Builds SSML speech synthesis records from the given audio clips, without address tags. A
     * new record is started whenever a clip needs another available locale. An AudioClip without
     * a locale but with audio text is spoken in the user locale.
     * 
     * @param ailocale user locale and available locales
     * @param chartCodeMap Map<locale,chartcode> for phonemes
     */
    public static SpeechSynthesis[] speechSyntheses(LTKContext ltkContext, AudioClip[] audioList,
        AnnouncementInformation.AudioLocale ailocale, HashMap<Locale, String> chartCodeMap)
    {

        // input check
        if (audioList == null || audioList.length == 0)
        {
            throw new IllegalArgumentException("invalid audio clip");
        }
        if ((ailocale == null) || (ailocale.getUserLocale() == null)
            || (ailocale.getAvailableLocales() == null))
        {
            throw new IllegalArgumentException("invalid audio locale");
        }
        Locale userLocale = ailocale.getUserLocale();
        Locale[] availableLocales = ailocale.getAvailableLocales();

        SpeechSynthesisBuilder ssb =
            new SpeechSynthesisBuilder(audioList, userLocale, availableLocales, chartCodeMap);

        // Must be set before runPass, because each pass copies the builder's flag into every item
        // before working on it.
        ssb.setAddressTagged(false);

        // Pass 1 fills each item's buffer and its availability flags; pass 2 reads both and ends
        // by flushing the last record, so the order cannot be swapped.
        ssb.runPass(1);
        ssb.runPass(2);
        Vector<SpeechSynthesis> results = ssb.results;
        // Records keep the order in which pass 2 closed them, which follows the clip order.
        SpeechSynthesis[] synth = results.toArray(new SpeechSynthesis[results.size()]);

        // log
        StringBuffer sslog = new StringBuffer();
        // getMarkup strips span tags, so the log shows the markup as callers receive it.
        for (int i = 0; i < synth.length; i++)
        {
            sslog.append(synth[i].getMarkup()).append("\n");
        }
        if (sslog.length() > 0)
        {
            DebugLog2.logMessage("TTS speech synthesis: " + sslog.toString().trim(),
                9007199254740992L, (byte) 8);
        }
        return synth;
    }

    /**
     * Builds SSML speech synthesis records from the given audio clips, wrapping address text in
     * address say-as tags. A new record is started whenever a clip needs another available
     * locale. An AudioClip without a locale but with audio text is spoken in the user locale.
     * 
     * @param ailocale user locale and available locales
     * @param chartCodeMap Map<locale,chartcode> for phonemes
     */
    public static SpeechSynthesis[] speechSynthesesAddressTagged(LTKContext ltkContext,
        AudioClip[] audioList, AnnouncementInformation.AudioLocale ailocale,
        HashMap<Locale, String> chartCodeMap)
    {

        // input check
        if (audioList == null || audioList.length == 0)
        {
            throw new IllegalArgumentException("invalid audio clip");
        }
        if (ailocale == null || ailocale.getUserLocale() == null
            || ailocale.getAvailableLocales() == null)
        {
            throw new IllegalArgumentException("invalid audio locale");
        }
        Locale userLocale = ailocale.getUserLocale();
        Locale[] availableLocales = ailocale.getAvailableLocales();

        SpeechSynthesisBuilder ssb =
            new SpeechSynthesisBuilder(audioList, userLocale, availableLocales, chartCodeMap);

        // With true, address-type clips are wrapped in say-as address tags, except basic-audio
        // clips, which emitAddress leaves bare.
        ssb.setAddressTagged(true);

        ssb.runPass(1);
        ssb.runPass(2);
        Vector<SpeechSynthesis> results = ssb.results;
        SpeechSynthesis[] synth = results.toArray(new SpeechSynthesis[results.size()]);

        // log
        StringBuffer sslog = new StringBuffer();
        for (int i = 0; i < synth.length; i++)
        {
            sslog.append(synth[i].getMarkup()).append("\n");
        }
        if (sslog.length() > 0)
        {
            DebugLog2.logMessage("TTS speech synthesis: " + sslog.toString().trim(),
                9007199254740992L, (byte) 8);
        }
        return synth;
    }

    /**
     * One clip during building: pass 1 turns its fields into an SSML fragment in buffer, and pass
     * 2 hands that fragment to the owner builder's current record or starts a new record.
     */
    private static class AudioClipItem
    {
        private static final int TYPE_NONE = 0;
        private static final int TYPE_ADDRESS = 2;
        private static final int TYPE_PHONEME = 1;
        private static final int TYPE_TEXT = 3;
        private Locale audioLocale;
        private Boolean addressTagged;
        /**
         * True when the clip had no locale but had text, so it takes the user locale and is
         * emitted without say-as tags.
         */
        private boolean basicAudio;
        private HashMap<Locale, String> chartCodes;
        /**
         * Private fragment filled during pass 1 and moved into the owner's ssmlBuffer in pass 2.
         */
        private StringBuffer buffer;
        private String audioName, audioText;
        /**
         * localeAvailable means language and country match an available locale; languageAvailable
         * means only the language matches.
         */
        private boolean languageAvailable, localeAvailable;
        private SpeechSynthesisBuilder owner;
        private String phoneticFormat, phoneticNotation;
        private String transliteratedText;

        /**
         * The addressTagged passed here is replaced by runPass before each pass, so the builder's
         * setting is the one that counts.
         */
        private AudioClipItem(SpeechSynthesisBuilder owner, Locale audioLocale,
            String phoneticFormat, String phoneticNotation, String audioText, String audioName,
            String transliteratedText, HashMap<Locale, String> chartCodes, Boolean addressTagged)
        {
            this.addressTagged = false;
            this.owner = owner;
            this.chartCodes = chartCodes;
            this.audioLocale = audioLocale;
            this.phoneticFormat = phoneticFormat;
            this.phoneticNotation = phoneticNotation;
            this.audioText = audioText;
            this.audioName = audioName;
            this.transliteratedText = transliteratedText;
            this.addressTagged = addressTagged;
            buffer = new StringBuffer();
        }

        /**
         * Chooses the fragment kind: a located clip whose language is available becomes a phoneme
         * when both phonetic fields are set and phonetics are enabled in the developer options,
         * otherwise an address when it has text. Called from prepare, a null locale remains only
         * when the text is empty, which gives TYPE_NONE.
         */
        private int detectType()
        {
            if (audioLocale == null)
            {
                if (!StringUtils2.stringEmpty(audioText))
                {
                    return TYPE_ADDRESS;
                }
            }
            else
            {
                if (localeAvailable || languageAvailable)
                {
                    if (!StringUtils2.stringEmpty(phoneticFormat)
                        && !StringUtils2.stringEmpty(phoneticNotation))
                    {
                        if (DevToolsOptions.getDevToolsOptions().isPhoneticsEnabled())
                        {
                            return TYPE_PHONEME;
                        }
                    }
                    if (!StringUtils2.stringEmpty(audioText))
                    {
                        return TYPE_ADDRESS;
                    }
                }
            }
            return TYPE_NONE;
        }

        /**
         * Basic-audio clips skip the say-as wrapper even when address tagging is on.
         */
        private void emitAddress()
        {
            if (!basicAudio)
            {
                owner.appendSayAsOpen(buffer);
            }
            buffer.append(audioText).toString();
            if (!basicAudio)
            {
                owner.appendSayAsClose(buffer);
            }
        }

        /**
         * For "NT-SAMPA", matched ignoring case, with a chart code for the clip locale, the code
         * is appended to the alphabet: format "nt-sampa" with de-DE and the default table gives
         * "nt-sampa-GER". Other formats are used as given.
         */
        private void emitPhoneme()
        {
            String alphabet = phoneticFormat;
            if (("NT-SAMPA".equalsIgnoreCase(alphabet)) && (chartCodes != null)
                && (chartCodes.get(audioLocale) != null))
            {
                // NT-SAMPA (<Phoneme Alphabet>-<Phoneme Chartcode>)
                alphabet = phoneticFormat + "-" + chartCodes.get(audioLocale);
            }

            buffer.append("<phoneme alphabet=\"" + alphabet + "\" ph=\"" + phoneticNotation + "\"/>");
        }

        private void emitText()
        {
            buffer.append(audioText).toString();
        }

        private void emitTransliteration()
        {
            buffer.append(transliteratedText).toString();
        }

        /**
         * Decides where this clip's fragment goes. It appends to the current record when the
         * locale matches, or when only the country differs and the exact locale is not available.
         * A clip with no voice for its language is kept in the current record too. Otherwise the
         * current record is closed and a new one starts in the clip's locale.
         */
        private void flushToOwner()
        {
            // no previous locale
            // make sure a locale exists for synthesis
            if (owner.currentLocale == null)
            {
                owner.currentLocale = audioLocale;
            }

            // Example: with en-US and fr-FR available, clips en-US "Turn" then fr-FR "Rue" give
            // <speak xml:lang="en_US">Turn</speak> here, and "Rue" starts the next record.
            if (!owner.localeMatches(audioLocale, owner.currentLocale, true))
            {
                // the language differs, or the clip's own locale is available for synthesis
                if (!owner.localeMatches(audioLocale, owner.currentLocale, false) || localeAvailable)
                {
                    String oldAudioClip = buffer.toString();
                    if (!localeAvailable && !languageAvailable)
                    {
                        // no voice for the clip's locale, keep it in the current SSML content
                        owner.ssmlBuffer.append(buffer.toString()).append(" ");
                        buffer = null;
                        return;
                    }
                    // flush the current SSML content to a new SpeechSynthesis
                    // record, start over
                    owner.flushSsml();
                    owner.currentLocale = audioLocale;
                    // flushSsml leaves the wrapped speak markup in ssmlBuffer, so a fresh buffer
                    // is needed or the new record would start with the old one.
                    owner.ssmlBuffer = new StringBuffer();
                    owner.ssmlBuffer.append(oldAudioClip).append(" ");
                    return;
                }
            }

            // otherwise the locale matches the current one, keep it the same
            if (basicAudio)
            {
                owner.pendingBreak = true;
            }

            // add text to the current SSML content
            owner.ssmlBuffer.append(buffer.toString()).append(" ");
            buffer = null;
        }

        /**
         * Pass 1 work for one clip: compute availability, then fill buffer with the fragment
         * chosen by detectType.
         */
        private void prepare()
        {
            // A null audioLocale matches the first available locale, so both flags are true
            // whenever availableLocales is not empty.
            localeAvailable = owner.findLocaleIndex(audioLocale, owner.availableLocales, true) != -1;
            languageAvailable = owner.findLocaleIndex(audioLocale, owner.availableLocales, false) != -1;

            // a clip without a locale but with audio text is spoken with the user locale
            if (audioLocale == null && !StringUtils2.stringEmpty(audioText))
            {
                basicAudio = true;
                audioLocale = owner.userLocale;
            }

            // Clips of type TYPE_NONE are only logged; their empty buffer still goes through
            // flushToOwner in pass 2.
            switch (detectType())
            {
                case TYPE_ADDRESS:
                    if (addressTagged)
                    {
                        emitAddress();
                    }
                    else
                    {
                        emitText();
                    }
                    break;
                case TYPE_PHONEME:
                    emitPhoneme();
                    break;
                case TYPE_TEXT:
                    emitTransliteration();
                    break;
                case TYPE_NONE:
                default:
                    DebugLog2.logInfo("NavUtils: failed to parse announcement type for: " + this);
                    break;
            }
        }

        public void setAddressTagged(Boolean addressTagged)
        {
            this.addressTagged = addressTagged;
        }

        @Override
        public String toString()
        {
            return "AudioClipItem [audioLocale=" + audioLocale + ", phoneticFormat="
                + phoneticFormat + ", phoneticNotation=" + phoneticNotation + ", audioText="
                + audioText + ", audioName=" + audioName + ", transliteratedText="
                + transliteratedText + ", localeAvailable=" + localeAvailable
                + ", languageAvailable=" + languageAvailable + ", basicAudio=" + basicAudio + "]";
        }

        public Boolean isAddressTagged()
        {
            return addressTagged;
        }
    }

    /**
     * Collects per-clip fragments into SpeechSynthesis records; currentLocale is the locale of the
     * record being built, ssmlBuffer its content, and results the closed records in order.
     */
    private static class SpeechSynthesisBuilder
    {
        private boolean pendingBreak;
        private Boolean addressTagged;
        private Vector<AudioClipItem> clipItems;
        private Locale currentLocale, userLocale;
        private Locale[] availableLocales;
        private StringBuffer ssmlBuffer;
        private Vector<SpeechSynthesis> results;
        private static final int PASS_PREPARE = 1;
        private static final int PASS_EMIT = 2;

        /**
         * Items are built in input order with tagging off; runPass sets the real flag later.
         */
        private SpeechSynthesisBuilder(AudioClip[] audioList, Locale userLocale,
            Locale[] availableLocales, HashMap<Locale, String> chartCodes)
        {
            addressTagged = false;
            if (audioList == null)
            {
                throw new IllegalArgumentException("invalid audio clips");
            }

            clipItems = new Vector<AudioClipItem>();
            for (int i = 0; i < audioList.length; i++)
            {
                AudioClip audioClip = audioList[i];

                AudioClipItem newClip = new AudioClipItem(this, audioClip.getAudioLocale(),
                    audioClip.getPhoneticFormat(), audioClip.getPhoneticNotation(),
                    audioClip.getAudioText(), audioClip.getAudioName(),
                    audioClip.getTransliteratedText(), chartCodes, addressTagged);

                clipItems.addElement(newClip);
            }

            this.userLocale = userLocale;
            this.availableLocales = availableLocales;
            this.ssmlBuffer = new StringBuffer();
            this.results = new Vector<SpeechSynthesis>();
        }

        /**
         * Find the locale within the array
         * 
         * @param needle
         * @param haystack
         * @param includeCountry
         * @return index of the locale if found, -1 if not found
         */
        private int findLocaleIndex(Locale needle, Locale[] haystack, boolean includeCountry)
        {
            // Returns the first match, so order in availableLocales decides ties; a null needle
            // matches index 0 of any non-empty array.
            if (haystack == null)
            {
                return -1;
            }

            int index = -1;
            for (int i = 0; i < haystack.length; i++)
            {
                if (localeMatches(needle, haystack[i], includeCountry))
                {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Compare two locales by language and, optionally, country; a null locale matches any
         * 
         * @param locale1
         * @param locale2
         * @param includeCountry
         * @return boolean value of whether locale 1 and 2 match or not
         */
        private boolean localeMatches(Locale locale1, Locale locale2, boolean includeCountry)
        {
            // Comparison ignores case; if either locale is null the result is true.
            boolean matches = true;

            if (locale1 != null && locale2 != null)
            {
                boolean matchCountry =
                    includeCountry ? locale1.getCountry().equalsIgnoreCase(locale2.getCountry())
                        : true;
                // if the locale and country don't match
                if (!locale1.getLanguage().equalsIgnoreCase(locale2.getLanguage())
                    || !matchCountry)
                {
                    matches = false;
                }
            }

            return matches;
        }

        /**
         * Run a pass over all clips: PASS_PREPARE builds each clip's SSML fragment, PASS_EMIT
         * collects the fragments into SpeechSynthesis records
         * 
         * @param pass - PASS_PREPARE or PASS_EMIT
         * @return this instance of the SpeechSynthesisBuilder
         */
        private SpeechSynthesisBuilder runPass(int pass)
        {
            // Each item gets the builder's current addressTagged before it is prepared or flushed.
            for (AudioClipItem itm : clipItems)
            {
                itm.setAddressTagged(addressTagged);
                switch (pass)
                {
                    case PASS_PREPARE:
                        itm.prepare();
                        break;
                    case PASS_EMIT:
                        itm.flushToOwner();
                        break;
                }
            }
            // The last open record is closed only after every clip has been flushed.
            if (pass == PASS_EMIT)
            {
                flushSsml();
            }
            return this;
        }

        /**
         * Prefers an exact available locale, then one with the same language, and falls back to
         * currentLocale itself: currentLocale en-GB with only en-US available gives en-US.
         */
        private Locale pickOutputLocale()
        {
            int index = findLocaleIndex(currentLocale, availableLocales, true);
            if (index == -1)
            {
                index = findLocaleIndex(currentLocale, availableLocales, false);
            }
            if (-1 == index)
            {
                return currentLocale;
            }
            else
            {
                return availableLocales[index];
            }
        }

        /**
         * Flush SSML content to a SpeechSynthesis object and add to the result set
         */
        private void flushSsml()
        {
            // Skipped while currentLocale is null; otherwise a record is produced even for empty
            // content.
            if (ssmlBuffer != null && currentLocale != null)
            {
                Locale outputLocale = pickOutputLocale();
                String content = ssmlBuffer.toString().trim();

                // The buffer is reused to hold the wrapped result, e.g. content "Turn" under en-US
                // becomes <speak xml:lang="en_US">Turn</speak>.
                ssmlBuffer.delete(0, ssmlBuffer.length());
                ssmlBuffer.append("<speak xml:lang=\"").append(outputLocale).append("\">")
                    .append(content).append("</speak>");

                results.addElement(new SpeechSynthesisImpl(outputLocale, ssmlBuffer.toString()
                    .trim()));
            }
        }

        /**
         * insert a break tag into ssml
         */
        private void appendPendingBreak()
        {
            if (pendingBreak)
            {
                ssmlBuffer.append("<break/>");
                pendingBreak = false;
            }
        }

        /**
         * 
         * @param addressTagged - if true, address tags are used by the synthesis engine; otherwise
         *                not
         */
        public void setAddressTagged(Boolean addressTagged)
        {
            this.addressTagged = addressTagged;
        }

        public void appendSayAsClose(StringBuffer buffer)
        {
            buffer.append("</say-as>");
        }

        public void appendSayAsOpen(StringBuffer buffer)
        {
            buffer.append("<say-as interpret-as=\"address\">");
        }

        public Boolean isAddressTagged()
        {
            return addressTagged;
        }
    }

    /**
     * Immutable pair of output locale and markup built by flushSsml.
     */
    private static class SpeechSynthesisImpl implements SpeechSynthesis
    {
        private Locale locale;
        private String markup;

        public SpeechSynthesisImpl(Locale locale, String markup)
        {
            this.locale = locale;
            this.markup = markup;
        }

        public Locale getLocale()
        {
            return locale;
        }

        public String getMarkup()
        {
            // Stripping runs on every call; the stored markup keeps its span tags.
            return StringUtils2.stripSpanTags(markup);
        }
    }

    /**
     * Delegates clearing, appending and reading combined AAC data to one AacAudioCombiner,
     * returning false or null when no combiner is set.
     */
    public static class AACCombiner
    {
        private AacAudioCombiner combiner = null;

        public AACCombiner()
        {
            combiner = new AacAudioCombiner();
        }

        public void clear()
        {
            if (combiner != null)
            {
                combiner.clear();
            }
        }

        public boolean combine(byte[] data)
        {
            if (combiner != null)
            {
                return combiner.combine(data);
            }
            return false;
        }

        public ByteArrayOutputStream getData()
        {
            if (combiner != null)
            {
                return combiner.getData();
            }
            return null;
        }
    }
}
