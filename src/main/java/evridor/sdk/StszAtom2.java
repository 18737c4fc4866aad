package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sample size atom (stsz): holds the default sample size and the table that
 * lists the sizes of all samples.
 */
class StszAtom2
        extends Atom
{
    /**
     * bytes per sample table entry.
     */
    private static int ENTRY_SIZE = 4;
    /**
     * sample size.
     */
    private int sampleSize;
    /**
     * sample count.
     */
    private int sampleCount;
    /**
     * sample size array.
     */
    public int [] sampleSizes = null;

    /**
     * Constructor for default sample size and sample table that lists the sizes
     * for all frames.
     * @param size atom size.
     * @param name atom name.
     */
    public StszAtom2(int size, String name)
    {
        super(size, name);

    }

    /**
     * get sample count .
     * @return sample count value.
     */
    public int getSampleCount()
    {
        return sampleCount;
    }

    /**
     * get entry count.
     * @return sample count value.
     */
    public int getEntryCount()
    {
        // Returns the same value as getSampleCount.
        return sampleCount;
    }

    /**
     * read data.
     * @param input a data input stream.
     */
    @Override
    public void readData(DataInputStream input)
    {
        try
        {
            int i;
            sampleSize = input.readInt();
            int count = input.readInt();
            // Each entry takes 4 bytes, so a 400-byte atom allows at most 100 entries; this bounds
            // the array before allocation.
            if (count < 0 || count > size / ENTRY_SIZE)
            {
                throw new IOException("invalid sample count: " + count);
            }
            // A rejected count leaves sampleCount and sampleSizes unchanged; the failure is printed
            // and rethrown.
            sampleCount = count;
            sampleSizes = new int[sampleCount];
            for (i = 0; i < sampleCount; i++)
            {
                sampleSizes[i] = input.readInt();
            }
        }
        catch (Exception e)
        {
            System.out.println("Error: StszAtom.readAtom()");
            System.out.println(e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * append samples.
     * @param start sample start position.
     * @param countInc count increase.
     * @param size size array.
     * @return size increase.
     */
    public int appendSamples(int start, int countInc, int[] size)
    {
        // The atom grows by 4 bytes per added sample, e.g. 3 samples add 12.
        int sizeInc = ENTRY_SIZE * countInc;
        growSize(sizeInc);
        // Existing sizes are copied first, then the new ones are appended after them.
        int[] newSizes = new int[sampleCount + countInc];
        int i;
        for (i = 0; i < sampleCount; i++)
        {
            newSizes[i] = sampleSizes[i];
        }
        int j;
        for (j = 0; j < countInc; j++)
        {
            newSizes[i + j] = size[j] + start - 8;
        }
        sampleCount += countInc;
        sampleSizes = newSizes;
        return sizeInc;
    }

    /**
     * write atoms into DataOutputSteam.
     * @param output a DataOutputSteam.
     */
    @Override
    public void write(DataOutputStream output)
    {
        try
        {
            // Header is size then name bytes, followed by sampleSize, the count and one int per
            // sample.
            output.writeInt(size);
            output.write(name.getBytes());

            output.writeInt(sampleSize);
            output.writeInt(sampleCount);
            // Requires sampleCount not to exceed sampleSizes.length.
            for (int i = 0; i < sampleCount; i++)
            {
                output.writeInt(sampleSizes[i]);
            }
        }
        catch (Exception e1)
        {
            System.out.println("Error: StszAtom.writeAtom()");
            System.out.println(e1.toString());
            throw new RuntimeException(e1);
        }
    }

    /**
     * set sample count.
     * @param count the sample count to be set
     */
    public void setSampleCount(int count)
    {
        sampleCount = count;
    }

}
