package com.eltator.gamesdk.model.bo;

/**
 * What a lifecycle callback is about: an object (e.g. the pay params) and an extra string
 * (e.g. the pay channel).
 */
public class Intention {
    private Object obj;
    private String ext;

    /**
     * Each call returns a new instance, and the setters return it for chaining, e.g.
     * of().setObj(params).setExt(channel).
     */
    public static Intention of() {
        return new Intention();
    }

    public Intention setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public Intention setExt(String ext) {
        this.ext = ext;
        return this;
    }
}
