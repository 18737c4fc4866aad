package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Mp4Reader handles reaing and writing of an .mp4 file.
 */

class Mp4Reader
{
	/**
	 * Each of these is compared with the 4-character name read from every atom header in read().
	 */
	public static String ATOM_FTYP   = "ftyp";
	public static String ATOM_MOOV   = "moov";
	public static String ATOM_MVHD   = "mvhd";
	public static String ATOM_TRAK   = "trak";
	public static String ATOM_TKHD   = "tkhd";
	public static String ATOM_MDIA   = "mdia";
	public static String ATOM_MDHD   = "mdhd";
	public static String ATOM_HDLR   = "hdlr";
	public static String ATOM_MINF   = "minf";
	public static String ATOM_SMHD   = "smhd";
	public static String ATOM_DINF   = "dinf";
	public static String ATOM_STSD   = "stsd";
	public static String ATOM_STTS   = "stts";
	public static String ATOM_STSC   = "stsc";
	public static String ATOM_STSZ   = "stsz";
	public static String ATOM_STCO   = "stco";
	public static String ATOM_UDTA   = "udta";
	public static String ATOM_FREE   = "free";
	public static String ATOM_MDAT   = "mdat";
	public static String ATOM_STBL   = "stbl";
	
	/**
	 * Each field holds the most recently read atom of its kind and stays null when that atom never
	 * appears.
	 */
	public Atom stblAtom;
	public TimeToSampleAtom stsAtom;
	public SampleToChunkAtom stscAtom;
	public StszAtom stszAtom;
	public StszAtom2 stcoAtom;
	public Atom freeAtom;
	public Atom mdatAtom;
	public Atom moovAtom;
	public MovieHeaderAtom mvhdAtom;
	public Atom trakAtom;
	public TrackHeaderAtom tkhdAtom;
	public Atom mdiaAtom;
	public MdhdAtom mdhdAtom;
	public Atom minfAtom;

	/**
	 * parentAtom is where the next atom is attached and currentAtom is the last atom created.
	 * atomSize and atomName hold the header that the readXxx methods use to build that atom.
	 */
	private Atom rootAtom = null;
	private Atom currentAtom = null;
	private int atomSize = -1;
	private String atomName = null;
	private Atom parentAtom = null;
	

	/************************************************************************************/
	/* CONSTRUCTORS */
	/***********************************************************************************/
	/*
	 * Mp4Reader()				- Constructor

	 * attributes:				none
	 * */
	public Mp4Reader()
	{
	}


	/************************************************************************************/
	/* PRIVATE METHODS */
	/***********************************************************************************/
	/*
	 * boolean hasMoreData()	- Check if bytes remain in the stream

	 * attributes:				stream		- the input stream of the mp4 file
	 * */
	private boolean hasMoreData(DataInputStream stream)
	{
		// If available() throws, the result is false, which ends read()'s loop.
		boolean data = false;
		
		try {
			// Check for available data
			if (stream.available() > 0)
				data = true;
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.dataAvailable()");
			System.out.println(e.toString());
		}
		
		return data;
	}
	
	
	/*
	 * int readAtomSize()		- Read 4 bytes from the stream and pack them into an int value

	 * attributes:				stream		- the input stream of the mp4 file
	 * */
	private int readAtomSize(DataInputStream stream) {
		// readInt is big-endian, like the mp4 size field: bytes 00 00 00 18 give 24. The -1
		// returned on failure is later rejected by isValidAtomSize.
		int size;
		
		try {
			// Retrieve the next 4 bytes and assign them to size
			size = stream.readInt();
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.getAtomSize()");
			System.out.println(e.toString());
			
			// Flag value for error checking
			size = -1;
		}
		
		// Return the size of the next atom
		return size;
	}


	/*
	 * String readAtomName()		- Read the atom name string from the stream

	 * attributes:				stream		- the input stream of the mp4 file
	 * */
	private String readAtomName(DataInputStream stream)
	{
		String name;
		byte[] atomName_ = new byte[4];
		
		// Initialize
		name = null;
		
		try {
			// Retrieve the next 4 characters from the stream
			stream.read(atomName_);
			
			// Package characters and store them in name
			name = new String(atomName_);
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.getAtomName()");
			System.out.println(e.toString());
		}
		
		return name;
	}


