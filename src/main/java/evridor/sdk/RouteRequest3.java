package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBRequest;

/**
 * Base class of route requests. Instances are created by
 * {@link #createRequest(TransactionListener, LogBase)}.
 */
public abstract class RouteRequest3 implements NBRequest {
    /**
     * Protected empty constructor to force inheritance of
     * this object.
     * 
     * @hide
     */
    protected RouteRequest3() { // totally empty
    }

    /**
     * Create a new route request.
     * 
     * @param requestSpec The request specification.
     * @param context The context.
     * @return The new route request.
     */
    public static RouteRequest3 createRequest(TransactionListener requestSpec, LogBase context) {
        // Always returns a TransactionRequest2, and callers see only the RouteRequest3 type. The
        // arguments are passed on unchecked here.
        return new TransactionRequest2(requestSpec, context);
    }

    /**
     * Executes the request.
     * 
     * @param query The query to execute.
     * @throws IllegalStateException if the request cannot be executed in its current state.
     */
    public abstract void execute(TransactionQuery query) throws IllegalStateException;

    /**
     * Executes the request with an additional context.
     * 
     * @param query The query to execute.
     * @param context The additional context.
     * @throws IllegalStateException if the request cannot be executed in its current state.
     */
    public abstract void execute(TransactionQuery query, InvocationContext2 context) throws IllegalStateException;
}
