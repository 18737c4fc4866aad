/*
 * Opens resource streams from zip packages in the Android assets through an AssetResourceLoader
 * chosen by source and resource type. The constructor fixes a primary and a secondary path.
 * getInputStream and openSecondaryStream each open their path on the first call and then return
 * the same cached stream, and reset closes both so the next call reopens them from the start.
 */
package evridor.sdk;

import android.content.Context;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.android.NavResource;
import com.evridor.common.util.Logt;
import com.jalnetec.ab.fileset.StreamProvider;

import java.io.IOException;
import java.io.InputStream;

class ResourceStreamProvider implements StreamProvider {
    private final static String RESPAK_FILE_NAME = "respak.zip";
    private final static String DIRECTIONS_PREFIX = "directions/";
    private final Context androidContext;
    private final String primaryPath;
    private final String secondaryPath;
    private InputStream primaryStream = null;
    private InputStream secondaryStream = null;
    private String mName;
    private final AssetResourceLoader unpacker;
    private final static String TAG = ResourceStreamProvider.class.getName();

    public ResourceStreamProvider(LTKContext context, String audioPath, String primaryPath, String secondaryPath,
            NavResource.ResType resType, NBIContextImpl.ResSource src) {
        // The name is the secondary path as passed in, before any directions/ prefix is added.
        mName = secondaryPath;
        androidContext = ((NBIContextImpl) context.getInternalObject()).getAndroidContext();
        switch (src) {
            // Map resources come from respak.zip, with both paths placed under directions/; for
            // example, primary path a.png becomes directions/a.png.
            case mapres:
                this.primaryPath = DIRECTIONS_PREFIX + primaryPath;
                this.secondaryPath = DIRECTIONS_PREFIX + secondaryPath;
                unpacker = new AssetResourceLoader(androidContext, RESPAK_FILE_NAME);
                break;
            case navres:
                this.primaryPath = primaryPath;
                this.secondaryPath = secondaryPath;
                // Navigation resources keep their paths as given. Voices use the audio zip named
                // for audioPath, localized resources use the resource zip, and any other type uses
                // the common NavKit package.
                switch (resType) {
                    case voices:
                        unpacker = new AssetResourceLoader(androidContext, NavResource.getAudioZipName(context, audioPath));
                        break;
                    case localized:
                        unpacker = new AssetResourceLoader(androidContext, NavResource.getResourceZipName(context));
                        break;
                    default:
                        unpacker = new AssetResourceLoader(androidContext, "NavKit/NK_common.zip");
                }
                break;
            // Any other source leaves no loader, so every later open throws.
            default:
                this.primaryPath = this.secondaryPath = null;
                unpacker = null;
                break;
        }
    }    

    /**
     * Never returns null: a missing loader and a stream the loader cannot open both log and then
     * raise RuntimeException.
     */
    private InputStream openResource(String path) {
        InputStream resultStream;
        
        if(unpacker == null) {
            Logt.d(TAG,"Unpacker was not initialized.");
            throw new RuntimeException("Unpacker was not initialized.");
        }  else {
            resultStream = unpacker.openStream(androidContext, path);
        }
               
        if (resultStream == null) {
            String message = new StringBuffer().append("Couldn't open resource `").append(path).append("`.").toString();
            Logt.d(TAG,message);
            throw new RuntimeException(message);
        } else {
            return resultStream;
        }
    }
    
    /**
     * A failed close is printed and swallowed, so reset still goes on to clear the other stream.
     */
    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
	@Override
	public InputStream getInputStream() {
	    if (primaryStream == null) {
	        primaryStream = openResource(primaryPath);
	    }
        return primaryStream;
	}

    public InputStream openSecondaryStream() {
        if (secondaryStream == null) {
            secondaryStream = openResource(secondaryPath);
        }
        return secondaryStream;
    }

    public String getName() {
        return mName;
    }

    /**
     * Nulling each field after closing it makes the getters open a fresh stream instead of handing
     * back a closed one.
     */
    public void reset() {
        if (primaryStream != null) {
            closeStream(primaryStream);
            primaryStream = null;
        }
        if (secondaryStream != null) {
            closeStream(secondaryStream);
            secondaryStream = null;
        }
        
    }
}
