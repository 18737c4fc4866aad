package evridor.sdk;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NBIContextImpl.ResSource;
import com.evridor.common.internal.android.NavResource;
import com.evridor.common.internal.android.NavResource.ResType;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.ab.fileset.FilesetLoader;
import com.jalnetec.nb.data.DataFile;

import java.util.HashMap;

/**
 * Static loader for fileset resources. Every loaded fileset stays in a class-wide cache keyed by
 * buildCacheKey.
 */
public class ResourceLoader {
    private static final String DATA_FILE = "data.tpl";
    private static final String IMAGES_FILE = "images.tps";
    private static final String TTF_MAPPING_FILE = "ttfmapping.tps";
    private static final String HOV_MAPPING_FILE = "hovmapping.tps";
    private static final String VOICES_FILE = "voices.tps";
    private static final String VOICE_PROPERTIES_FILE = "voice_properties.tps";
    private static final String TTS_AUDIO_FILE = "TTS_basicaudio.tps";
    private static final String VOICES_PREFIX = "voices-";
    private static final String VOICE_PROPERTIES_PREFIX = "voice_properties-";
    private static final String TTS_AUDIO_PREFIX = "TTS_basicaudio-";
    private static final String TPS_SUFFIX = ".tps";
    private static final String ADMIN_FILE = "admin.tps";
    private static final String DISTANCE_FILE = "distance.tps";
    private static final String LANGCONF_FILE = "langconf.tps";
    /**
     * No entry is ever removed, so each key is loaded once and later calls return the same
     * Fileset.
     */
    private static HashMap<String,    com.jalnetec.ab.fileset.Fileset> resourceCache = new HashMap<String,    com.jalnetec.ab.fileset.Fileset>();

    private ResourceLoader() {}

    /**
     * Loads the distance configuration resource.
     * 
     * @param ltkContext
     * @param cc
     * @return
     */
    public static     com.jalnetec.ab.fileset.Fileset loadDistance(LTKContext ltkContext, ResSource cc) {
        return loadResource(ltkContext, null, DISTANCE_FILE, ResType.common, cc);
    }

    
    private static     com.jalnetec.ab.fileset.Fileset loadResource(LTKContext ltkContext, final String subRegion, 
            final String fileName, ResType type, ResSource cc) 
    {
        String cacheKey = buildCacheKey(ltkContext, fileName, subRegion, type, cc);
        com.jalnetec.ab.fileset.Fileset res =  resourceCache.get(cacheKey);
        if (res == null) {
            // DATA_FILE is passed to the provider along with each requested file, and the loader
            // reads the provider's secondary stream.
            ResourceStreamProvider provider = new ResourceStreamProvider(ltkContext, subRegion, DATA_FILE, fileName, type, cc);
            FilesetLoader.Source source = new FilesetLoader.Source(provider, provider.openSecondaryStream(), provider.getName());
            com.jalnetec.nb.LogBase nbc = ((NBIContextImpl)ltkContext.getInternalObject()).getNBContext();
            FilesetLoader loader = new FilesetLoader(nbc);
            res = loader.load(source);
            resourceCache.put(cacheKey, res);
            // The provider is reset only after a successful load and cache put. If load throws,
            // nothing is cached and the next call loads again.
            provider.reset();
        }
        return res;
    }

    /**
     * Loads the Navigation config and returns the appropriate configuration
     * depending on the transport mode
     * 
     * @param ltkContext
     * @param pedestrian - false if driving, true if walking.
     * @param cc
     * @return
     */
    public static     com.jalnetec.ab.fileset.Fileset loadNavConfig(LTKContext ltkContext, boolean pedestrian, 
            ResSource cc) 
    {
        // A ConfigException from the admin file is rethrown as an unchecked NullPointerException
        // with the message "NavConfig object is NULL".
        try {
            com.jalnetec.ab.fileset.Fileset adminFile = loadResource(ltkContext, null, ADMIN_FILE, ResType.common, cc);
            // pedestrian selects the "ped-nav-config" child; otherwise "nav-config" is used.
            String childNode = pedestrian ? "ped-nav-config" : "nav-config";
            return adminFile.getChild(childNode);
        } catch (ConfigException e) {
            throw new NullPointerException("NavConfig object is NULL");
        }

    }

