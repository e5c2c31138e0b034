// Stand-in for Weibo SDK v3: the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
