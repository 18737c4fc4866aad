/*
 * Wraps a token array and reads the second token as a one-letter kind, which getKindCode maps
 * case-insensitively to the KIND codes. getToken gives bounded access to every token. Each other
 * constant's value matches the number in its name.
 */
package evridor.sdk;

public class TokenSpec
{

    // kind codes returned by getKindCode
    public static final int KIND_NONE = 0;

    public static final int KIND_N = 1;

    public static final int KIND_S = 2;

    public static final int KIND_M = 3;

    public static final int KIND_R = 4;

    public static final int KIND_P = 5;

    public static final int NONE_TOKEN_0 = 0;

    public static final int NONE_TOKEN_2 = 2;

    public static final int N_TOKEN_0 = 0;

    public static final int N_TOKEN_2 = 2;

    public static final int N_TOKEN_3 = 3;

    public static final int N_TOKEN_4 = 4;

    public static final int N_TOKEN_5 = 5;

    public static final int N_TOKEN_6 = 6;

    public static final int S_TOKEN_0 = 0;

    public static final int S_TOKEN_2 = 2;

    public static final int S_TOKEN_3 = 3;

    public static final int S_TOKEN_4 = 4;
    
    public static final int S_TOKEN_5 = 5;
    
    public static final int S_TOKEN_6 = 6;
    
    public static final int S_TOKEN_7 = 7;

    public static final int M_TOKEN_0 = 0;
    
    public static final int M_TOKEN_2 = 2;
    
    public static final int M_TOKEN_3 = 3;

    public static final int R_TOKEN_2 = 2;

    public static final int P_TOKEN_2 = 2;

    public static final int P_TOKEN_3 = 3;
    
    public static final int P_TOKEN_4 = 4;

    private String tokens[];

    public TokenSpec(String tokens[])
    {
        this.tokens = tokens;
    }

    public int getKindCode()
    {
        // Fewer than two tokens gives KIND_NONE, for example {"x"}.
        if(tokens.length < 2)
            return 0;
        String kindToken = tokens[1];
        if(kindToken.equalsIgnoreCase("N"))
            return 1;
        if(kindToken.equalsIgnoreCase("S"))
            return 2;
        if(kindToken.equalsIgnoreCase("M"))
            return 3;
        if(kindToken.equalsIgnoreCase("R"))
            return 4;
        // N, S, M, R and P map to 1 through 5, and any other text, such as "Q" or "NN", gives 0.
        return !kindToken.equalsIgnoreCase("P") ? 0 : 5;
    }

    public String getToken(int index)
    {
        // An index past the end gives null, for example index 2 on two tokens, while a negative
        // index still throws ArrayIndexOutOfBoundsException.
        if(tokens.length <= index)
            return null;
        else
            return tokens[index];
    }
}
