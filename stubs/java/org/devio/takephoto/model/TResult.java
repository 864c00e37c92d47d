package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's result model: the image taken or picked.
 */
public class TResult {
    private final TImage image;

    /**
     * Holds a single image here; TakePhoto's TResult also offers a list through getImages.
     */
    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
