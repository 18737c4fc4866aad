package com.jalnetec.nb.navigation.internal;

import static org.junit.Assert.assertEquals;

import com.jalnetec.tps.TpsElement;
import evridor.sdk.StringUtils2;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class DistanceSpeechFormatterTest {
    // Without number rules a duration is spoken in English words, each unit after its number.
    @Test
    public void durationIsSpokenInHoursAndMinutes() {
        Vector words = new Vector();
        DistanceSpeechFormatter.formatDuration(new TpsElement("lang"), 125, words);
        assertEquals(Arrays.asList("two", "hours", "five", "minutes"), words);
    }

    // A rule that forces the singular and places the unit speaks it once, in the singular.
    @Test
    public void ruleForcedUnitIsSpokenOnceInItsForcedForm() {
        TpsElement lang = new TpsElement("lang");
        new TpsElement("distance-unit", new TpsElement("force-singular", new TpsElement("define-num-rule", lang)));
        Vector words = new Vector();
        DistanceSpeechFormatter.formatDuration(lang, 120, words);
        assertEquals(Arrays.asList("hour"), words);
    }

    // A distance passes no unit to the number rules, so a rule forcing the unit's form only speaks its words.
    @Test
    public void forcedFormRuleSpeaksADistance() {
        TpsElement lang = new TpsElement("lang");
        new TpsElement("sound", new TpsElement("force-singular", new TpsElement("define-num-rule", lang))).putString("id", "two");
        Vector words = new Vector();
        DistanceSpeechFormatter.formatDistanceWords(lang, 2000, true, true, false, words);
        assertEquals(Arrays.asList("two", "kilometers"), words);
    }

    // Under a mile the distance is spoken as a half, 2.6 km as "two and a-half".
    @Test
    public void distanceFractionsBecomeHalves() {
        Vector words = new Vector();
        DistanceSpeechFormatter.formatDistanceWords(new TpsElement("lang"), 2600, true, true, false, words);
        assertEquals(Arrays.asList("two", "and", "a-half", "kilometers"), words);
    }

    // The capped formatter shows a short non-metric distance in yards when the yards flag is set.
    @Test
    public void cappedDistanceShowsYardsWhenAsked() {
        assertEquals("109 yards", StringUtils2.formatDistanceCapped(100, true, 1, false, false, true, false, false));
    }
}
