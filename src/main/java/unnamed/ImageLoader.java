package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // The image turned by a Sprite transform
    public static final Image load(byte transform, String name) {
        Image image = AssetManager.loadImage(name);
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
    }
}
