package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's image model: the path of the image file.
 */
public class TImage {
    private final String compressPath;

    /**
     * Only the compressed path is kept here; TakePhoto's TImage also carries the original path.
     */
    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
