package com.jalnetec.ab.asr.internal;

import java.util.Vector;

import evridor.sdk.ErrorReporter;

/**
 * One N-best list. The items Vector is kept as given, not copied, and the fields never change
 * after construction.
 */
public class AsrNBestList implements ErrorReporter
{
	private final String text;
	private final Vector items;
	private final int confidence;
	private final String speechType;
	private final String normalizedText;
	
	public AsrNBestList(String text, Vector items, int confidence, String speechType, String normalizedText)
    {
		this.text = text;
		this.items = items;
		this.confidence = confidence;
		this.speechType = speechType;
		this.normalizedText = normalizedText;
	}
	
	
	/**
	 * Get single item from the N-Best list.
	 * @return item
	 */
	@Override
	public Item getItem(int index)
    {
		// A null items list acts as empty. getCount returns 0, and getItem returns null for any
		// index instead of throwing.
		if (items != null)
			return (Item) items.elementAt(index);
		return null;
	}
	
	/**
	 * Get the full utterance from this speech recognition result.
	 * @return String
	 */
	@Override
	public String getText()
    {
		return text;
	}

	/**
	 * Get number of items in the N-best list
	 * @return int
	 */
	@Override
	public int getCount()
    {
		if (items != null)
			return items.size();
		return 0;
	}

	/**
	 * Get the confidence level for the whole utterance
	 * @return int
	 */
	@Override
	public int getConfidence()
    {
		return confidence;
	}


	/**
	 * Get the speech type of this N-best list.
	 * @return String
	 */
	@Override
	public String getSpeechType()
    {
		return speechType;
	}

	/**
	 * Get the normalized utterance from this speech recognition
	 * @return String
	 */
	@Override
	public String getNormalizedText()
    {
		return normalizedText;
	}
}