	/*
	 * byte[] readAtomData()		- Read a sequence of bytes with the input size from the stream; null on error

	 * attributes:				stream		- the input stream of the mp4 file
	 * 							size		- the input size of the data piece
	 * */
	private byte[] readAtomData(DataInputStream stream, int size)
	{
		byte[] data = null;
		
		try {
			// Negative sizes and sizes beyond the available bytes return null before allocation,
			// so a corrupt length cannot request a huge array.
			if (size < 0 || size > stream.available())
				return null;
			
			data = new byte[size];
			
			// Grab the next byte piece
			stream.readFully(data);
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.getAtomData()");
			System.out.println(e.toString());
			data = null;
		}
		
		return data;
	}


	/*
	 * boolean isValidAtomSize()	- Check that an atom size covers its header and fits in the remaining stream

	 * attributes:				stream		- the input stream of the mp4 file
	 * 							size		- the atom size read from the stream
	 * */
	private boolean isValidAtomSize(DataInputStream stream, int size)
	{
		// The size field counts the 8-byte header (4 size bytes and 4 name bytes) that has already
		// been read, so only size - 8 bytes must remain. For example, size 24 with 16 bytes
		// available passes, while size 7 or the error value -1 fails.
		if (size < 8)
			return false;
		
		try {
			return size - 8 <= stream.available();
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.isValidAtomSize()");
			System.out.println(e.toString());
			return false;
		}
	}


	/**
	 * This sets both the attach point and currentAtom to the parent of currentAtom. After a leaf,
	 * the next atom is therefore attached beside that leaf, unless the leaf filled its container:
	 * then the climb goes on out of every container whose children fill its size.
	 */
	private void moveUp()
	{
		parentAtom = currentAtom.getParent();
		currentAtom = currentAtom.getParent();
		int filled = 8;
		for (int i = 0; i < parentAtom.children.size(); i++)
			filled += parentAtom.getChild(i).getSize();
		if (parentAtom != rootAtom && filled >= parentAtom.getSize())
			moveUp();
	}


	/**
	 * The container just added becomes the attach point, so following atoms become its children.
	 * currentAtom stays null until the next atom is created.
	 */
	private void moveInto()
	{
		parentAtom = currentAtom;
		currentAtom = null;
	}


