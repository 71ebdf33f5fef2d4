/*
 * Pairs a source name with a regex string, both stored as given.
 */
package com.calrodex.pepnews.models.pojo;

public class Regex {

    public String source;
    public String regex;

    public Regex(String source, String regex) {
        this.source = source;
        this.regex = regex;
    }
}
