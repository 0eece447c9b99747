// Stand-in for JcPlayer's JcAudio: a titled audio at a url.
package com.example.jean.jcplayer.model;

public class JcAudio {
    private final String title;
    private final String url;

    private JcAudio(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