	/************************************************************************************/
	/* PUBLIC METHODS */
	/***********************************************************************************/
	/*
	 * Atom read(DataInputStream stream)
	 * 								- Read the mp4 atoms of the stream into a tree and return its root

	 * attributes:				stream	- the input stream of the mp4 file
	 * */
	public Atom read(DataInputStream stream)
	{
		// A new root is built and the public atom fields are cleared on each call. Returns null
		// only when available() throws.
		rootAtom = new Atom();
		stblAtom = null;
		stsAtom = null;
		stscAtom = null;
		stszAtom = null;
		stcoAtom = null;
		freeAtom = null;
		mdatAtom = null;
		moovAtom = null;
		mvhdAtom = null;
		trakAtom = null;
		tkhdAtom = null;
		mdiaAtom = null;
		mdhdAtom = null;
		minfAtom = null;
		
		try {
			// Find the size of the file's data within the data stream
			atomSize = stream.available();
		}
		catch (Exception e) {
			System.out.println("Error: AAC_reader.read()");
			System.out.println(e.toString());
			
			atomSize = -1;
			return null;
		}
		
		// The root's size is what available() reported before parsing, not a size read from the
		// stream.
		rootAtom.setSize(atomSize);
		rootAtom.setName(Atom.rootName);
		parentAtom = rootAtom;

		// Read through the input file
		while (hasMoreData(stream))
		{
			// Find the atom size and name of the next atom in the mp4 file
			atomSize = readAtomSize(stream);
			atomName = readAtomName(stream);
			
			System.out.println("Found node:" + atomName + " with size:" + atomSize);
			
			// The null check must come before the equals calls below. A failed name or size read
			// ends the loop, and the tree built so far is returned.
			if (atomName == null || !isValidAtomSize(stream, atomSize)) {
				System.out.println("Error: AAC_reader.read() invalid atom size:" + atomSize);
				break;
			}
		
			// Determine mp4 atom type and read the corresponding amount of data
			if (atomName.equals(ATOM_FTYP))
				readFtyp(stream);
			else if (atomName.equals(ATOM_MOOV))
				readMoov(stream);
			else if (atomName.equals(ATOM_MVHD))
				readMvhd(stream);
			else if (atomName.equals(ATOM_TRAK))
				readTrak(stream);
			else if (atomName.equals(ATOM_TKHD))
				readTkhd(stream);
			else if (atomName.equals(ATOM_MDIA))
				readMdia(stream);
			else if (atomName.equals(ATOM_MDHD))
				readMdhd(stream);
			else if (atomName.equals(ATOM_HDLR))
				readHdlr(stream);
			else if (atomName.equals(ATOM_MINF))
				readMinf(stream);
			else if (atomName.equals(ATOM_STBL))
				readStbl(stream);
			else if (atomName.equals(ATOM_SMHD))
				readSmhd(stream);
			else if (atomName.equals(ATOM_DINF))
				readDinf(stream);
			else if (atomName.equals(ATOM_STSD))
				readStsd(stream);
			else if (atomName.equals(ATOM_STTS))
				readStts(stream);
			else if (atomName.equals(ATOM_STSC))
				readStsc(stream);
			else if (atomName.equals(ATOM_STSZ))
				readStsz(stream);
			else if (atomName.equals(ATOM_STCO))
				readStco(stream);
			else if (atomName.equals(ATOM_UDTA))
				readUdta(stream);
			else if (atomName.equals(ATOM_FREE))
				readFree(stream);
			else if (atomName.equals(ATOM_MDAT))
				readMdat(stream);
			else {
				// Any other atom is kept whole as a leaf, so it is written back and the chunk offsets
				// into mdat stay right.
				currentAtom = new Atom(atomSize, atomName);
				currentAtom.readData(stream);
				parentAtom.addChild(currentAtom);
				moveUp();
			}
		}  //End while
		
		System.out.println("Done");

		return rootAtom;
	}
		
		
	/*
	 * void readFtyp(DataInputStream stream)		- Read an ftyp atom
	 * */
	public void readFtyp(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		parentAtom.addChild(currentAtom);
		currentAtom.readData(stream);
		moveUp();
	}
	
	
	/*
	 * void readMoov(DataInputStream stream)		- Read a moov atom
	 * */
	public void readMoov(DataInputStream stream) 
	{
		moovAtom = new Atom(atomSize, atomName);
		currentAtom = moovAtom;
		
		parentAtom.addChild(currentAtom);
		moveInto();
	}

	
	/*
	 * void readMvhd(DataInputStream stream)		- Read an mvhd atom
	 * */
	public void readMvhd(DataInputStream stream)
	{
		mvhdAtom = new MovieHeaderAtom(atomSize, atomName);
		currentAtom = (Atom)mvhdAtom;
		currentAtom.readData(stream);
		
		parentAtom.addChild(currentAtom);
		moveUp();
	}
	

