/*
 * Declares a data object that offers a titled, typed list of items plus availability and
 * completion flags.
 */
package evridor.sdk;

import com.jalnetec.nb.DataObject;

import java.util.Vector;

public interface AnnouncementSource extends DataObject
{
    boolean isAvailable();
    
    Vector getItems();
    
    String getTitle();
    
    byte getAnnouncementType();

    boolean isFinished();
}