    /**
     * Loads voice resources for the given context, using the voice
     * identified by {@code voiceId} and the specified {@code region}
     * (if any is provided)
     *
     * @param ltkContext
     * @param voiceId
     * @param region
     * @param cc
     * @param ttsAudio Is it TTS audio data file or voice data file
     * @return
     */
    public static DataFile[] loadVoiceResources(LTKContext ltkContext, final String voiceId, 
                                                  final String region, ResSource cc, boolean ttsAudio) 
    {
        final String VoiceDatafile = ttsAudio?TTS_AUDIO_FILE:VOICE_PROPERTIES_FILE;
        final String VoicePrefix = ttsAudio?TTS_AUDIO_PREFIX:VOICE_PROPERTIES_PREFIX;
        final ResType resType = ttsAudio?ResType.localized:ResType.voices;
        
        // The order is fixed. Indexes 1 and 2 are overwritten below for mapres, and every entry is
        // paired by index with baseResTypes.
        String[] filesToLoad = new String[] { IMAGES_FILE, VOICES_FILE, VoiceDatafile, TTF_MAPPING_FILE, HOV_MAPPING_FILE };

        // Splitting this literal yields one entry, so "images-USA.tps" is appended after the five
        // base files, six in total.
        String[] imageDataFiles = "images-USA".split(",");
        String[] imageTPSFiles = new String[imageDataFiles.length];
        for (int i = 0; i < imageTPSFiles.length; i++) {
            imageTPSFiles[i] = imageDataFiles[i] + ".tps";
        }
        String[] anotherFilesToLoad = new String[filesToLoad.length + imageTPSFiles.length];
        System.arraycopy(filesToLoad, 0, anotherFilesToLoad, 0, filesToLoad.length);
        System.arraycopy(imageTPSFiles, 0, anotherFilesToLoad, filesToLoad.length, imageTPSFiles.length);

        // cc must not be null. For mapres, the voice id names the files, e.g. voiceId "en" gives
        // "voices-en.tps".
        if (cc.equals(ResSource.mapres)) {
            anotherFilesToLoad[1] = VOICES_PREFIX + voiceId + TPS_SUFFIX;
            anotherFilesToLoad[2] = VoicePrefix + voiceId + TPS_SUFFIX;
        }

        // pair each file to load with its ResType.
        ResType[] baseResTypes = new ResType[] { ResType.common, ResType.localized, resType, ResType.common, ResType.common };

        // images are always common resources
        ResType[] imageResTypes = new ResType[imageTPSFiles.length];
        for (int i = 0; i < imageResTypes.length; i++) {
            imageResTypes[i] = ResType.common;
        }
        ResType[] allResTypes = new ResType[baseResTypes.length + imageResTypes.length];
        System.arraycopy(baseResTypes, 0, allResTypes, 0, baseResTypes.length);
        System.arraycopy(imageResTypes, 0, allResTypes, baseResTypes.length, imageResTypes.length);

        // The result follows the order of anotherFilesToLoad, and each entry comes through the
        // shared cache. The region only affects keys of voices-type files.
        DataFile[] tplFiles = new DataFile[anotherFilesToLoad.length];
        for (int i = 0; i < anotherFilesToLoad.length; i++) {
            tplFiles[i] = loadResource(ltkContext, region, anotherFilesToLoad[i], allResTypes[i], cc);
        }
        return tplFiles;
    }

    /**
     * Loads a language config for Navigation
     * @param ltkContext
     *
     * @return
     */
    public static     com.jalnetec.ab.fileset.Fileset loadLangConf(LTKContext ltkContext, ResSource cc) {
        return loadResource(ltkContext, null, LANGCONF_FILE, ResType.common, cc);
    }

    /**
     * Builds a cache key based upon a file name and a resource source; non-common
     * resources also include the language code, and voice resources the optional
     * region name.
     *
     * @param ltkContext
     * @param fileName
     * @param subRegion
     * @param resType
     * @param cc
     * @return
     */
    private static String buildCacheKey(LTKContext ltkContext, final String fileName, final String subRegion, 
            final ResType resType, ResSource cc) 
    {
        String cacheKey = "";
        // Common keys are fileName + "_" + cc. Any other type is also prefixed with the two-letter
        // language code, so a locale change loads separate copies.
        switch (resType) {
        case common:
            cacheKey = fileName + "_" + cc;
            break;
        case voices:
        default:
            final String twoDigitLangCode = NavResource.getLocale2(ltkContext);
            // only voice resources are keyed by sub-region
            if (resType == ResType.voices && subRegion != null && !subRegion.isEmpty()) {
                cacheKey = twoDigitLangCode + "_" + fileName + "_" + subRegion + "_" + cc;
            }
            else {
                cacheKey = twoDigitLangCode + "_" + fileName + "_" + cc;
            }
        }

        return cacheKey;
    }

    /**
     * Loads the voice properties resource for the given region.
     * @param ltkContext
     * @return
     */
    public static     com.jalnetec.ab.fileset.Fileset loadVoiceProperties(LTKContext ltkContext, 
            String region) {
        // Always uses the navres source and the voices type, whatever source other loads use.
        return loadResource(ltkContext, region, VOICE_PROPERTIES_FILE, ResType.voices, ResSource.navres);
    }
}
