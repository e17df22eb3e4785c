/*
 * A read-only reply with a status, a message and three Base64 images. RegisteredFacesCallback
 * treats status "200" as success and any empty image as an unregistered face.
 */
package app.model;

/**
 * The registered face images (Base64) of the user.
 */
public class FaceImagesResponse {

    private String status;
    private String message;
    private String image1;
    private String image2;
    private String image3;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
