/*
 * Runs when an announcement has finished playing: it reports completion to the
 * AnnouncementInformation and then deletes the audio files listed in the shared list holder.
 */
package com.jallatro.comtechmap.model

import android.content.Context
import android.net.Uri
import com.evridor.navigation.data.AnnouncementInformation
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class MyComtechRoutesRepositoryAnnounceComplete(uriList: Ref.ObjectRef<List<Uri>>, context: Context, announcementReceiver: Function1<*, *>, announcementInformation: AnnouncementInformation) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * The list is held in a Ref.ObjectRef, so invoke reads whatever list is stored in it at call
     * time, not the list present at construction.
     */
    private val uriList: Ref.ObjectRef<List<Uri>>
    private val context: Context
    private val announcementReceiver: Function1<*, *>
    private val announcementInformation: AnnouncementInformation

    init {
        this.uriList = uriList
        this.context = context
        this.announcementReceiver = announcementReceiver
        this.announcementInformation = announcementInformation
    }

    public override fun invoke() {
        // Completion is reported before any file is deleted, so a failure while deleting cannot
        // stop the completion call; delete's return value is ignored, and a file that is already
        // gone is skipped silently.
        this.announcementInformation.announcementComplete()
        // The announcement audio files are no longer needed once it has been played
        for (uri in this.uriList.element) {
            val file = File(uri.getPath())
            file.delete()
        }
    }
}
