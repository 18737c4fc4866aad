package com.jallatro.trafficcarma.ui.bottompopup

import androidx.core.util.Pair
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage

/**
 * This top-level factory function will create an object which
 *
 * implements the ITIMSDisplayMessage interface
 */
fun TIMSDisplayMessageFactory(timsMessage: TIMSMessage): ITIMSDisplayMessage {

    // Every property is computed once here, so later changes to timsMessage are not reflected.
    return object : ITIMSDisplayMessage {
        /*
         The TIMS messageID
          */
        override var messageID: Int = timsMessage.id_2

        /**
         * Must stay above outterWarning, warningShield, titleBarIcon and mapMarker. Property
         * initializers run top to bottom, and those properties read this value.
         */
        override var timsMessageType: TIMSMessageType = TIMSMessageType.get(timsMessage.content_category)

        /*
         The top level intersection name.
         For example,"Frankford Avenue & Hughes Street"
         */
        override val intersectionName: String = timsMessage.name


        /*
         The speed limit with its units.
         Defaults to 5 MPH if no speed is found.
         */
        override val speedLimit: Pair<Int, String> = getSpeedLimit()


        /**
        The outter warning indicates what kind of
        warning (accident, closure, generic alert) this
        alert is representing.
        It's value will be one of several hard coded
        strings.
         *Examples are: "ROAD CLOSED" and "ALERT AHEAD"
         */
        override val outterWarning: String = timsMessageType.outterMessage

        /*
        The first content transcript of the first
        part of the TIMS alert, in upper case.
        Empty if there is none.
         */
        override  val innerWarning: String = searchParts()?.uppercase()?: ""


        /*
        Drawable image of the warning shield
         */
        override  val warningShield: Int = timsMessageType.categoryDrawableResourceID

        override val titleBarIcon: Int = timsMessageType.titleBarIcon

        /**
         * Every type maps to the same generic marker drawable.
         */
        override val mapMarker: Int = timsMessageType.markerDrawableResourceID

        /*
        The url for the audio attachment to this message.
         */
        override  val audio_url: String? = getAudioUrl()

        /*
        Checks that both indices point at an existing content.
         */
        private fun inRange(partIndex: Int, contentIndex: Int): Boolean {

            // True only when parts is non-null and both indices fall inside their lists.
            timsMessage.parts?.let { parts ->

                val partIndexInRange = partIndex in 0..parts.lastIndex
                if (partIndexInRange) {
                    parts[partIndex].contents.let { contents ->
                        val contentIndxInRange = contentIndex in 0..contents.lastIndex
                        if (contentIndxInRange) return true
                    }
                }
            }
            return false
        }

        /*
        This loop will return the first matching
        transcript starting from the front of the list.
         */

        private fun searchParts(
            regExp: Regex = Regex(".*"),
            partIndex: Int = 0,
        ): String? {

            var matchFound: String? = null

            timsMessage.parts?.let { parts ->
                parts.getOrNull(partIndex)?.contents?.let { part ->
                    for (it in part) {
                            val transcript = it.content_transcript.toString()
                            // The whole transcript must fit the pattern; a matching substring is
                            // not enough.
                            if (transcript.matches(regExp)) {
                                matchFound = transcript
                                break
                            }
                    }
                }
            }
            return matchFound
        }

        /*
        Get the audio transcript URL of a part,
        if it exists.

        @param partIndex
        @return String
         */
        private fun getAudioUrl(partIndex: Int = 0): String? {
            var audioURL: String? = null

            // Null when there are no parts, the index is out of range, or the part has no URL.
            if (timsMessage.parts != null) {
                if (partIndex in 0..timsMessage.parts!!.lastIndex) {
                    timsMessage.parts!![partIndex].audio_transcript_url?.let {
                        audioURL = it }
                }
            }
            return audioURL
        }

        /*
        Get the ITIS number of a content of a part,
        or -1 if it does not exist.

        @param partIndex
        @param contentIndex
        @return Integer
         */
        fun getItisCode(partIndex: Int = 0, contentIndex: Int = 0): Int {

            // Stays -1 when parts is null or either index is out of range.
            var itisCode = -1

            timsMessage.parts?.apply {
                if (partIndex in 0..lastIndex) {
                    get(partIndex).contents.apply {
                        // Here lastIndex belongs to the contents list, because the inner apply's
                        // receiver shadows the parts list.
                        if (contentIndex in 0..lastIndex)
                            itisCode = get(contentIndex).itis }
                }
            }
            return itisCode
        }

        /*
        This loop will return the first matching SpeedLimit digits
        starting from the front of the list. If it
        does not find a match the default speed and
        units will be returned.

         @return Pair of speed and units
         */

        private fun getSpeedLimit(
            defaultSpeed:Int = 5,
            defaultUnits: String = "MPH"): Pair<Int,String> {

            var pair = Pair(defaultSpeed, defaultUnits)
            // An "n" followed by one or two digits, so speeds run from 0 to 99. "n100" does not
            // match.
            val matchSPD = Regex("n[0-9][0-9]?")
            // Matches only "m" or "kPH" exactly. Upper-casing turns these into "M" and "KPH".
            val matchUnits = Regex("m|kPH")

            // Only part 0 is searched, and each regex must match a whole transcript. Contents
            // "n35" then "m" give (35, "M"), and "n35" alone gives (35, "MPH"). Without a speed
            // match, any units are ignored and (5, "MPH") is returned.
            searchParts(matchSPD)?.let { speed ->
                 val speedInt = Integer.parseInt(speed.substring(1))
                searchParts(
                    matchUnits)?.let { units ->
                        pair = Pair(speedInt, units.uppercase())
                } ?: apply {
                    pair = Pair(speedInt, defaultUnits) }}
            return pair
        }
    }
}
