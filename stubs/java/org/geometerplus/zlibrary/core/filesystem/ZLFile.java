// Stand-in for the e-book engine (not served): a file of the engine's file system (plain files only, no archives).
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZLFile {
    /** Files the engine has looked at, by path; the stand-in caches none. */
    public static final Map<String, ZLFile> ourCachedFiles = Collections.synchronizedMap(new HashMap<String, ZLFile>());

    private final File myFile;

    public ZLFile(String path) {
        myFile = new File(path);
    }

    public String getPath() {
        return myFile.getPath();
    }

    public boolean exists() {
        return myFile.exists();
    }

    public boolean isArchive() {
        return false;
    }

    public List<ZLFile> children() {
        return Collections.emptyList();
    }

    public ZLFile getPhysicalFile() {
        return this;
    }
}
