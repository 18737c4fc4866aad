/*
 * Registers the navigation data files under fixed set names and serves them through the
 * segment-provider interface, picking a country-specific image set for a maneuver when one was
 * registered. The registry is filled and frozen once in the constructor, then read by the getters
 * until destroy releases it.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataFile;

import evridor.sdk.NavigationSegmentProvider;
import evridor.sdk.Maneuver;
import evridor.sdk.ServiceRegistry;

public class NavDataSources implements NavigationSegmentProvider
{
	public NavDataSources(DataFile[] patchFiles)
	{
		initSources(patchFiles);
	}

	/**
	 * Expects at least five files, in the fixed order image, voice, voice properties, arrow
	 * mapping and HOV mapping. Any further file is registered with its own file name as both
	 * names, which is how country image sets become reachable from getSegment. All registration
	 * must finish before freeze.
	 */
	private void initSources(DataFile[] patchFiles)
	{

		if (dataSources == null)
		{
			dataSources = new IsetRegistry();
			dataSources.addIset("image", "images", patchFiles[0]);
			dataSources.addIset("voice", "config.tps", patchFiles[1]);
			dataSources.addIset("voice_properties", "voice_properties.tps", patchFiles[2]);
			dataSources.addIset("arrow_mapping", "arrow_mapping", patchFiles[3]);
			dataSources.addIset("hov_mapping", "hov_mapping", patchFiles[4]);

			for (int i = 5; i < patchFiles.length; i++)
			{

				dataSources.addIset(patchFiles[i].getFileName(), patchFiles[i].getFileName(), patchFiles[i]);
			}

			dataSources.freeze();
		}

	}

	@Override
	public VoicePromptSelector getImageSet()
	{
		return dataSources.getIset("image");
	}

	@Override
	public VoicePromptSelector getVoiceSet()
	{
		return dataSources.getIset("voice");
	}

	@Override
	public VoicePromptSelector getVoicePropertiesSet()
	{
		return dataSources.getIset("voice_properties");
	}

	@Override
	public VoicePromptSelector getArrowMappingSet()
	{
		return dataSources.getIset("arrow_mapping");
	}

	@Override
	public VoicePromptSelector getHovMappingSet()
	{
		return dataSources.getIset("hov_mapping");
	}

	@Override
	public VoicePromptSelector getSegment(int turn, ServiceRegistry patchServiceRegistry)
	{

		// -3 asks for the default image set and skips the range check against the traffic service.
		if (turn == -3)
		{
			return dataSources.getIset("image");
		}

		if (turn < 0 || turn >= patchServiceRegistry.getTrafficService().getSegmentCount())
		{
			throw new DataSourceException("invalid maneuver");
		}

		final Maneuver patchTurn = patchServiceRegistry.getTrafficService().getStep(turn);
		// A turn without an end point or country code uses the default image set.
		if (patchTurn.getEndPoint() == null || patchTurn.getEndPoint().getCountryCode() == null)
		{
			return dataSources.getIset("image");
		}

		// country specific image sets are registered under their file name
		final String patchStr = "images-" + patchTurn.getEndPoint().getCountryCode() + ".tps";

		// A country code with no matching registered file falls back to the default set rather
		// than failing.
		if (!dataSources.hasIset(patchStr))
		{
			return dataSources.getIset("image");
		}

		return dataSources.getIset(patchStr);
	}

	public void destroy()
	{
		// Makes a second call a no-op.
		if (dataSources != null)
		{
			dataSources.destroy();
			dataSources = null;
		}

	}

	private IsetRegistry dataSources;


}