	/*
	 * void readTrak(DataInputStream stream)		- Read a trak atom
	 * */
	public void readTrak(DataInputStream stream)
	{
		trakAtom = new Atom(atomSize, atomName);
		currentAtom = trakAtom;
		
		parentAtom.addChild(currentAtom);
		moveInto();
	}
	
	
	/*
	 * void readTkhd(DataInputStream stream)		- Read a tkhd atom
	 * */
	public void readTkhd(DataInputStream stream)
	{
		tkhdAtom = new TrackHeaderAtom(atomSize, atomName);
		currentAtom = tkhdAtom;
		
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readMdia(DataInputStream stream)		- Read a mdia atom
	 * */
	public void readMdia(DataInputStream stream)
	{
		mdiaAtom = new Atom(atomSize, atomName);
		currentAtom = mdiaAtom;
		
		parentAtom.addChild(currentAtom);
		moveInto();
	}


	/*
	 * void readMdhd(DataInputStream stream)		- Read a mdhd atom
	 * */
	public void readMdhd(DataInputStream stream)
	{
		mdhdAtom = new MdhdAtom(atomSize, atomName);
		currentAtom = mdhdAtom;
		
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readHdlr(DataInputStream stream)		- Read a hdlr atom
	 * */
	public void readHdlr(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readMinf(DataInputStream stream)		- Read a minf atom
	 * */
	public void readMinf(DataInputStream stream)
	{
		minfAtom = new Atom(atomSize, atomName);
		currentAtom = minfAtom;
		
		parentAtom.addChild(currentAtom);
		moveInto();
	}


	/*
	 * void readSmhd(DataInputStream stream)		- Read a smhd atom
	 * */
	public void readSmhd(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);

		moveUp();
	}
	
	/*
	 * void writeHeaders(DataOutputStream stream)	- Write the mp4 tree structure
	 * */
	public void writeHeaders(DataOutputStream stream) {
		
		// read() must have run first; rootAtom is null before that.
		rootAtom.write(stream);
		
	}


	/*
	 * void readDinf(DataInputStream stream)		- Read a dinf atom
	 * */
	public void readDinf(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readStbl(DataInputStream stream)		- Read a stbl atom
	 * */
	public void readStbl(DataInputStream stream)
	{
		stblAtom = new Atom(atomSize, atomName);
		currentAtom = stblAtom;
		
		parentAtom.addChild(currentAtom);
		moveInto();
	}


	/*
	 * void readStsd(DataInputStream stream)		- Read a stsd atom
	 * */
	public void readStsd(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readStts(DataInputStream stream)		- Read a stts atom
	 * */
	public void readStts(DataInputStream stream)
	{
		stsAtom = new TimeToSampleAtom(atomSize, atomName);
		currentAtom = stsAtom;
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readStsc(DataInputStream stream)		- Read a stsc atom
	 * */
	public void readStsc(DataInputStream stream)
	{
		stscAtom = new SampleToChunkAtom(atomSize, atomName);
		currentAtom = stscAtom;
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readStsz(DataInputStream stream)		- Read a stsz atom
	 * */
	public void readStsz(DataInputStream stream)
	{
		stszAtom = new StszAtom(atomSize, atomName);
		currentAtom = stszAtom;
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}


	/*
	 * void readStco(DataInputStream stream)		- Read a stco atom
	 * */
	public void readStco(DataInputStream stream)
	{
		stcoAtom = new StszAtom2(atomSize, atomName);
		currentAtom = stcoAtom;
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		// The climb leaves stbl and each enclosing container that stco completes, so after the
		// last atom of a track the next atom (udta or another trak) becomes a moov child.
		moveUp();
	}


	/*
	 * void readUdta(DataInputStream stream)		- Read a udta atom
	 * */
	public void readUdta(DataInputStream stream)
	{
		currentAtom = new Atom(atomSize, atomName);
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		// When udta completes moov the climb leaves moov too, so parentAtom ends at the root and
		// a following free or mdat becomes a top-level atom.
		moveUp();
	}


	/*
	 * void readFree(DataInputStream stream)		- Read a free atom
	 * */
	public void readFree(DataInputStream stream)
	{
		freeAtom = new Atom(atomSize, atomName);
		currentAtom = freeAtom;
		
		parentAtom.addChild(currentAtom);
		// Unlike most leaves, free is attached before its payload is read.
		currentAtom.readData(stream);
		
		moveUp();
	}


	/*
	 * void readMdat(DataInputStream stream)		- Read a mdat atom
	 * */
	public void readMdat(DataInputStream stream)
	{
		mdatAtom = new Atom(atomSize, atomName);
		currentAtom = mdatAtom;
		
		currentAtom.readData(stream);
		parentAtom.addChild(currentAtom);
		
		moveUp();
	}
}
