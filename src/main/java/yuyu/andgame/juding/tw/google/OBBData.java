/*
 * Lists the expansion (OBB) files the app expects, here one main file with version string "12" and
 * size 547483844. Each XAPKFile holds those three values in final fields.
 */
package yuyu.andgame.juding.tw.google;

public class OBBData {

    public static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    "12",
                    547483844L
            )
    };



    /**
     *  OBB file data
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;
        XAPKFile(
                boolean isMain, String fileVersion, long fileSize)
        {
            this.mIsMain = isMain;
            this.mFileVersion = fileVersion;
            this.mFileSize = fileSize;
        }
    }
}
