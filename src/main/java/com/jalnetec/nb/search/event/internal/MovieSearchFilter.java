/*
 * Venue filter for movies, keyed by movie-id, with defaults showing NowInTheater, sort MostPopular
 * and genre All. Setting either time clears all showings and fills in the other bound if it is
 * missing.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;

public class MovieSearchFilter extends VenueSearchFilter {

	public MovieSearchFilter() {
		setShowing("NowInTheater");
		setSortBy("MostPopular");
		setGenre("All");
		setSource((byte) 0);
	}

	@Override
	public void setEndTime(long endTime) {
		clearShowings();
		super.setEndTime(endTime);
		// For example, setEndTime(500) on a fresh filter also sets start-time 500. That nested
		// call sees end-time present and stops, so the two setters do not loop.
		if (indexOf("start-time") == -1) {
			setStartTime(endTime);
		}
	}

	public void clearGenres() {
		while (removeByKey("genre")) {
		}
	}

	@Override
	protected String getIdKey() {
		return "movie-id";
	}

	public void clearShowings() {
		while (removeByKey("showing")) {
		}
	}

	public void setGenre(String genre) {
		// Keeps the default All from staying beside a chosen genre.
		removeFilter(new Pair("genre", "All"));
		addFilter(new Pair("genre", genre));
	}

	public void setSortBy(String sortBy) {
		setFilter(new Pair("sort-by", sortBy));
	}

	public void setShowing(String showing) {
		setFilter(new Pair("showing", showing));
	}

	@Override
	public void setStartTime(long startTime) {
		clearShowings();
		super.setStartTime(startTime);
		if (indexOf("end-time") == -1) {
			setEndTime(startTime);
		}
	}
}
