package com.eltator.gamesdk.model.vo;

/**
 * The scrolling notice shown on the pay dialog.
 */
public class Marquee {
    /**
     * There is no setter here, so the title is null until it is filled from outside this class.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
