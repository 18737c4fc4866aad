/*
 * Measures how long a piece of encoded media plays and reports it as a score in seconds:
 * computeScore writes the bytes to a private temp file, hands that file's descriptor to one shared
 * MediaPlayer, prepares it and reads its duration. One instance, built on the first getInstance
 * call with that call's Context, owns the player and the temp file name, so computeScore is
 * synchronized to keep calls from overwriting each other's file. Null or empty input, or any
 * exception, scores 0.
 */
package evridor.sdk;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AndroidMediaHelper implements Scorer {
    
    private Context context = null;
    private MediaPlayer mediaPlayer = null;
    private String tempFileName = "android_media_temp";
    
    private static AndroidMediaHelper instance = null;
    
    private AndroidMediaHelper(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }
    
    public static AndroidMediaHelper getInstance(Context context) {
        if (null == instance)
            instance = new AndroidMediaHelper(context);
         return instance;
    }
    
    @Override
    public synchronized double computeScore(byte[] mediaData) {
        if (mediaData == null || mediaData.length == 0)
            return 0;
        int mediaPlayLength = 0;
        try{
            //1st, Construct temping file,write raw data to this temp file
            context.deleteFile(tempFileName);
            FileOutputStream fos = context.openFileOutput(tempFileName, 0);
            try {
                fos.write(mediaData);
                fos.flush();
            } finally {
                fos.close();
            }
            //2nd,read data from temp file via mediaPlayer
            mediaPlayer.reset();
            FileInputStream fis = context.openFileInput(tempFileName);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mediaPlayer.prepare();
            mediaPlayLength = mediaPlayer.getDuration();
        }catch(Exception e){
            DebugLog2.logInfo(this.getClass().getSimpleName() + "AndroidMediaUtil getMediaPlayLength exception!" + e);
            return 0;
        }
        // getDuration gives milliseconds, so 2500 becomes 2.5 seconds.
        return mediaPlayLength/1000.0;
    }
}
