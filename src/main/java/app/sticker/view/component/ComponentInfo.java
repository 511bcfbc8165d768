/*
 * Plain mutable record of one sticker's state, read by StickerView.setComponentInfo and built
 * fresh by StickerView.getComponentInfo.
 */
package app.sticker.view.component;

/**
 * Place, size, rotation, drawable and colours of one sticker on the editor's canvas.
 */
public class ComponentInfo {
    /**
     * posX and posY are the view's top-left position in its parent, as passed to setX and setY;
     * rotation is in degrees about the view's centre.
     */
    private float posX, posY, rotation;
    /**
     * width and height are layout-param pixels; alphaProg is opacity 0..100, hueProg is a hue turn
     * in degrees, and color is an ARGB tint.
     */
    private int width, height, alphaProg, color, hueProg;
    /**
     * A colorType of "white" selects the solid tint, and any other value selects the hue turn.
     * resName names the drawable; type, label and coordinates are carried through unchanged.
     */
    private String resName, colorType, type, label, coordinates;

    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getAlphaProg() { return alphaProg; }
    public void setAlphaProg(int alphaProg) { this.alphaProg = alphaProg; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getHueProg() { return hueProg; }
    public void setHueProg(int hueProg) { this.hueProg = hueProg; }
    public String getResName() { return resName; }
    public void setResName(String resName) { this.resName = resName; }
    public String getColorType() { return colorType; }
    public void setColorType(String colorType) { this.colorType = colorType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getCoordinates() { return coordinates; }
    public void setCoordinates(String coordinates) { this.coordinates = coordinates; }
}
