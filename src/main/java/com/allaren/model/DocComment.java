package com.allaren.model;

/**
 * One comment on a ConfigDoc: the same fields as a comment on a post.
 */
public class DocComment extends ArticleComment {
}
