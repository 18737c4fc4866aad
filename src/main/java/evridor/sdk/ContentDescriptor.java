package evridor.sdk;

/**
 * Describes a piece of content by name, end date, type and regions.
 */
public class ContentDescriptor 
{
    /**
     * Describes a piece of content by name, end date, type and regions. The three-argument
     * constructor leaves externalApp false.
     */
    private String                   name;
    private int                      endDate;
    private String                   type;
    /**
     * Starts as an empty array, so getRegions returns null only after setRegions(null).
     */
    private String[]                 regions  = new String[0];
    private boolean                  externalApp;
    
    public static final String TYPE_D = "d";
    public static final String TYPE_M = "m";
    public static final String TYPE_N = "n";
    public static final String TYPE_R = "r";
    public static final String TYPE_T = "t";
    public static final String TYPE_W = "w";

    /**
     * Constructor
     * 
     * @param name Content name
     * @param endDate The end date of the content
     * @param type The type of content
     */
    public ContentDescriptor(
            String name, 
            int endDate, 
            String type) 
    {
        this(name, endDate, type, false);
    }
    
    /**
     * Constructor
     * 
     * @param name Content name
     * @param endDate The end date of the content
     * @param type The type of content
     * @param externalApp Whether the content is an external application
     */
    public ContentDescriptor(
            String name, 
            int endDate, 
            String type,
            boolean externalApp) 
    {
        this.name = name;
        
        this.endDate = endDate;
        
        this.type = type;
        
        this.externalApp = externalApp;
    }
    
    /**
     * Sets the regions representing this content
     * 
     * @param regions Country/region IDs used to identify this content
     */
    public void setRegions(String[] regions)
    {
        this.regions = regions;
    }
    
    /**
     * @return the endDate
     */
    public int getEndDate() 
    {
        return endDate;
    }
    
    /**
     * @return the name
     */
    public String getName() 
    {
        return name;
    }

    /**
     * @return the regions
     */
    public String[] getRegions() 
    {
        return regions;
    }
    
    /**
     * The type of content descriptor
     * 
     * @return The type
     */
    public String getType()
    {
        return type;
    }

	public boolean isExternalApp() 
	{
		return externalApp;
	}
}
