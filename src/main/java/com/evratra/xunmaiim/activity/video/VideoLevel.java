/*
 * Serializable pair of a video URL and its type string, both set by the constructor.
 */
package com.evratra.xunmaiim.activity.video;

import java.io.Serializable;

public class VideoLevel implements Serializable{
    private static final long serialVersionUID = 1L;

    public String url,type;

    public VideoLevel(String _url,String _type) {
        super();
        url = _url;
        type = _type;
    }
}
