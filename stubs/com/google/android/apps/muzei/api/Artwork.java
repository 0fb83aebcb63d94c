/** Stand-in for the Muzei API Artwork: a title and an image URI. */
package com.google.android.apps.muzei.api;

public class Artwork {
    private final String title, imageUri;

    public Artwork(String title, String imageUri) { this.title = title; this.imageUri = imageUri; }
    public String getTitle() { return title; }
    public String getImageUri() { return imageUri; }
}
