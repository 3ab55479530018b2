/*
 * Describes a web page attached to a Slack message: the service and its icon, a title, text, a
 * URL, an image and an optional Video. Each getter maps its field to a capitalised JSON key, and
 * each setter stores its value as given. SlackItem keeps a list of these pages.
 */
package com.torsara.sdk.model.social.slack;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AttachedPage
{
    private String _iconUrl;
    private String _service;
    private String _title;
    private String _text;
    private String _url;
    /**
     * Holds the image as a plain string, unlike _video, which is a Video object with its own URL
     * and thumbnail.
     */
    private String _image;
    private Video _video;

    @JsonProperty("IconUrl")
    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this._iconUrl = iconUrl;
    }

    @JsonProperty("Service")
    public String getService() {
        return _service;
    }

    public void setService(String service) {
        this._service = service;
    }

    @JsonProperty("Title")
    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    @JsonProperty("Text")
    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    @JsonProperty("Url")
    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    @JsonProperty("Image")
    public String getImage() {
        return _image;
    }

    public void setImage(String image) {
        this._image = image;
    }

    @JsonProperty("Video")
    public Video getVideo() {
        return _video;
    }

    public void setVideo(Video video) {
        this._video = video;
    }
}
