package app.common;

public class AppConstants {
    /** Folder under Pictures that saved images go to. */
    public static final String FOLDER_NAME = "MagicPhotoLab";
}
