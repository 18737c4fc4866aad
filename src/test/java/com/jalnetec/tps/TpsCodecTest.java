/*
 * Round-trips TPS element trees through TpsSerializer and TpsUnpacker and checks the binary
 * details the format depends on. These are variable-length unsigned integers, two-byte counts and
 * lengths, xor of values under a template-table property, and the errors for unknown templates and
 * empty input. Trees are compared through dump, a text form of names, attributes and children in
 * order, so a lost or reordered attribute or child breaks the equality. Packing needs a
 * TemplateSource; unpacking uses a source rebuilt from the same raw table, or a fresh one to
 * provoke a failure.
 */
package com.jalnetec.tps;

import static org.junit.Assert.*;

import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;
import com.jalnetec.util.stream.ByteArrayByteStream;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

public class TpsCodecTest {

    /**
     * The tree mixes edge values: a non-ASCII string, a long at the unsigned 32-bit limit and one
     * just past it, a double, a float, a negative int, and an attribute-less flag child. It also
     * holds a 200-byte value, a null byte value and a second point child with the same name.
     */
    private static TpsElement request() {
        TpsElement query = new TpsElement("query");
        AttrStrings.setString(query, "language", "d\u00e9-CH");
        TypedAttrReader.setLong(query, "ts", 0xFFFFFFFFL);
        TypedAttrReader.setLong(query, "mdn", 0x100000000L);
        TpsElement point = new TpsElement("point", query);
        LongAttrReader.setDouble(point, "lat", 47.3769);
        AttrDoubles.setFloat(point, "min-scale", 1.5f);
        AttrInts.setInt(point, "tx", -2);
        new TpsElement("want-extended", point);
        TpsElement blob = new TpsElement("blob", query);
        blob.setBytes("data", new byte[200]);
        blob.setAttr("empty", (byte[]) null);
        new TpsElement("point", query);
        return query;
    }

