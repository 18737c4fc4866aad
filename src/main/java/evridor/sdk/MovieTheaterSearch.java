package evridor.sdk;

import com.jalnetec.nb.search.event.internal.TheaterSearchFilter;

/** Class for finding movie theaters near a specified position.
 */
public class MovieTheaterSearch extends VenueSearchRequest {

    // This constructor lets the caller customize the scheme of the request
    public MovieTheaterSearch(PositionInfo pos, String comm) {
        super(pos, new TheaterSearchFilter());
        // The given scheme replaces the one set by the superclass.
        scheme = comm;
    }

    /** Initialize MovieTheaterSearch using the position object
     * @param pos position of object
     */
    public MovieTheaterSearch(PositionInfo pos) {
        // Defaults the request scheme to "movie-theater".
        this(pos, "movie-theater");
    }
}
