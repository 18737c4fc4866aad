package evridor.sdk;

import com.jalnetec.nb.navigation.internal.VoicePromptSelector;

/**
 * Supplies VoicePromptSelector instances: the five fixed sets and the image set for a maneuver.
 */
public interface NavigationSegmentProvider {

   VoicePromptSelector getImageSet();

   VoicePromptSelector getVoiceSet();

   VoicePromptSelector getVoicePropertiesSet();

   VoicePromptSelector getArrowMappingSet();

   VoicePromptSelector getHovMappingSet();

   VoicePromptSelector getSegment(int index, ServiceRegistry serviceInfo);

}
