/*
 * Serializable value pairing a genre name with its movie count; being Serializable lets the picker
 * fragment put lists of it into Bundle arguments.
 */
package com.meltanix.mobile.ui.screens.movies;

import java.io.Serializable;

public class Genre implements Serializable {

    private String genre;

    private int moviesCount;

    public Genre(String genre, int moviesCount) {
        this.genre = genre;
        this.moviesCount = moviesCount;
    }

    public String getGenre() {
        return genre;
    }

    public int getMoviesCount() {
        return moviesCount;
    }
}
