/*
 * Carries one image URL and its small, medium and large thumbnail URLs, and exposes them through
 * the MediaItem interface. Instances come either from a TpsNode's attributes or from a binary
 * stream written by serialize. That stream is a version int followed by the four strings in a
 * fixed order, so serialize and deserialize must change together.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ImageUrlSet implements MediaItem {
	private static final int VERSION = 1;

	String imageUrl;
	String smallThumbUrl;
	String mediumThumbUrl;
	String largeThumbUrl;

	public static ImageUrlSet fromTpsElement(TpsNode node) {
		ImageUrlSet set = new ImageUrlSet();

		set.imageUrl = AttrStrings.readString(node, "image-url");
		set.smallThumbUrl = AttrStrings.readString(node, "small-thumb-url");
		set.mediumThumbUrl = AttrStrings.readString(node, "medium-thumb-url");
		set.largeThumbUrl = AttrStrings.readString(node, "large-thumb-url");

		return set;
	}

	public static ImageUrlSet deserialize(DataInputStream dataInput) throws IOException {
		// The first int must equal VERSION (1). Any other value, for example 2, throws IOException
		// before any string is read.
		int readVersion = dataInput.readInt();
		if (readVersion != VERSION) {
			throw new IOException("Unsupported data format version.  DataImageUrls only supports version " + VERSION + ".");
		}

		ImageUrlSet set = new ImageUrlSet();

		// Reads the strings in the order serialize writes them: image, small, medium, large.
		set.imageUrl = TpsElementWriter.readString(dataInput);
		set.smallThumbUrl = TpsElementWriter.readString(dataInput);
		set.mediumThumbUrl = TpsElementWriter.readString(dataInput);
		set.largeThumbUrl = TpsElementWriter.readString(dataInput);

		return set;
	}

	//implementing MediaItem interface
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void serialize(DataOutputStream dataOutput) throws IOException {
		// Writes VERSION first so that deserialize can reject streams in any other format.
		dataOutput.writeInt(VERSION);
		TpsElementWriter.writeString(dataOutput, imageUrl);
		TpsElementWriter.writeString(dataOutput, smallThumbUrl);
		TpsElementWriter.writeString(dataOutput, mediumThumbUrl);
		TpsElementWriter.writeString(dataOutput, largeThumbUrl);
	}

	//implementing MediaItem interface
	//the title slot carries the small thumbnail URL
	@Override
	public String getTitle() {
		return smallThumbUrl;
	}

	//implementing MediaItem interface
	//the subtitle slot carries the medium thumbnail URL
	@Override
	public String getSubtitle() {
		return mediumThumbUrl;
	}

	//implementing MediaItem interface
	//the description slot carries the large thumbnail URL
	@Override
	public String getDescription() {
		return largeThumbUrl;
	}

}
