package fr.beldelin.wear.watch.frameworkmobile.faces;

/**
 * A face shown in a grid of faces: its image name.
 */
public class FaceData {

    private final String mImage;

    public FaceData(String image) {
        mImage = image;
    }

    public String getImage() {
        return mImage;
    }
}
