package evridor.sdk;

/**
 * (For internal use only) This class is an Object Factory that creates SDK objects
 * 
 */
public class ObjectFactory {

    /**
     * (For internal use only) Creates a {@link TaskQueue} object.
     * 
     * @param fullyQualifiedClassName The fully qualified class name
     * @return A {@link TaskQueue} object <code>({@link TaskScheduler})</code>
     */
    public static TaskQueue create(String fullyQualifiedClassName) {
        // Always builds a new TaskScheduler and passes the class name through unchanged.
        return new TaskScheduler(fullyQualifiedClassName);
    }
}
