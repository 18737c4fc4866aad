/*
 * Venue search for movies: it uses a MovieSearchFilter and the scheme "movie", and its setters
 * pass their strings unchanged to that filter as genre, showing or sort order.
 */
package evridor.sdk;

import com.jalnetec.nb.search.event.internal.MovieSearchFilter;

public class MovieSearch extends VenueSearchRequest {
	public static final String MOVIE_GENRE_ACTION_ADVENTURE = "GAA";
	public static final String MOVIE_GENRE_COMEDY = "GCO";
	public static final String MOVIE_GENRE_DRAMA_ROMANCE = "GDR";
	public static final String MOVIE_GENRE_FAMILY = "GFA";
	public static final String MOVIE_GENRE_FOREIGN_DOCUMENTARY = "GFD";
	public static final String MOVIE_GENRE_HORROR_SCIENCE_FICTION = "GHS";
	public static final String MOVIE_SHOWING_COMING_SOON = "ComingSoon";
	public static final String MOVIE_SHOWING_NOW_IN_THEATER = "NowInTheater";
	public static final String MOVIE_SHOWING_OPENING_THIS_WEEK = "OpeningThisWeek";
	public static final String MOVIE_SHOWING_TOP_BOX_OFFICE = "TopBoxOffice";
	public static final String MOVIE_SORT_ALPHABETICAL = "Alphabetical";
	public static final String MOVIE_SORT_MOST_POPULAR = "MostPopular";
	public static final String MOVIE_SORT_MOST_RECENT = "MostRecent";
	public static final String MOVIE_GENRE_ALL = "All";

	public MovieSearch(PositionInfo position) {
		super(position, new MovieSearchFilter());
		this.scheme = "movie";
	}

	@Override
	public void setSource(byte source) {
		// The source is set on both the request and its filter so the two agree.
		super.setSource(source);
		this.searchFilter.setSource(source);
	}

	public void clearFilters() {
		// Only genres are cleared; showing and sort order stay as set.
		getMovieFilter().clearGenres();
	}

	protected MovieSearchFilter getMovieFilter() {
		// The cast relies on the filter being the MovieSearchFilter given to the constructor.
		return (MovieSearchFilter) super.getSearchFilter();
	}

	public void setGenre(String genre) {
		getMovieFilter().setGenre(genre);
	}

	public void setShowing(String showing) {
		getMovieFilter().setShowing(showing);
	}

	public void setSortOrder(String sortOrder) {
		getMovieFilter().setSortBy(sortOrder);
	}
}
