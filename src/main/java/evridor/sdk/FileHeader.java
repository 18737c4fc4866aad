package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One file of a fileset manifest: its name and where its bytes sit (record id, offset, length). */
class FileHeader {
    String name;
    int version;
    int offset;
    int length;

    FileHeader(String name, int version, int offset, int length) {
        this.name = name;
        this.version = version;
        this.offset = offset;
        this.length = length;
    }

    FileHeader(DataInputStream in) throws IOException {
        this(in.readUTF(), in.readInt(), in.readInt(), in.readInt());
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeInt(version);
        out.writeInt(offset);
        out.writeInt(length);
    }
}
