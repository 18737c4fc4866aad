package evridor.sdk;

public class LabeledCode
{
    // A code with a display name, tagged with one of two kinds.
    private String name; // human readable name for the code
    private int code;
    private int kind; // kindA or kindB
    static public final int kindA = 0;
    static public final int kindB = 1;

    /**
     * kind is stored as passed; nothing checks that it is kindA or kindB.
     */
    public LabeledCode(String name, int code, int kind)
    {
        this.name = name;
        this.code = code;
        this.kind = kind;
    }

    public String getName()
    {
        return name;
    }

    public int getCode()
    {
        return code;
    }

    public int getKind()
    {
        return kind;
    }

}
