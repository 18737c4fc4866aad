/*
 * Runs when an announcement begins playing and passes only the start event on to the
 * AnnouncementInformation held at construction; the context and receiver it also stores take no
 * part in invoke.
 */
package com.jallatro.comtechmap.model

import android.content.Context
import com.evridor.navigation.data.AnnouncementInformation
import kotlin.jvm.internal.Lambda

internal class MyComtechRoutesRepositoryAnnounceStart(context: Context, announcementReceiver: Function1<*, *>, announcementInformation: AnnouncementInformation) : Lambda<Unit>(0), Function0<Unit> {
    private val context: Context
    private val announcementReceiver: Function1<*, *>
    private val announcementInformation: AnnouncementInformation

    init {
        this.context = context
        this.announcementReceiver = announcementReceiver
        this.announcementInformation = announcementInformation
    }

    public override fun invoke() {
        this.announcementInformation.announcementStart()
    }
}
