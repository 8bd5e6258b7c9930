/*
 * Holds the comment tags a passenger can pick. They are grouped into one TagList per star rating,
 * and each list carries its own Tag entries.
 */
package com.didi.ddrive.net.http.response;

/**
 * 评价标签，按星级分组
 */
public class CommentTags {
    public TagList[] tagAll;

    /**
     * 某个星级可选的评价标签
     */
    public static class TagList {
        public int star;
        public Tag[] tags;

        @Override
        public String toString() {
            // Prints only the number of tags, and 0 when the array is null.
            return "TagList [star=" + star + ", tags=" + (tags == null ? 0 : tags.length) + "]";
        }
    }

    public static class Tag {
        public int id;
        public String name;
    }
}
