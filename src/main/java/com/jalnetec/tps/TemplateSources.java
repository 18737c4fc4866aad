/*
 * Keeps template shapes in three views: by shape key for packing, by id for unpacking, and in
 * arrival order for writing. It also keeps named numeric properties that are read as flags.
 * fromStream fills it from the raw form, templateFor adds unseen shapes as nodes are packed, and
 * getRawData writes everything back in the same layout, so a table that is read, grown and written
 * can be read again. Lookups and additions hold the object's lock.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.InputStreamAdapter;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// A template table that gives new element shapes the next free id. Raw form: property count,
// (name, value) pairs, template count, (id, name, attribute count, attribute names); counts, ids
// and values as varints, names NUL-terminated.
public class TemplateSources extends TemplateSource {
	private final Hashtable table = new Hashtable();
	private final Hashtable byId = new Hashtable();
	private final Hashtable properties = new Hashtable();
	private final Vector order = new Vector();
	/**
	 * One above the largest id added so far, starting at 1; e.g. reading ids 3 and 7 leaves 8,
	 * which is the id the next new shape gets.
	 */
	private long nextId = 1;

	public static TemplateSource fromStream(InputStream in) {
		TemplateSources source = new TemplateSources();
		ByteStream is = new InputStreamAdapter(in);
		try {
			for (long n = PackUtil.uintUnpack(is); n > 0; n--)
				source.properties.put(is.readString(), Long.valueOf(PackUtil.uintUnpack(is)));
			for (long n = PackUtil.uintUnpack(is); n > 0; n--) {
				long id = PackUtil.uintUnpack(is);
				String name = is.readString();
				Vector attrs = new Vector();
				for (long a = PackUtil.uintUnpack(is); a > 0; a--)
					attrs.addElement(is.readString());
				source.add(new DistanceUnit(id, name, attrs));
			}
		} catch (StreamException e) {
			// Any read failure becomes an unchecked TPSValueError, so callers never receive a
			// partly filled table.
			throw new TPSValueError("template table: " + e);
		}
		return source;
	}

	private void add(DistanceUnit template) {
		// A repeated key or id replaces the earlier entry in table and byId, while order keeps
		// both and getRawData writes both.
		table.put(template.key(), template);
		byId.put(Long.valueOf(template.id), template);
		order.addElement(template);
		nextId = Math.max(nextId, template.id + 1);
	}

	@Override
	public synchronized byte[] getRawData() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			os.write(PackUtil.uintPack(properties.size()));
			// Properties come out in Hashtable enumeration order, not in the order they were read.
			for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				StringIo.writeString(key, os);
				os.write(PackUtil.uintPack(((Long) properties.get(key)).longValue()));
			}
			os.write(PackUtil.uintPack(order.size()));
			for (Enumeration e = order.elements(); e.hasMoreElements(); ) {
				DistanceUnit t = (DistanceUnit) e.nextElement();
				os.write(PackUtil.uintPack(t.id));
				StringIo.writeString(t.name, os);
				os.write(PackUtil.uintPack(t.attrNames.size()));
				for (Enumeration a = t.attrNames.elements(); a.hasMoreElements(); )
					StringIo.writeString((String) a.nextElement(), os);
			}
		} catch (IOException e) {
			// never thrown by a ByteArrayOutputStream
		}
		return os.toByteArray();
	}

	@Override
	public Hashtable getTable() {
		return table;
	}

	@Override
	protected synchronized DistanceUnit templateFor(TpsNode node) {
		DistanceUnit template = (DistanceUnit) table.get(DistanceUnit.keyOf(node));
		if (template == null) {
			// The method lock covers both the lookup and add, so two threads packing the same new
			// shape cannot both take the same id.
			template = new DistanceUnit(nextId, node.getName(), node.getAttrNameList());
			add(template);
		}
		return template;
	}

	@Override
	protected synchronized DistanceUnit templateById(int id) {
		return (DistanceUnit) byId.get(Long.valueOf(id));
	}

	@Override
	public synchronized boolean hasFlag(String key) {
		Long value = getLongProperty(key);
		return value != null && value.longValue() != 0;
	}

	@Override
	public synchronized Long getLongProperty(String key) {
		return (Long) properties.get(key);
	}
}
