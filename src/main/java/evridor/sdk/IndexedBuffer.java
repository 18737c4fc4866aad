package evridor.sdk;

public interface IndexedBuffer
{
    /**
     * The value comes first and the index second.
     */
    public void set(Object obj, int i);
    
    public Object get(int i);  //get object at idx position
    
    public int size();

}
