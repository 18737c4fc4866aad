package evridor.sdk;

import com.jalnetec.nb.navigation.internal.VoicePromptSelector;

/**
 * Supplies VoicePromptSelector instances: five fixed ones and one chosen by index and registry.
 */
public interface NavigationSegmentProvider {

   VoicePromptSelector getSegmentA();

   VoicePromptSelector getSegmentB();

   VoicePromptSelector getSegmentC();

   VoicePromptSelector getSegmentD();

   VoicePromptSelector getSegmentE();

   VoicePromptSelector getSegment(int index, ServiceRegistry serviceInfo);

}
