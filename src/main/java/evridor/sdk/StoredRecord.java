/*
 * Immutable record of five strings with stream serialization: writeRecord writes them with
 * writeUTF in field order, and readRecord reads them back in the same order.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StoredRecord {
	private final String first;
	private final String second;
	private final String third;
	private final String fourth;
	private final String fifth;

	public StoredRecord(String first, String second, String third,
			String fourth, String fifth) {
		super();
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}

	/**
	 * Each field is written as modified UTF-8 with a two-byte length prefix. A field whose
	 * encoding exceeds 65535 bytes makes writeUTF throw UTFDataFormatException, and a null field
	 * throws NullPointerException.
	 */
	static void writeRecord(DataOutputStream dos, StoredRecord record)
			throws IOException {
		dos.writeUTF(record.first);
		dos.writeUTF(record.second);
		dos.writeUTF(record.third);
		dos.writeUTF(record.fourth);
		dos.writeUTF(record.fifth);
	}

	/**
	 * Must read exactly the sequence writeRecord wrote; a stream that ends early raises
	 * EOFException.
	 */
	static StoredRecord readRecord(DataInputStream input) throws IOException {
		String first = input.readUTF();
		String second = input.readUTF();
		String third = input.readUTF();
		String fourth = input.readUTF();
		String fifth = input.readUTF();

		return new StoredRecord(first, second, third, fourth, fifth);
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}

	public String getFourth() {
		return fourth;
	}

	public String getThird() {
		return third;
	}

	public String getFifth() {
		return fifth;
	}
}