    /**
     * Attributes come out in getAttrNameList order and children in getChildren order, and
     * Arrays.toString prints a null array as null, so the empty attribute takes part in the
     * comparison too.
     */
    private static String dump(TpsNode node) {
        StringBuilder b = new StringBuilder("(" + node.getName());
        for (Enumeration e = node.getAttrNameList().elements(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            b.append(' ').append(name).append('=').append(Arrays.toString(node.getAttr(name)));
        }
        for (Enumeration e = node.getChildren(); e.hasMoreElements(); )
            b.append(dump((TpsNode) e.nextElement()));
        return b.append(')').toString();
    }

    /**
     * A new serializer per call means the returned bytes hold only this node's tree.
     */
    private static byte[] pack(TemplateSource templates, TpsNode node) {
        TpsSerializer serializer = new TpsSerializer(templates);
        serializer.writeNode(node);
        return serializer.toByteArray();
    }

    @Test
    public void treePacksAndUnpacksToAnEqualTree() throws Exception {
        TpsElement query = request();
        TemplateSources client = new TemplateSources();
        byte[] packed = pack(client, query);
        // a reader that knows the client's templates only through their raw table
        TemplateSource reader = TemplateSources.fromStream(new ByteArrayInputStream(client.getRawData()));
        // Unpacking through the rebuilt source shows that the raw table alone is enough to read
        // what the client packed.
        TpsNode root = TpsUnpacker.unpack(reader, packed);
        assertEquals(dump(query), dump(root));

        TpsNode point = AttrChild.getChild(root, "point");
        assertEquals("d\u00e9-CH", AttrStrings.getString(root, "language"));
        assertEquals(0xFFFFFFFFL, TypedAttrReader.getLong(root, "ts"));
        assertEquals(0x100000000L, TypedAttrReader.getLong(root, "mdn"));
        assertEquals(47.3769, LongAttrReader.getDouble(point, "lat"), 0);
        assertEquals(1.5f, AttrDoubles.getFloat(point, "min-scale"), 0);
        assertEquals(-2, AttrInts.getInt(point, "tx"));
        assertTrue(AttrChild.hasChild(point, "want-extended"));
        assertNull(AttrChild.getChild(root, "missing"));
        assertNull(AttrStrings.getOptionalString(root, "missing"));
        // findChild enumerates every child of that name, so a count of two shows the unpacker
        // keeps same-named siblings.
        assertEquals(2, countChildren(root, "point"));
    }

    private static int countChildren(TpsNode node, String name) {
        int n = 0;
        for (Enumeration e = node.findChild(name); e.hasMoreElements(); e.nextElement())
            n++;
        return n;
    }

    @Test
    public void varintsAtBoundaries() throws Exception {
        // 0 and 127 each fit in one byte with the high bit set, while 128 takes two bytes, 0x00
        // then 0x81, so the set high bit marks the final byte of a value.
        assertArrayEquals(new byte[] { (byte) 0x80 }, PackUtil.uintPack(0));
        assertArrayEquals(new byte[] { (byte) 0xFF }, PackUtil.uintPack(127));
        assertArrayEquals(new byte[] { 0x00, (byte) 0x81 }, PackUtil.uintPack(128));
        // With seven bits per byte, 16383 is the largest two-byte value and 16384 the smallest
        // three-byte one, and the last two values reach the 32-bit and 63-bit widths.
        long[] values = { 16383, 16384, 0xFFFFFFFFL, Long.MAX_VALUE };
        for (long v : values)
            assertEquals(v, PackUtil.uintUnpack(new ByteArrayByteStream(PackUtil.uintPack(v))));

        // more than 127 nodes and a 200-byte value need two-byte counts and lengths
        TpsElement list = new TpsElement("list");
        for (int i = 0; i < 130; i++)
            TypedAttrReader.setLong(new TpsElement("item", list), "index", i);
        TemplateSources templates = new TemplateSources();
        // The same TemplateSources instance packs and unpacks, so no raw-table rebuild is involved
        // here.
        assertEquals(dump(list), dump(TpsUnpacker.unpack(templates, pack(templates, list))));
    }

    @Test
    public void obfuscatedValuesAreXoredAndUnpackEqual() throws Exception {
        // raw table with the property obsecurity=1 and no templates
        byte[] raw = { (byte) 0x81, 'o', 'b', 's', 'e', 'c', 'u', 'r', 'i', 't', 'y', 0, (byte) 0x81, (byte) 0x80 };
        TemplateSource xor = TemplateSources.fromStream(new ByteArrayInputStream(raw));
        TemplateSource plain = new TemplateSources();
        TpsElement node = new TpsElement("text");
        node.putString("value", "abc");
        byte[] packedXor = pack(xor, node);
        byte[] packedPlain = pack(plain, node);
        // One offset serves both packings, and the assertions rely on the two having the same
        // length, so the last three bytes of each are the value.
        int end = packedPlain.length;
        assertArrayEquals(XorUtil.xorCopy(new byte[] { 'a', 'b', 'c' }), Arrays.copyOfRange(packedXor, end - 3, end));
        assertArrayEquals(new byte[] { 'a', 'b', 'c' }, Arrays.copyOfRange(packedPlain, end - 3, end));
        // Unpacking with the same xor-setting source must restore the original text.
        assertEquals(dump(node), dump(TpsUnpacker.unpack(xor, packedXor)));
    }

    @Test
    public void unknownTemplatesAndEmptyDocumentsAreRejected() throws Exception {
        TemplateSources client = new TemplateSources();
        byte[] packed = pack(client, request());
        try {
            // A fresh TemplateSources lacks the templates the client registered while packing, so
            // unpack has to throw MissingTemplateError.
            TpsUnpacker.unpack(new TemplateSources(), packed);
            fail();
        } catch (MissingTemplateError expected) {
        }
        try {
            // A document that is only a zero count holds no node and must be rejected as
            // malformed.
            TpsUnpacker.unpack(client, PackUtil.uintPack(0));
            fail();
        } catch (MalformedDocumentError expected) {
        }
    }
}
